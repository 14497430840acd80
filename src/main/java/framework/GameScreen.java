/*
 * Base canvas that the game extends. The MIDP key and pointer callbacks pass into the abstract
 * handleKey and handlePointer; then afterInput rejoins the waiting room if the game has set
 * clientState to -4, and repaints. Room and seat data live in static fields that
 * GameManager.dispatch writes. The static helpers split, toInt, drawFrame and drawAvatar serve
 * both Message and the game code.
 */
package framework;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画面的基类。GameManager 把按键、触点、服务器消息和时钟交给它，
 * 房间和座位的状态放在静态变量里供游戏读取。
 */
public abstract class GameScreen
    extends Canvas {
    /**
     * -2 waits for seats, 1 plays a level, -4 leaves a finished game. The game may set others,
     * which GameManager leaves alone.
     */
    public static int clientState = -2;
    /**
     * Tests shorten it to make ticks come faster.
     */
    public static int updateInterval = 1000; //onTick的间隔(毫秒)
    public static int myPosition; //自己的座位
    public static int joinedCount; //已入座的人数
    /**
     * Width of the whole four-frame image; the frame for one seat is a quarter of it.
     */
    public static int avatarWidth; //头像条的总宽度，4帧
    public static int avatarHeight;
    //各座位的玩家信息，id为-1表示空位
    public static int[] playerIds = {-1, -1, -1, -1};
    public static String[] playerNames = new String[4];
    public static boolean[] playerShown = new boolean[4];

    /**
     * Set only by endGame and cleared by join; the clock checks it before each tick.
     */
    static boolean ended; //本局已结束，不再计时
    static Image avatarImage;

    public abstract void initLayout();

    public abstract void release();

    public abstract void resetGame();

    public abstract void render(Graphics g);

    protected abstract void loadLevel(Message msg);

    public abstract void handleMessage(Message msg);

    public abstract void onTick();

    public abstract void drawPlayer(Graphics g, int index, int width);

    public abstract void handlePointer(int x, int y);

    public abstract void handleKey(int key, int gameAction);

    protected void paint(Graphics g) {
        render(g);
    }

    protected void keyPressed(int key) {
        // getGameAction maps the device key code to actions such as UP and FIRE, so the game gets
        // both the raw code, for number keys, and the action.
        handleKey(key, getGameAction(key));
        afterInput();
    }

    protected void pointerPressed(int x, int y) {
        // Keys are passed on in every state; only taps are held back while waiting.
        if (clientState != -2) { //等待时没有棋盘可点
            handlePointer(x, y);
        }
        afterInput();
    }

    private final void afterInput() {
        // A key or tap on a finished game sets -4: back to the waiting room for the next game.
        if (clientState == -4) {
            // join runs here on the UI thread. It sends command 1 and sets clientState back to -2
            // before the repaint below, so the waiting screen is drawn.
            GameManager.getInstance().join();
        }
        repaint();
    }

    /** 重绘当前显示的画面 */
    public static void refresh() {
        // Goes through the singleton, so it works only after startApp. repaint only queues a
        // paint.
        GameManager.getInstance().screen.repaint();
    }

    /** 按分隔符切分，空段也保留 */
    public static Vector split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        // Each separator ends one piece, and the rest after the last separator is always added, so
        // n separators give n+1 pieces. Example: ";a;;" gives "", "a", "", "", and "" gives a
        // single empty piece.
        while ( (end = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        return parts;
    }

    /** 不是数字的文本(包括null)为0 */
    public static int toInt(String text) {
        try {
            // trim allows spaces around the number, so " -3 " gives -3. "1x" fails to parse and
            // null throws on trim; both are caught and give 0.
            return Integer.parseInt(text.trim());
        }
        catch (Exception ex) {
            return 0;
        }
    }

    /** 本局结束：到下一关之前不再调用onTick */
    public static void endGame(Message msg) {
        ended = true;
    }

    /** 等待文字后面的底框 */
    public static void drawBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xFFFFCC);
        g.fillRect(x, y, w, h);
        g.setColor(0x3333CC);
        g.drawRect(x, y, w, h);
    }

    /** 把图片等分成cols×rows格，画出第col列第row行的一格 */
    public static void drawFrame(Graphics g, Image image, int x, int y, int cols, int rows,
                                 int col, int row) {
        // Integer division, so any leftover pixels at the right or bottom edge are never shown.
        int w = image.getWidth() / cols;
        int h = image.getHeight() / rows;
        // The current clip is saved because clipRect can only narrow it. Restoring it after the
        // draw keeps this frame's clip from affecting later drawing.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, w, h);
        // Shifting the image left by col*w and up by row*h puts the chosen cell at (x, y).
        // Example: with 4 columns in a 64-pixel-wide image, col 2 draws the image from x-32.
        g.drawImage(image, x - col * w, y - row * h, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /** 头像条共4帧，每个座位一帧 */
    public static void drawAvatar(Graphics g, int seat, int x, int y, boolean flag) {
        // seat % 4 keeps the frame index at 0..3 for any seat number that is not negative.
        drawFrame(g, avatarImage, x, y, 4, 1, seat % 4, 0);
    }
}
