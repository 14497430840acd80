/*
 * Stand-in game server: not the game's real server, a plain replacement so the game can be played
 * and tested on this machine. One room of 2 seats (or 4), listening on 127.0.0.1. It seats
 * players, deals a random level, relays items (202) and scores (203), ends the match when a score
 * reaches 100 and gives a returning player its board back (25). Lines are "command&key=value...".
 *
 *   java stubs/GameServer.java [seats] [port]      (2 seats and port 9090 by default)
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class GameServer {
    static final int ROWS = 8;
    static final int COLS = 9;

    final int seats;
    final Client[] clients; // null: empty seat, or a player who dropped out of a running match
    final String[] names; // null: free seat
    final int[] ids;
    final Random random = new Random();
    boolean running;
    int nextId = 1;
    int[][][] boards; // each seat's board as its moves left it
    int[][] mask;
    int[] scores;

    GameServer(int seats) {
        this.seats = seats;
        clients = new Client[seats];
        names = new String[seats];
        ids = new int[seats];
        java.util.Arrays.fill(ids, -1);
    }

    public static void main(String[] args) throws IOException {
        int seats = args.length > 0 ? Integer.parseInt(args[0]) : 2;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 9090;
        GameServer server = new GameServer(seats);
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("GameServer: " + seats + " seats on 127.0.0.1:" + port);
        while (true) {
            new Thread(server.new Client(listener.accept())).start();
        }
    }

    class Client implements Runnable {
        final Socket socket;
        final Writer out;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        public void run() {
            try {
                BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    handle(this, line);
                }
            } catch (IOException e) {
                // dropped
            }
            dropped(this);
        }

        synchronized void send(String line) {
            try {
                out.write(line + "\n");
                out.flush();
            } catch (IOException e) {
                // the reader notices the drop
            }
        }
    }

    synchronized void handle(Client client, String line) {
        String[] parts = line.split("&");
        Map<String, String> values = new HashMap<String, String>();
        for (int i = 1; i < parts.length; i++) {
            int split = parts[i].indexOf('=');
            if (split > 0) {
                values.put(parts[i].substring(0, split), parts[i].substring(split + 1));
            }
        }
        int seat = seatOf(client);
        switch (parts[0]) {
            case "1":
                join(client, seat, values.get("name"));
                break;
            case "202":
                if (seat >= 0) {
                    sendOthers(seat, line);
                }
                break;
            case "203":
                if (seat >= 0 && running) {
                    move(client, seat, line, values);
                }
                break;
        }
    }

    void join(Client client, int seat, String name) {
        if (seat < 0) {
            // A free seat while the room waits; in a running match, the seat of the same name.
            seat = find(names, running ? name : null);
            if (seat < 0) {
                return;
            }
            if (!running) {
                names[seat] = name;
                ids[seat] = nextId++;
            }
            clients[seat] = client;
        }
        sendRoom();
        if (running) {
            client.send("25&map=" + format(boards[seat]) + "&mapArr=" + format(mask) + "&score="
                + join(scores, ';') + "&CurClientState=1&CurwhosTurn=0&myTurn=" + seat);
        } else if (find(names, null) < 0) {
            startLevel();
        }
    }

    void move(Client client, int seat, String line, Map<String, String> values) {
        scores[seat] = Integer.parseInt(values.get("score"));
        String move = values.get("m");
        if (move != null) {
            for (String cell : move.split(";")) {
                String[] rowCol = cell.split(",");
                boards[seat][Integer.parseInt(rowCol[0])][Integer.parseInt(rowCol[1])] = -1;
            }
        }
        boolean won = scores[seat] >= 100;
        sendOthers(seat, line + "&result=" + (won ? 2 : 0));
        if (won) {
            client.send(line + "&result=1");
            running = false;
            for (int s = 0; s < seats; s++) {
                clients[s] = null;
                names[s] = null;
                ids[s] = -1;
            }
        }
    }

    synchronized void dropped(Client client) {
        int seat = seatOf(client);
        if (seat < 0) {
            return;
        }
        clients[seat] = null;
        if (!running) {
            names[seat] = null;
            ids[seat] = -1;
        }
        sendRoom();
    }

    void startLevel() {
        int[] cells = new int[ROWS * COLS];
        int tiles = 2 * (24 + random.nextInt(7));
        for (int i = 0; i < cells.length; i++) {
            cells[i] = i >= tiles ? -1 : (i % 2 == 0 ? random.nextInt(21) : cells[i - 1]);
        }
        for (int i = cells.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int cell = cells[i];
            cells[i] = cells[j];
            cells[j] = cell;
        }
        mask = new int[ROWS][COLS];
        boards = new int[seats][ROWS][COLS];
        scores = new int[seats];
        for (int i = 0; i < cells.length; i++) {
            mask[i / COLS][i % COLS] = cells[i] >= 0 ? 1 : 0;
            for (int s = 0; s < seats; s++) {
                boards[s][i / COLS][i % COLS] = cells[i];
            }
        }
        running = true;
        sendOthers(-1, "24&map=" + format(boards[0]));
    }

    void sendRoom() {
        int joined = 0;
        for (int s = 0; s < seats; s++) {
            joined += names[s] != null ? 1 : 0;
        }
        for (int s = 0; s < seats; s++) {
            if (clients[s] == null) {
                continue;
            }
            clients[s].send("2&playerCount=" + seats + "&myTurn=" + s + "&joined=" + joined);
            for (int p = 0; p < seats; p++) {
                clients[s].send("3&posID=" + p + "&id=" + ids[p] + "&name="
                    + (names[p] == null ? "" : names[p]) + "&shown=" + (clients[p] != null ? 1 : 0));
            }
        }
    }

    void sendOthers(int seat, String line) {
        for (int s = 0; s < seats; s++) {
            if (s != seat && clients[s] != null) {
                clients[s].send(line);
            }
        }
    }

    int seatOf(Client client) {
        for (int s = 0; s < seats; s++) {
            if (clients[s] == client) {
                return s;
            }
        }
        return -1;
    }

    static int find(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            if (value == null ? values[i] == null : value.equals(values[i])) {
                return i;
            }
        }
        return -1;
    }

    public static String format(int[][] board) {
        StringBuilder text = new StringBuilder();
        for (int[] row : board) {
            text.append(text.length() > 0 ? "," : "").append(join(row, ';'));
        }
        return text.toString();
    }

    static String join(int[] values, char separator) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            text.append(i > 0 ? String.valueOf(separator) : "").append(values[i]);
        }
        return text.toString();
    }
}
