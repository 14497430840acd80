/*
 * Test support that runs the GameServer from stubs on a loopback port and the real MIDlet inside a
 * headless MicroEmulator in the same JVM, so tests can read the MIDlet's static state directly.
 * Every input, injected message and paint goes through ui, which posts to the display's serial
 * queue and waits, so each step's effects are visible before the next step. server must run before
 * start or Peer, since both use port. Peer is a plain socket client that takes another seat and
 * records every line it receives.
 */
package framework;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import stubs.GameServer;

/** Runs the stand-in server and the MIDlet in MicroEmulator without a display. */
public class Harness {
    public static int port;

    /** Starts stubs/GameServer on a free loopback port. */
    public static void server(int seats) throws Exception {
        // Binding to port 0 lets the system choose a free port. The probe socket is closed so
        // GameServer can bind that port.
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        // A daemon thread, so the JVM can exit when the tests finish even though the server is
        // still running.
        Thread thread = new Thread(() -> {
            try {
                GameServer.main(new String[] {String.valueOf(seats), String.valueOf(port)});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
        // The server counts as ready once a connection succeeds; that test connection is closed at
        // once.
        waitFor(() -> {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Starts the MIDlet as the emulator does, with the project's JAD pointed at the test server. */
    public static GameScreen start(String name) throws Exception {
        // The project's llk.jad is rewritten in memory: ":9090" becomes the test port and
        // "player1" becomes the given name, so Game-Server and Game-Player point at this run.
        String jad = new String(Files.readAllBytes(Paths.get("llk.jad")), StandardCharsets.UTF_8)
            .replace(":9090", ":" + port).replace("player1", name);
        File file = File.createTempFile("llk", ".jad");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(jad.getBytes(StandardCharsets.UTF_8));
        }
        // The system class loader option keeps the MIDlet's classes the same ones the tests load,
        // so both use the same static fields.
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", file.getPath(),
            "framework.GameManager"});
        waitFor(() -> name.equals(GameScreen.playerNames[GameScreen.myPosition])); // seated by the server
        return GameManager.getInstance().screen;
    }

    /** Ends the MIDlet as the emulator does on exit. */
    public static void exit() throws Exception {
        // Called through MIDletBridge because destroyApp is protected on MIDlet.
        MIDletBridge.getMIDletAccess(GameManager.getInstance()).destroyApp(true);
    }

    /** Runs on the UI thread, where keys, taps, messages and paints run, and waits for it. */
    public static void ui(Runnable action) {
        // The latch makes the test thread wait until the posted action has run. finally counts it
        // down even if the action throws, so the wait does not hang.
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(GameManager.getInstance()).callSerially(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        try {
            // If the action has not run within five seconds, the test fails.
            Assert.assertTrue(done.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A level as the server's 24 would bring it: cells are row, col, type triples. */
    public static void level(int... cells) {
        // The board has 8 rows and 9 columns, all -1 (empty) except the given cells. Example:
        // level(0,0,7, 0,2,7) puts type 7 at row 0, columns 0 and 2.
        int[][] board = new int[8][9];
        for (int[] row : board) {
            java.util.Arrays.fill(row, -1);
        }
        for (int i = 0; i < cells.length; i += 3) {
            board[cells[i]][cells[i + 1]] = cells[i + 2];
        }
        // GameServer.format produces the map text the server would send, so the level goes through
        // the same dispatch and loadLevel path as a real 24.
        String map = GameServer.format(board);
        ui(() -> GameManager.getInstance().dispatch(new Message("24&map=" + map)));
    }

    /** Paints the screen as the display would: its pixels, row by row, without alpha. */
    public static int[] paint() {
        int width = GameManager.screenWidth;
        // Rendered into an offscreen image instead of the real display, so the pixels can be read
        // back with getRGB.
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(
            width, GameManager.screenHeight);
        ui(() -> GameManager.getInstance().screen.render(image.getGraphics()));
        int[] rgb = new int[width * GameManager.screenHeight];
        image.getRGB(rgb, 0, width, 0, 0, width, GameManager.screenHeight);
        for (int i = 0; i < rgb.length; i++) {
            // Masking off the alpha byte lets pixels be compared with plain 0xRRGGBB constants.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    public static void key(int keyCode) {
        ui(() -> GameManager.getInstance().screen.keyPressed(keyCode));
    }

    public static void action(int gameAction) {
        // getKeyCode turns a game action into this device's key code, which keyPressed then maps
        // back to the action.
        key(GameManager.getInstance().screen.getKeyCode(gameAction));
    }

    public static void tap(int x, int y) {
        ui(() -> GameManager.getInstance().screen.pointerPressed(x, y));
    }

    public static void waitFor(BooleanSupplier condition) {
        // Checks every 20 ms for up to 15 seconds, then fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Another player, talking to the server over its own socket. */
    public static class Peer {
        final Socket socket;
        /**
         * Filled by the reader thread and emptied by expect. Tests clear it to discard older
         * lines.
         */
        public final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

        public Peer(String name) throws Exception {
            socket = new Socket("127.0.0.1", port);
            Thread reader = new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    for (String line; (line = in.readLine()) != null; ) {
                        lines.add(line);
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            reader.setDaemon(true);
            reader.start();
            // Joins at once with command 1, just as GameManager.join does.
            send("1&name=" + name);
        }

        public void send(String line) throws Exception {
            socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
        }

        /** The next line that starts with prefix; lines before it are dropped. */
        public String expect(String prefix) throws Exception {
            // The 10-second limit applies to each line, so a steady stream of non-matching lines
            // can make the total wait longer.
            for (String line; (line = lines.poll(10, TimeUnit.SECONDS)) != null; ) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
            throw new AssertionError("no line " + prefix);
        }

        public void close() throws Exception {
            socket.close();
        }
    }
}
