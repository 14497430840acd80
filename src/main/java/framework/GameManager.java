/*
 * Runs the game client as a MIDlet. startApp builds the LinkGameCanvas screen once, loads the
 * avatar strip and starts two threads: one reads the server connection line by line, and a clock
 * ticks every updateInterval milliseconds. Both threads hand their work to the display with
 * callSerially, so dispatch, onTick, key and pointer handling run one at a time on the UI thread
 * and can share GameScreen's static state without locks. Joining sends command 1 with the JAD's
 * Game-Player name. Replies 2, 3 and 24 set room, seat and level state here, and every other
 * command goes to the screen.
 */
package framework;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

import game.llk.LinkGameCanvas;

/**
 * 游戏的MIDlet：建立画面，连接服务器(JAD的Game-Server)，以Game-Player的名字入座，
 * 把收到的消息交给画面，并在关卡进行中定时调用onTick。
 */
public class GameManager
    extends MIDlet
    implements Runnable {
    /**
     * Copied from the canvas in startApp before initLayout is called.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static Font font;
    //音效0消除，1失误，2结束，用手机的音调播放
    private static final int[] TONES = {84, 60, 72};
    /**
     * Set in startApp and null before it, so getInstance, refresh and afterInput rely on startApp
     * having run.
     */
    private static GameManager instance;

    /**
     * Package-visible so GameScreen.refresh and the test harness can reach the current screen.
     */
    GameScreen screen;
    private Display display;
    private StreamConnection connection;
    private OutputStream output;
    /**
     * The clock thread checks it once per round, and destroyApp clears it to end the loop.
     */
    private boolean running;

    public static GameManager getInstance() {
        return instance;
    }

    protected void startApp() {
        // startApp is called again when the app resumes; a non-null screen marks setup as done, so
        // the threads and the connection are not created twice.
        if (screen != null) { //从暂停中恢复
            return;
        }
        instance = this;
        display = Display.getDisplay(this);
        screen = new LinkGameCanvas();
        screenWidth = screen.getWidth();
        screenHeight = screen.getHeight();
        font = Font.getDefaultFont();
        // If the avatar image fails to load, avatarImage stays null and the sizes stay 0, but
        // startup continues.
        try {
            GameScreen.avatarImage = Image.createImage("/framework/image/avatarImg.png");
            GameScreen.avatarWidth = GameScreen.avatarImage.getWidth();
            GameScreen.avatarHeight = GameScreen.avatarImage.getHeight();
        }
        catch (IOException ex) {
        }
        // Called only after the size, font and avatar statics above are filled in.
        screen.initLayout();
        // The client waits for seats until a 24 message sets state 1.
        GameScreen.clientState = -2;
        display.setCurrent(screen);
        running = true;
        new Thread(this).start();
        new Thread() { //时钟
            public void run() {
                while (running) {
                    try {
                        // updateInterval is read again on every round, so a change takes effect
                        // from the next sleep.
                        Thread.sleep(GameScreen.updateInterval);
                    }
                    catch (InterruptedException ex) {
                    }
                    // The tick is posted to the UI thread instead of running here, so it never
                    // overlaps a message dispatch or an input handler.
                    display.callSerially(new Runnable() {
                        public void run() {
                            // The clock keeps running while the client waits or after endGame has
                            // run, but it does nothing then.
                            if (GameScreen.clientState == 1 && !GameScreen.ended) {
                                screen.onTick();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
        screen.release();
        try {
            // Any error on close is ignored.
            connection.close();
        }
        catch (Exception ex) {
        }
    }

    /** 连接服务器并逐行读取消息，交给界面线程处理 */
    public void run() {
        try {
            // Game-Server is a JAD property that holds the Generic Connection Framework address.
            connection = (StreamConnection) Connector.open(getAppProperty("Game-Server"));
            output = connection.openOutputStream();
            InputStream input = connection.openInputStream();
            // join writes to output, so it must come after the output stream is opened.
            join();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            // Bytes collect until a '\n'. A last line with no newline before the end of the stream
            // is never dispatched.
            while ( (b = input.read()) >= 0) {
                if (b != '\n') {
                    line.write(b);
                    continue;
                }
                // The whole line is decoded as UTF-8 in one step, so multi-byte characters stay
                // whole. msg is final so the posted Runnable can use it.
                final Message msg = new Message(new String(line.toByteArray(), "UTF-8"));
                // Reset only after the Message is built, so the next line starts empty.
                line.reset();
                display.callSerially(new Runnable() {
                    public void run() {
                        dispatch(msg);
                    }
                });
            }
        }
        catch (IOException ex) {
            // After an error the reader thread ends and no more messages arrive.
            System.out.println("connection.error  " + ex.toString());
        }
    }

    /** 回到等待画面并入座 */
    void join() {
        // join is called both at startup and from afterInput after a finished game, so it also
        // clears ended for the next level.
        GameScreen.clientState = -2;
        GameScreen.ended = false;
        sendRequest("1&name=" + getAppProperty("Game-Player"));
    }

    void dispatch(Message msg) {
        // Runs on the UI thread. Example: "3&posID=1&id=5&name=bob&shown=0" puts id 5 and name bob
        // in seat 1, with shown false.
        switch (msg.getCommand()) {
            case 2: //房间
                GameRoom.playerCount = msg.getInt("playerCount");
                GameScreen.myPosition = msg.getInt("myTurn");
                GameScreen.joinedCount = msg.getInt("joined");
                break;
            case 3: { //座位
                int seat = msg.getInt("posID");
                // posID is used as an index with no check, so it must be 0..3 to fit the four-slot
                // arrays.
                GameScreen.playerIds[seat] = msg.getInt("id");
                GameScreen.playerNames[seat] = msg.getString("name");
                GameScreen.playerShown[seat] = msg.getInt("shown") == 1;
            }
                break;
            case 24: //开始关卡
                GameScreen.clientState = 1;
                screen.loadLevel(msg);
                break;
            default:
                screen.handleMessage(msg);
        }
        // Every message causes a repaint, including the ones the game handled.
        GameScreen.refresh();
    }

    /** 发送一行到服务器 */
    public synchronized void sendRequest(String text) {
        try {
            // Each request is one UTF-8 line, so text must not contain '\n', which would end the
            // line early.
            output.write( (text + "\n").getBytes("UTF-8"));
            output.flush();
        }
        catch (Exception ex) {
            // A failure is printed and dropped, and the caller gets no signal.
            System.out.println("sendRequest.error  " + ex.toString());
        }
    }

    public static void playSound(int index) {
        try {
            // playTone takes a note, a duration of 150 ms and a volume of 80. Any error, including
            // an index outside 0..2, is ignored.
            Manager.playTone(TONES[index], 150, 80);
        }
        catch (Exception ex) {
        }
    }
}
