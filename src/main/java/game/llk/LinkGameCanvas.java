/*
 * Runs the client side of a multiplayer tile-matching game on a MIDP canvas. It centres a
 * 128-pixel panel, loads the board the server sends, and lets the player pick two tiles of one
 * type by keys or pointer. It then checks that a route with at most two bends joins them and
 * reports each removal and item use to the server. Board, mask, scores, item bag and the queue of
 * MoveEffect animations are static fields that MoveEffect reads and changes directly. initLayout
 * must run before loadLevel, because resetGame writes into the slot table it allocates; loadLevel
 * then starts a 200 ms timer that blinks and redraws.
 */
package game.llk;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import framework.GameManager;
import framework.GameRoom;
import framework.GameScreen;
import framework.Message;

/**
 * 连连看
 */
final public class LinkGameCanvas
    extends GameScreen {
    // 游戏界面用图像
    public Image downPanelImage;
    /**
     * Loaded on demand by MoveEffect.drawWait and set back to null once the wait effect ends.
     */
    public Image waitImage;
    /**
     * Drawn above the selected bag slot, centred on that slot's width.
     */
    public Image arrowImage;
    /**
     * Strip of four equal-width explosion frames; MoveEffect.drawExplosionFrame clips to one frame
     * at a time.
     */
    public Image disImage;
    /**
     * Sheet of item icons; drawSlots and MoveEffect.drawIntro pass it to GameScreen.drawFrame with
     * the item type as the frame index.
     */
    public Image magicImage;



    //特效集合
    static Vector effects = new Vector();
    //游戏状态，0为正常，1为选择道具，2为等待，3为输，4为赢，5为显示结果
    static int gameState;

    // 屏幕矩形参数
    // 面板参数
    int panelX;
    int panelY;
    //分数条参数
    int barX;
    int barY;
    int barWidth;
    /**
     * Static so MoveEffect.drawWait can read it when centring the wait image in the area below the
     * score bar.
     */
    static int barHeight;
    // 棋盘开始准备坐标
    int boardX;
    int boardY;

    /**
     * Copied from GameManager in initLayout; MoveEffect uses both sizes to reset the clip to the
     * whole screen.
     */
    static int screenWidth;
    static int screenHeight;
    /**
     * The sprite frames are cut to this tile size, and MoveEffect turns board cells into pixels
     * with the same values.
     */
    static int tileWidth = 13; //每个方格的宽度
    static int tileHeight = 13; //每个方格的高度
    /**
     * With 9 columns and 8 rows of 13-pixel tiles the board covers 117 by 104 pixels; every board
     * array is allocated as [rows][cols] and read as board[y][x].
     */
    static int cols = 9; //列数
    static int rows = 8; //行数
    /**
     * initLayout centres this fixed 128-by-128 panel on the screen and places everything else
     * relative to it.
     */
    static int panelWidth = 128; //面板的宽度
    static int panelHeight = 128; //面板的高度

    //游戏核心变量
    static int[][] board; //矩阵，记录棋盘格子的信息
    /**
     * Set per level and not changed by removals, so it keeps the original tile positions:
     * computeScore counts its cells that are now empty, and MoveEffect.spawnBonus only refills
     * cells marked 1 here.
     */
    static int[][] tileMask; //蒙板，标志该位置是否为一块有效的牌
    /**
     * Indexed by seat number, either GameScreen.myPosition or a posID from the server; the local
     * entry is sent as LianJi in every reportMove.
     */
    static int[] maxCombo = new int[4]; //一次最多连击数
    /**
     * Consecutive successful removals by the local player; a miss, a type mismatch or a pick on an
     * empty cell folds it into maxCombo and sets it back to zero.
     */
    static int combo = 0; //当前的连击数
    /**
     * Seat whose score the bar in drawBoard shows; onTick moves it to the next seat every third
     * call.
     */
    static int activePlayer = 0; //当前显示分数的玩家
    /**
     * Shared with MoveEffect for shuffling and for choosing bonus tiles and cells.
     */
    static Random random; //工具类，随机数器
    // 滚轮选中
    static int selX;
    /**
     * selX and selY hold the first tile picked; selX is -1 when nothing is held, and drawBoard
     * hides that tile whenever blinkOn is false, so it blinks.
     */
    static int selY;
    /**
     * Cursor cell in board columns and rows; keys move it, a tap sets it, and drawBoard outlines
     * it in red.
     */
    static int cursorX;

    static int cursorY;

    //道具格子：类型、坐标、宽高和选中状态
    static int[][] slots;
    // 闪烁记数
    static int blinkCounter = 15; //特效延迟计数
    /**
     * blinkCounter above and blinkOn are both driven by the timer: each 200 ms tick decrements the
     * counter and flips the flag. updateEffects sets the counter to 15 when it starts an effect,
     * and drawBoard draws effects of kinds 0 to 4 only once it is below zero, which takes 16
     * ticks, about 3.2 seconds.
     */
    static boolean blinkOn = false; //闪烁值
    //用于控制两次操作之间的等待
    static int animLock = -1;
    /**
     * Counts onTick calls since resetGame; its remainders by 3 and 5 pace the score-bar rotation
     * and the check for a board with no removable pair.
     */
    static int tickCounter = 0; //记录时钟，用于定时做某件事
    // 任务
    static Timer timer;
    /**
     * One 13-by-13 image per tile type; a board value is used directly as the index, so stored
     * types must stay within 0 to 20.
     */
    static Image spriteFrames[];

    /**
     * Kept static so startTimer can cancel the previous task and timer before scheduling new ones,
     * and release can stop them.
     */
    static TimerTask timerTask;

    /**
     * Each seat's score as a percentage from 0 to 100: the local one from computeScore, the others
     * from command 203; resetGame sizes the array to GameRoom.playerCount.
     */
    static int[] scores; //各玩家的分数

    /**
     * Computes the panel, score bar, board and bag geometry from the screen size and cuts the tile
     * sprites; it also allocates the slot table that resetGame and loadLevel later write into. For
     * a 176 by 208 screen the panel starts at (24, 40), the bar at (28, 42) and the board at (29,
     * 59).
     */
    public final void initLayout() {
        screenWidth = GameManager.screenWidth;
        screenHeight = GameManager.screenHeight;
        //面板位置计算(居中)
        panelX = (screenWidth - panelWidth) / 2;
        panelY = (screenHeight - panelHeight) / 2;
        // 分数条参数计算
        barX = panelX + 4;
        barY = panelY + 2;
        barWidth = panelWidth - 8;
        barHeight = 14;
//      棋盘计算
        boardX = panelX + 4 + (panelWidth - tileWidth * cols - 8) / 2;
        // Centres the board in the panel area left under the bar: with the 14-pixel bar, (128 -
        // 104 - 4 - 14) / 2 = 3 spare pixels go above the board.
        boardY = barY + barHeight + (panelHeight - tileHeight * rows - 4 -
                                     barHeight) / 2;

        random = new Random();

        //初始加载图片资源
        try {
            // A failed image load skips the rest of this block, including the sprite cutting,
            // because the single catch below swallows the exception.
            arrowImage = Image.createImage("/game/llk/image/arrowImg.png");
            disImage = Image.createImage("/game/llk/image/disImg.png");
            magicImage = Image.createImage("/game/llk/image/magicImg.png");
            //加载雪碧图，共21个格子
            spriteFrames = new Image[21];
            // The sheet is two tiles wide; each frame is copied into its own 13-by-13 image by
            // drawing the sheet shifted so the wanted cell lands at the image's origin.
            Image spriteImage = Image.createImage("/game/llk/image/spriteImg.png");
            for (int i = 0; i < spriteFrames.length; i++) {
                spriteFrames[i] = Image.createImage(tileWidth, tileHeight);
                // Frames 0 to 4 use hand-picked cells, e.g. frame 0 takes column 1, row 1 through
                // offsets (-13, -13); from frame 5 on the column is (i + 1) % 2 and the row (i +
                // 1) / 2, so frame 5 comes from column 0, row 3 and frame 6 from column 1, row 3.
                int x, y;
                //左上角点，计算的时候是要乘以原先的高度，从顶部开始计算偏移量
                x = (i == 0) ? -tileWidth : (i == 1 ? 0 :
                                             (i == 2 ? -tileWidth :
                                              (i == 3 ? 0 :
                                               (i == 4 ? 0 :
                                                tileWidth * ( (i + 1) % 2) * -1))));
                y = (i == 0) ? -tileHeight : (i == 1 ? -tileHeight * 2 :
                                              (i == 2 ? 0 :
                                               (i == 3 ? -tileHeight :
                                                (i == 4 ? 0 :
                                                 tileHeight * ( (i + 1) / 2) *
                                                 -1))));
                // The offsets are zero or negative, so only the chosen sheet cell falls inside the
                // 13-by-13 target image and the rest is cut off.
                spriteFrames[i].getGraphics().drawImage(spriteImage, x, y,
                    Graphics.TOP | Graphics.LEFT);
            }
        }
        catch (Exception error) {
        }

        //初始化加载格子，最多6个
        slots = new int[6][6];
        // Each row of slots holds type (-1 for empty), x, y, width, height and a selected flag of
        // 1 or 0, in that order.
        for (int i = 0; i < slots.length; i++) {
            //格子类型为-1即表示没有东西
            //                    格子类型+格子x坐标+格子y坐标+格子宽度+格子高度+格子是否
            //                    激活   格子状态
            slots[i][0] = -1;
            //设置坐标
            if (i == 0) {
                // The six 17-pixel slots are centred as one strip: on a 176-pixel screen the first
                // starts at (176 - 102) / 2 + 1 = 38, and each next slot starts where the previous
                // one ends.
                slots[i][1] = (screenWidth - 17 * slots.length) / 2 + 1;
            }
            else {
                slots[i][1] = slots[i - 1][1] + slots[i - 1][3];
            }
            slots[i][3] = 17;
            slots[i][4] = 17;
            // All slots share one row, vertically centred in the panel and shifted down 2 pixels.
            slots[i][2] = panelY + (panelHeight - slots[i][4]) / 2 + 2;
            slots[i][5] = 0;
        }

    }

    /**
     * Drops the images and tables and cancels the timer so no more ticks repaint this screen; any
     * exception raised here is swallowed.
     */
    public final void release() {
        try {
            slots = null;
            tileMask = null;
            board = null;
            random = null;
            downPanelImage = null;
            waitImage = null;
            arrowImage = null;
            disImage = null;
            magicImage = null;
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
            timerTask = null;
            effects.removeAllElements();
            for (int x = 0; x < spriteFrames.length; x++) {
                spriteFrames[x] = null;
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Clears combos, scores, selection, cursor, clock, effects and bag types for a new round;
     * slots must already exist, so initLayout has to have run. scores is reallocated at the
     * current GameRoom.playerCount each time.
     */
    public final void resetGame() {
        //重置所有的连击数
        for (int i = 0; i < maxCombo.length; i++) {
            maxCombo[i] = 0;
        }
        combo = 0;
        //初始化分数
        scores = null;
        scores = new int[GameRoom.playerCount];
        for (int i = 0; i < scores.length; i++) {
            scores[i] = 0;
        }
        selX = -1;
        selY = -1; //选择框重置
        cursorX = 0;
        cursorY = 0; //光标位置重置
        tickCounter = 0; //重置时钟
        effects.removeAllElements(); //清除掉所有的特效

        //重置闪烁
        blinkCounter = 15;
        // -1 leaves input unblocked; only values from 1 to 49 block the board.
        animLock = -1;
        for (int i = 0; i < maxCombo.length; i++) {
            maxCombo[i] = 0;
        }
        // Only the types are cleared; positions, sizes and selection flags from before stay as
        // they were.
        for (int i = 0; i < slots.length; i++) {
            slots[i][0] = -1;
        }
        combo = 0;
    }

    /**
     * 绘制游戏画面
     * @param g Graphics
     */
    public final void render(Graphics g) {
        // 等待玩家阶段
        if (GameScreen.clientState == -2 || gameState == 2) {
            // clientState -2 and gameState 2 both show the waiting screen with the seated players;
            // drawBoard runs only in client state 1.
            drawLoading(g);
        }
        else if (GameScreen.clientState == 1) {
            drawBoard(g);
        }
    }

    /**
     * 根据MESSAGE的情况，进行游戏场景的初始化工作
     */
    protected final void loadLevel(Message msg) {
        GameScreen.updateInterval = 1800;
        // Loading a level always returns to the normal state 0, which closes the bag and clears
        // any win or loss display.
        gameState = 0;
        //重置
        resetGame();
        //初始化格子数据
        board = null;
        // Cells the map string does not cover keep Java's default 0 in both arrays.
        board = new int[rows][cols];
        tileMask = null;
        tileMask = new int[rows][cols];
      //解析数据
        String strVal;
        // The map lists rows separated by ',' and cells by ';', so "0;-1;7,2;2;-1" gives row 0 =
        // 0, -1, 7 and row 1 = 2, 2, -1. The string must contain a ';' after its first character,
        // or the freshly allocated arrays are kept.
        if ( (strVal = msg.getString("map")) != null && strVal.indexOf(';') > 0) {
            Vector y = GameScreen.split(strVal, ','); //按行
            if (y != null) {
                //初始化图表
                for (int i = 0; i < y.size(); i++) {
                    Vector x = GameScreen.split( (String) y.elementAt(i), ';'); //切分出每1行的数据
                    if (x != null) {
                        //给每个位置初始化值
                        for (int x1 = 0; x1 < x.size(); x1++) {
                            // The value is narrowed to byte before storing, so it has to fit in
                            // -128 to 127; every cell with a value of 0 or more counts as an
                            // original tile in the mask.
                            board[i][x1] = (byte) GameScreen.toInt( (String) x.elementAt(x1));
                            if (board[i][x1] >= 0) {
                                tileMask[i][x1] = 1;
                            }
                            else {
                                tileMask[i][x1] = 0;
                            }
                        }
                    }

                }
            }
        }
        //启动计时器
        startTimer();
        //刷新一下画面
        GameScreen.refresh();
    }

    // 多人模式
    public final void handleMessage(Message msg) {
        // Dispatches server commands: 25 restores a whole game, 202 announces an item someone
        // used, and 203 carries one seat's score and combo and possibly the final result.
        switch (msg.getCommand()) {
            case 25:
                applyState(msg);
                break;
            case 202: { //提交格子
                int itemKind;
                // Values below 5 are the item kinds MoveEffect knows, 0 to 4; each becomes a
                // queued effect that updateEffects starts once nothing else is playing. A
                // non-numeric value makes parseInt throw out of this method.
                if ( (itemKind = Integer.parseInt(msg.getString("value"))) < 5) { //接收的是有效格子
                    MoveEffect effect = new MoveEffect(this);
                    effect.kind = itemKind;
                    effects.addElement(effect);
                }
            }
                break;
            case 203: { //分数更新
                // Score updates that arrive before resetGame has created the arrays are ignored.
                if (scores == null || maxCombo == null) {
                    break;
                }
                int posID = Integer.parseInt(msg.getString("posID"));
                int newScore = Integer.parseInt(msg.getString("score"));
                int newMaxCombo = Integer.parseInt(msg.getString("LianJi"));
                // posID indexes both arrays directly, so it has to be a seat below
                // GameRoom.playerCount.
                scores[posID] = newScore;
                maxCombo[posID] = newMaxCombo;
                int result;
                // Any result other than 1 or 2 only updates the score; both outcomes play sound 2
                // and hand the message to GameScreen.endGame.
                if ( (result = Integer.parseInt(msg.getString("result"))) == 1) { //胜利
                    gameState = 4;
                    GameManager.playSound(2);
                    GameScreen.endGame(msg);
                }
                else if (result == 2) { //失败
                    gameState = 3;
                    GameManager.playSound(2);
                    GameScreen.endGame(msg);
                }
            }
                break;
        }
    }

    public final void onTick() {
        try {
            tickCounter++;

            // 每3次切换1次显示分数的玩家
            if (tickCounter % 3 == 0 && gameState == 0) {
                // Wraps around the seats: with 4 players the bar shows seat 0, 1, 2, 3, 0 and so
                // on, changing every third call.
                activePlayer = (activePlayer + 1) % GameRoom.playerCount;
            }
            //每5次检测一次，没有可消除的格子时打乱棋盘
            if (tickCounter % 5 == 0 && gameState == 0) { //只有普通状态才检测
                // The probe is queued only when no pair remains, and it then acts as a shuffle
                // (kind 1). findPairPath also stores the found route on the probe, which is
                // dropped when a pair exists.
                MoveEffect probe = new MoveEffect(this);
                // findPairPath scans the whole board, so this check costs one route search per
                // same-type tile pair until a pair is found.
                if (probe.findPairPath() == null) { //没有可消除的格子
                    probe.kind = 1;
                    effects.addElement(probe);
                }
            }
        }
        catch (Exception ex) {
            System.out.println("secondAction.error  " + ex.toString());
        }

    }

    /**
     * Draws one seat's avatar and name around the panel: with two players the local seat sits at
     * the bottom and the other at the top; with four, the local seat is at the bottom and the rest
     * at left, top and right by seat number. width is only used to wrap side-seat names, and seats
     * with a negative id or not marked shown are skipped.
     */
    public final void drawPlayer(Graphics g, int index, int width) {
        if (index < 0) {
            return;
        }
        if (GameScreen.playerIds[index] < 0) {
            return;
        }
        int x = 0;
        int y = 0;
        //双人游戏
        if (GameRoom.playerCount == 2) {
            if (index == GameScreen.myPosition) {
                // x centres a quarter of GameScreen.avatarWidth in the panel; y places the avatar
                // above a 15-pixel strip left for the name at the bottom.
                x = panelX + (panelWidth - GameScreen.avatarWidth / 4) / 2; //
                y = panelY + panelHeight - GameScreen.avatarHeight - 15;
            }
            else {
                x = panelX + (panelWidth - GameScreen.avatarWidth / 4) / 2; //
                y = panelY + 3;
            }
        }
        //四人游戏
        else if (GameRoom.playerCount == 4) {
            if (index == GameScreen.myPosition) {
                x = panelX + (panelWidth - GameScreen.avatarWidth / 4) / 2; //
                y = panelY + panelHeight - GameScreen.avatarHeight - 15;
            }
            //当前角色上家
            else if (index == 0) {
                // Seat 0 is placed according to the local seat: left when the local player is seat
                // 1, top when 2, right when 3.
                if (GameScreen.myPosition == 1) {
                    x = panelX + 4;
                    y = panelY + (panelHeight - GameScreen.avatarHeight) / 2;
                }
                else if (GameScreen.myPosition == 2) {
                    x = panelX + (panelWidth - GameScreen.avatarWidth / 4) / 2; //
                    y = panelY + 3;
                }
                else if (GameScreen.myPosition == 3) {
                    x = panelX + panelWidth - GameScreen.avatarWidth / 4 - 4;
                    y = panelY + (panelHeight - GameScreen.avatarHeight) / 2;
                }
            }
            else if (index == 1) {
                x = panelX + 4;
                y = panelY + (panelHeight - GameScreen.avatarHeight) / 2;
            }
            else if (index == 2) {
                x = panelX + (panelWidth - GameScreen.avatarWidth / 4) / 2; //
                y = panelY + 3;
            }
            else if (index == 3) {
                x = panelX + panelWidth - GameScreen.avatarWidth / 4 - 4;
                y = panelY + (panelHeight - GameScreen.avatarHeight) / 2;
            }
        }
        // 判断是否显示
        if (index < 0) {
            return;
        }
        if (GameScreen.playerIds[index] < 0) {
            return;
        }
        if (!GameScreen.playerShown[index]) {
            return;
        }

        GameScreen.drawAvatar(g, index, x, y, false);

        if (GameScreen.playerNames[index] == null) {
            return;
        }
        // Names under the top and bottom avatars are centred below them; side names are wrapped
        // into the column width passed in.
        if (GameRoom.playerCount == 2) {
            g.drawString(GameScreen.playerNames[index], x + GameScreen.avatarWidth / 4 / 2, y + GameScreen.avatarHeight +
                         2,
                         g.HCENTER |
                         g.TOP);
        }
        else if (GameRoom.playerCount == 4) {
            //显示自己的名字或中间两个
            if (index == GameScreen.myPosition || index == 2 || (GameScreen.myPosition == 2 && index == 0)) {
                g.drawString(GameScreen.playerNames[index], x + GameScreen.avatarWidth / 4 / 2, y + GameScreen.avatarHeight +
                             2,
                             g.HCENTER |
                             g.TOP);
            }
            else {
                // Greedy wrap: characters are added to line until it is wider than width, then the
                // part that fitted is drawn and a new line starts with the overflowing character.
                // For width 20 and 8-pixel characters, "ABCD" draws "AB" and then "CD" one font
                // height plus 2 pixels lower; the final line is drawn whole.
                String line = "";
                String fitted = ""; //结果
                String name = GameScreen.playerNames[index]; //记录名字
                int lineY = y + GameScreen.avatarHeight + 2;
                for (int ch = 0; ch < name.length(); ch++) {
                    line += name.substring(ch, ch + 1);
                    if (ch == name.length() - 1) {
                        //结果显示
                        g.drawString(line,
                                     panelX + 4 + width / 2, lineY,
                                     g.HCENTER |
                                     g.TOP);
                    }
                    else if (GameManager.font.stringWidth(line) > width) {
                        //显示前面一段
                        g.drawString(fitted,
                                     panelX + 4 + width / 2, lineY,
                                     g.HCENTER |
                                     g.TOP);
                        line = name.substring(ch, ch + 1);
                        lineY = lineY + GameManager.font.getHeight() + 2;
                    }
                    // Before the next overflow check this holds the text that fitted so far.
                    fitted = line;
                }
            }
        }
    }

    /**
     * Routes a tap by gameState: board taps in state 0, bag taps in state 1, and in a won or lost
     * state any tap sets clientState to -4; taps in states 2 and 5 do nothing.
     */
    public final void handlePointer(int x, int y) {
        switch (gameState) {
            case 0:
                pressBoard(x, y);
                break;
            case 1: //点击背包，点击到了某个格子
                pressSlot(x, y);
                break;
            case 3: //输了
                GameScreen.clientState = -4;
                break;
            case 4: //赢了
                GameScreen.clientState = -4;
                break;
        }
    }

    /**
     * Ignores input in the waiting client states, handles key 1 as the bag toggle, then passes the
     * key to the handler for the current gameState.
     */
    public final void handleKey(int key, int gameAction) {
        // 等待状态时不处理按键
        if (GameScreen.clientState == -2 || GameScreen.clientState == -600 || GameScreen.clientState == -6 || GameScreen.clientState == -5) {
            return;
        }
        //数字键1打开或关闭道具栏
        if (gameState == 0 && key == KEY_NUM1) {
            // The toggle runs before the switch below, so the same key press then goes to the
            // handler of the new state.
            gameState = 1;
            //检测上次的选择，如果有记录，先清除掉记录
            int slot = this.selectedSlot();
            // Only one slot may be flagged at a time, so the old flag is cleared first; with an
            // empty bag no slot ends up flagged, and moveSlotSelect and pressSlot then do nothing.
            if (slot >= 0) {
                slots[slot][5] = 0;
            }
            //设置第一个背包选择
            if (slots[0][0] != -1) {
                slots[0][5] = 1;
            }
        }
        else if (gameState == 1 && key == KEY_NUM1) {
            // Dropping the bag image makes drawSlots load it again the next time the bag opens.
            downPanelImage = null;
            gameState = 0;
        }

        // 在棋盘状态
        switch (gameState) {
            case 0:
                moveCursor(key, gameAction);
                break;
            case 1:
                moveSlotSelect(key, gameAction);
                break;
            case 3: //输了
                GameScreen.clientState = -4;
                break;
            case 4: //赢了
                GameScreen.clientState = -4;
                break;
        }
    }

    /*开启动画计时器*/
    private final void startTimer() {
        // Cancels the previous task and timer so repeated loadLevel calls never leave two timers
        // running.
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = null;
        timerTask = new TimerTask() {
            /**
             * 定时自动运行的方法
             */
            public void run() {
                // Ticks outside client states 1 and -4 change nothing, so effect delays do not
                // count down while waiting.
                if (GameScreen.clientState != 1 && GameScreen.clientState != -4) { //非游戏状态
                    return;
                }
                blinkCounter--;
                blinkOn = !blinkOn;
                //自动刷新
                GameScreen.refresh();
            }
        };
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        timer = new Timer();
        // First run is immediate, then every 200 ms; each run decrements blinkCounter, flips
        // blinkOn and asks for a repaint.
        timer.schedule(timerTask, 0, 200);
    }

    /**
     * 绘制等待玩家阶段
     * @param g     画笔
     */
    private final void drawLoading(Graphics g) {

        //绘制背景
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawBackground(g);
        String loadingInfo = "请等待...";
        // Shows joined and total players, e.g. "[2/4]", and stays blank while nobody has joined.
        String joinedInfo = "[" + String.valueOf(GameScreen.joinedCount) + "/" +
                                String.valueOf(GameRoom.playerCount) +
                                "]";
        if (GameScreen.joinedCount < 1) {
            joinedInfo = "";
        }
        // The box fits the first line plus 4 pixels and two text lines with 2-pixel gaps; the
        // joined count is centred on the same width.
        int width = g.getFont().stringWidth(loadingInfo) +
                    4;
        int height = g.getFont().getHeight() * 2 + 6;
        int startX = panelX + (panelWidth - width) / 2;
        int startY = panelY + (panelHeight - height) / 2;

        GameScreen.drawBox(g, startX, startY, width, height);
        g.setColor(0);
        g.drawString(loadingInfo,
                     startX + (width - GameManager.font.stringWidth(loadingInfo)) / 2,
                     startY + 2,
                     g.TOP | g.LEFT);
        //                显示人数
        g.drawString(joinedInfo,
                     startX + (width - GameManager.font.stringWidth(joinedInfo)) / 2,
                     startY + 2 +
                     GameManager.font.getHeight() + 2,
                     g.TOP | g.LEFT);
        //绘制角色
        try {
            for (int i = 0; i < GameRoom.playerCount; i++) {
                // Side names get the space between the panel edge and the box, less 2 pixels.
                drawPlayer(g, i, (panelWidth - width) / 2 - 2);
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * 画出游戏的下背包
     * @param g Graphics
     */
    private final void drawSlots(Graphics g) {
        // The bag image is loaded on first use and freed again when the bag closes.
        if (downPanelImage == null) {
            try {
                downPanelImage = Image.createImage("/game/llk/image/downPanelImg.png");
            }
            catch (Exception error) {
            }
        }
        g.drawImage(downPanelImage,
                    panelX + (panelWidth - downPanelImage.getWidth()) / 2,
                    panelY + (panelHeight - downPanelImage.getHeight())
                    / 2,
                    g.TOP | g.LEFT);
        //遍历绘制各个道具
        for (int i = 0; i < slots.length; i++) {
            //判断是否绘制
            if (slots[i][0] < 0 || slots[i][0] > 5) {
                // Only types 0 to 5 have icons; empty slots with -1 are skipped.
                continue;
            }
            //绘制格子
            if ( (slots[i][5] == 1 && blinkOn) || slots[i][5] == 0) { //高亮和非高亮
                // The selected slot is drawn only while blinkOn is true, so it blinks; the others
                // are always drawn.
                GameScreen.drawFrame(g, magicImage, slots[i][1], slots[i][2], 5, 1, slots[i][0], 0);
            }
            //绘制箭头，只有选择的时候才有
            if (slots[i][5] == 1) {
                g.drawImage(arrowImage,
                            slots[i][1] + slots[i][3] / 2 -
                            arrowImage.getWidth() / 2,
                            slots[i][2] - arrowImage.getHeight(),
                            g.TOP | g.LEFT);
            }
        }
    }

    private final void drawResult(Graphics g) {
        try {
            g.setColor(0xff0000);
            String txt;
            // State 3 shows a loss, 4 a win, and any other state, such as 5, a practice-over text.
            if (gameState == 3) {
                txt = "你输了！";
            }
            else if (gameState == 4) {
                txt = "你赢了！";
            }
            else {
                txt = "练习结束！";
            }
            g.drawString(txt, boardX + panelWidth / 2,
                         boardY +
                         panelHeight / 2, g.HCENTER | g.TOP);
            g.drawString("任意键继续...", boardX + panelWidth / 2,
                         g.getFont().getHeight() + 2 + boardY +
                         panelHeight / 2, g.HCENTER | g.TOP);
        }
        catch (Exception err) {
        }
    }

    /**
     * Draws the panel, the tiles, the running effects, the cursor, the score bar of activePlayer
     * and, by state, the bag or the result text; it also starts the next queued effect through
     * updateEffects. Nothing is drawn before loadLevel has created the board.
     */
    private final void drawBoard(Graphics g) {
        if (board == null) {
            return;
        }
        boolean canDrawCursor = true;
        // 清屏
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // 背景
        drawBackground(g);
        // 绘制棋盘
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                // -1 marks an empty cell; any other value is used as a sprite index.
                if (board[y][x] == -1) {
                    continue;
                }
                // 选中的格子闪烁显示
                if (x != selX || y != selY || blinkOn) {
                    // Every cell except the held tile is drawn; the held tile shows only while
                    // blinkOn is true.
                    g.drawImage(spriteFrames[board[y][x]],
                                boardX + x * tileWidth,
                                boardY + y * tileHeight,
                                g.TOP | g.LEFT);
                }
            }
        }
        //扫描一次动画，如果存在动画的进入队列
        updateEffects();
        //更新特效
        for (int i = 0; i < effects.size(); i++) {
            MoveEffect effect = (MoveEffect) effects.elementAt(i);
            // Kinds 0 to 4 run only after updateEffects has made them visible and the 16-tick
            // delay in blinkCounter has passed; kind 5, the removal line, runs from its first
            // frame. Each effect removes itself from the vector when it is done.
            switch (effect.kind) {
                case 0: //提示可消除的格子
                    if (blinkCounter < 0 && effect.visible == true) { //是否有动画
                        effect.animateHint(g);
                    }
                    break;
                case 1: //乱棋盘
                    if (blinkCounter < 0 && effect.visible == true) { //是否有动画
                        effect.shuffleBoard(g);
                    }
                    break;
                case 2: //消除图标
                    if (blinkCounter < 0 && effect.visible == true) { //是否有动画
                        effect.removePair(g);
                    }
                    break;
                case 3: //增加格子
                    if (blinkCounter < 0 && effect.visible == true) { //是否有动画
                        effect.spawnBonus(g);
                    }
                    break;
                case 4: //等待
                    if (blinkCounter < 0 && effect.visible == true) { //是否有动画
                        effect.drawWait(g);
                    }
                    break;
                case 5: //消除连线效果
                    effect.animateRemoval(g);
                    //光标在正在消除的格子上时不绘制光标
                    if ( (cursorX == effect.fromX && cursorY == effect.fromY) ||
                        (cursorX == effect.toX && cursorY == effect.toY)) {
                        canDrawCursor = false;
                    }
                    break;
            }
        }
        // 绘制棋盘滚轮
        if (gameState == 0 && canDrawCursor && !(animLock > 0 && animLock < 50)) {
            //只有棋盘放开了，才显示移动
            g.setColor(0xff0000);
            // Two nested rectangles give a 2-pixel red frame inside the cell; the frame is left
            // out while the wait lock is between 1 and 49, when input is blocked.
            g.drawRect(boardX + cursorX * tileWidth,
                       boardY + cursorY * tileHeight,
                       tileWidth - 1,
                       tileHeight - 1);
            g.drawRect(boardX + cursorX * tileWidth + 1,
                       boardY + cursorY * tileHeight + 1,
                       tileWidth - 3,
                       tileHeight - 3);
        }
        //分数面板bar
        g.setColor(0x0000ff);
        g.drawLine(barX + 1, barY + barHeight, barX + barWidth - 1, barY + barHeight);
        //绘制总的bg
        int totalWidth = (barWidth * 3) / 5;
        // The bar's track takes three fifths of the bar width, 72 of 120 pixels, and two fifths of
        // the bar height, 5 pixels, offset 5 pixels down.
        g.setColor(0xFFFFFF);
        g.fillRect(barX + 12, barY + (barHeight * 2) / 5,
                   totalWidth, (barHeight * 2) / 5);
        //绘制边框
        g.setColor(0xffff);
        g.drawRect(barX + 12 - 1, barY + (barHeight * 2) / 5 - 1,
                   totalWidth + 1, (barHeight * 2) / 5 + 1);
//        绘制条
        if (activePlayer == GameScreen.myPosition) {
            g.setColor(0x00FF00);
            // Fill length scales the percentage score to the track: a score of 50 fills 36 of 72
            // pixels; green marks the local seat and red any other.
            g.fillRect(barX + 12, barY + (barHeight * 2) / 5,
                       (scores[activePlayer] * totalWidth) / 100, (barHeight * 2) / 5);
        }
        else {
            g.setColor(0xFF0000);
            g.fillRect(barX + 12, barY + (barHeight * 2) / 5,
                       (scores[activePlayer] * totalWidth) / 100, (barHeight * 2) / 5);
        }
        //绘制名字
        g.drawString(GameScreen.playerNames[activePlayer],
                     barX + 12 + totalWidth + 4,
                     barY + 1, g.TOP | g.LEFT);
        // 绘制背包
        if (gameState == 1) {
            drawSlots(g);
        }
        // 显示结果()
        else if (gameState == 3 || gameState == 4 || gameState == 5) {
            drawResult(g);
        }

    }

    /**
     * Looks for a route from (curX, curY) to (dstX, dstY) through empty cells with at most two
     * bends. Returns null when there is none or both points are the same cell, otherwise four
     * values holding up to two bend cells as (x, y) pairs, with -1 where a bend is unused;
     * adjacent cells and a straight route return all -1. Only cells inside the board are tried,
     * and the two end cells themselves are never checked.
     */
    public final int[] findPath(int curX, int curY, int dstX, int dstY) {
        int offset = 1;
        int[] ret = new int[4];
        ret[0] = -1;
        ret[1] = -1;
        ret[2] = -1;
        ret[3] = -1;
        //测试首先判断是否是相同的两格
        if (curX == dstX && curY == dstY) {
            return null;
        }
        //判断是否相邻，相邻的情况直接可达
        if ( (curX + offset) == dstX && curY == dstY) {
            // Neighbouring cells join directly, so ret stays all -1 and the caller draws a single
            // short line.
            return ret;
        }
        if ( (curX - offset) == dstX && curY == dstY) {
            return ret;
        }
        if (curX == dstX && (curY + offset) == dstY) {
            return ret;
        }
        if (curX == dstX && (curY - offset) == dstY) {
            return ret;
        }
        //开始横向查
        if (curX != dstX) {
            // First pass: for each row y from the top, try going vertically from the start to row
            // y, along row y, and vertically into the target. The first open row wins, so row 0 is
            // taken whenever its route is open, even if a straight line or a nearer row would also
            // work.
            for (int y = 0; y < rows; y++) { //可能触及的路线到其他的行上去
                int curLeg = Math.abs(curY - y); //当前格子开始的路
                int dstLeg = Math.abs(dstY - y); //目标路
                // Worked case: start (1, 4), target (5, 2), y = 0. The start leg checks column 1
                // in rows 0 to 3, the target leg column 5 in rows 0 and 1, and the row leg row 0
                // from column 1 to 4; if all are empty the bends are (1, 0) and (5, 0).
                int run = Math.abs(curX - dstX); //行上需要移动的距离
                boolean routeOpen = true;
                //判断路线是否可达
                for (int t1 = 0; t1 < curLeg; t1++) {
                    //往下走
                    if (curY > y) {
                        // Counting from row y toward the start means the leg stops just short of
                        // the start cell itself.
                        if (board[y + t1][curX] != -1) {

                            routeOpen = false;
                            break;
                        }
                    }
                    //往上走
                    else {
                        if (board[y - t1][curX] != -1) {
                            routeOpen = false;
                            break;
                        }
                    }
                }
                //如果路线可达，判断目标是否可达
                if (routeOpen == true) {
                    //判断目标路线是否通畅
                    for (int i = 0; i < dstLeg; i++) {
                        //如果目标格子在当前格子的下方
                        if (dstY > y) {
                            //目标路线是否通畅
                            if (board[y + i][dstX] != -1) {
                                routeOpen = false;
                                break;
                            }
                        }
                        else {
                            if (board[y - i][dstX] != -1) {
                                routeOpen = false;
                                break;
                            }
                        }
                    }
                }
                //如果还是为true，则扫描中间区域路线
                if (routeOpen == true) {
                    //判断行上路线是否通畅
                    for (int i = 0; i < run; i++) {
                        //起点格子本身在该行上时跳过
                        if (dstX < curX) {
                            // With the target left of the start, the row leg runs from dstX up to
                            // curX - 1; its first cell is the target itself when the target is on
                            // row y, so it is skipped.
                            if (dstY == y && i == 0) {
                                continue;
                            }
                            if (board[y][dstX + i] != -1) {
                                routeOpen = false;
                                break;
                            }
                        }
                        else {
                            // Otherwise the leg runs from curX up to dstX - 1, and the start cell
                            // is skipped when it lies on row y.
                            if (curY == y && i == 0) {
                                continue;
                            }
                            if (board[y][curX + i] != -1) {
                                routeOpen = false;
                                break;
                            }
                        }
                    }
                }
                //如果还是为true，则是可以的
                if (routeOpen == true) {
                    //都在同一行上时没有拐点
                    if (y != curY || y != dstY) {
                        //设置线路点
                        if (y == curY) {
                            // Start on row y gives one bend at (dstX, y); target on row y gives
                            // one bend at (curX, y).
                            ret[0] = dstX;
                            ret[1] = y;
                        }
                        else if (y == dstY) {
                            ret[0] = curX;
                            ret[1] = y;
                        }
                        else {
                            // Neither on row y: two bends at the row-y ends of both columns,
                            // stored left one first; callers reorder them by which bend touches
                            // the start.
                            ret[0] = Math.min(curX, dstX);
                            ret[1] = y;

                            ret[2] = Math.max(curX, dstX);
                            ret[3] = y;
                        }
                    }
                    // When start and target share row y the route is straight and ret stays all
                    // -1.
                    return ret;
                }
            }
        }
        //开始纵向查
        if (curY != dstY) {
            // Second pass, reached only if no row worked: the same search with a column x in place
            // of the row, going sideways from each end to column x and along it.
            for (int x = 0; x < cols; x++) {
                int curLeg = Math.abs(curX - x); //当前格子开始的路
                int dstLeg = Math.abs(dstX - x); //目标路
                int run = Math.abs(curY - dstY); //列上需要移动的距离
                boolean routeOpen = true;
                //判断路线是否可达
                for (int t = 0; t < curLeg; t++) {
                    //往右走
                    if (curX > x) {
                        if (board[curY][x + t] != -1) {
                            routeOpen = false;
                            break;
                        }
                    }
                    //往左走
                    else {
                        if (board[curY][x - t] != -1) {
                            routeOpen = false;
                            break;
                        }
                    }
                }
                //如果路线可达，判断目标是否可达
                if (routeOpen == true) {
                    //判断目标路线是否通畅
                    for (int i = 0; i < dstLeg; i++) {
                        //如果目标格子在当前格子的右边
                        if (dstX > x) {
                            //目标路线是否通畅
                            if (board[dstY][x + i] != -1) {
                                routeOpen = false;
                                break;
                            }
                        }
                        else {
                            if (board[dstY][x - i] != -1) {
                                routeOpen = false;
                                break;
                            }
                        }
                    }
                }
                //如果还是为true，则扫描中间区域路线
                if (routeOpen == true) {
                    //判断纵向路线是否通畅
                    for (int i = 0; i < run; i++) {
                        //起点格子本身在该列上时跳过
                        if (curY < dstY) {
                            // With the start above the target the column leg runs from curY to
                            // dstY - 1, skipping the start cell when it lies in column x;
                            // otherwise it runs from dstY to curY - 1, skipping the target cell.
                            if (curX == x && i == 0) {
                                continue;
                            }
                            if (board[curY + i][x] != -1) {
                                routeOpen = false;
                                break;
                            }
                        }
                        else {
                            if (dstX == x && i == 0) {
                                continue;
                            }
                            if (board[dstY + i][x] != -1) {
                                routeOpen = false;
                                break;
                            }
                        }
                    }
                }
                //如果还是为true，则是可以的
                if (routeOpen == true) {
                    //都在同一列上时没有拐点
                    if (x != curX || x != dstX) {
                        // Start in column x gives a bend at (curX, dstY), target in column x a
                        // bend at (dstX, curY), and neither gives two bends at (x, upper row) and
                        // (x, lower row).
                        if (x == curX) {
                            ret[0] = curX;
                            ret[1] = dstY;
                        }
                        else if (x == dstX) {
                            ret[0] = dstX;
                            ret[1] = curY;
                        }
                        else {
                            ret[0] = x;
                            ret[1] = Math.min(curY, dstY);
                            ret[2] = x;
                            ret[3] = Math.max(curY, dstY);
                        }
                    }
                    return ret;
                }

            }
        }
        // Null means no route of three or fewer straight legs exists inside the board.
        return null;
    }

    /**
     * Moves the cursor with the direction keys, wrapping at the edges and skipping rows or columns
     * that hold no tile, and treats FIRE as a pick. All input is ignored while the wait lock is
     * between 1 and 49.
     */
    private final void moveCursor(int key, int gameAction) {
        // 还有效果等待,屏蔽消除
        if (animLock > 0 && animLock < 50) {
            return;
        }
        switch (gameAction) {
            // UP from row 0 wraps to the last row; the search then moves up past empty rows but
            // always stops at row 0. With tiles only in rows 2 and 5 and the cursor on row 5, UP
            // passes rows 4 and 3 and stops at 2.
            case UP: { //上
                if (cursorY > 0) {
                    cursorY--;
                }
                else {
                    cursorY = rows - 1;
                }
                //如果当前行有格子则停止
                while (cursorY > 0) {
                    boolean exist = false;
                    //判断当前行是否存在
                    for (int i = 0; i < cols; i++) {
                        if (board[cursorY][i] >= 0) {
                            exist = true;
                            break;
                        }
                    }
                    if (exist == true) {
                        break;
                    }
                    else {
                        cursorY--;
                    }
                }
            }

                break;
            // LEFT works like UP over columns, stopping at column 0.
            case LEFT: { //左
                if (cursorX > 0) {
                    cursorX--;
                }
                else {
                    cursorX = cols - 1;
                }
                //如果当前列有格子则停止
                while (cursorX > 0) {
                    boolean exist = false;
                    //判断当前列是否存在
                    for (int i = 0; i < rows; i++) {
                        if (board[i][cursorX] >= 0) {
                            exist = true;
                            break;
                        }
                    }
                    if (exist == true) {
                        break;
                    }
                    else {
                        cursorX--;
                    }
                }

            }
                break;
            // RIGHT wraps from the last column to 0 and skips empty columns rightwards, stopping
            // at the last column.
            case RIGHT: { //右
                if (cursorX < cols - 1) {
                    cursorX++;
                }
                else {
                    cursorX = 0;
                }
                //判断本列是否有子
                while (cursorX < cols - 1) {
                    boolean exist = false;
                    //判断当前列是否存在
                    for (int i = 0; i < rows; i++) {
                        if (board[i][cursorX] >= 0) {
                            exist = true;
                            break;
                        }
                    }
                    if (exist == true) {
                        break;
                    }
                    else {
                        cursorX++;
                    }
                }
            }
                break;
            // DOWN works like RIGHT over rows.
            case DOWN: { //下
                if (cursorY < rows - 1) {
                    cursorY++;
                }
                else {
                    cursorY = 0;
                }
                //判断本行是否有子
                while (cursorY < rows - 1) {
                    boolean exist = false;
                    for (int i = 0; i < cols; i++) {
                        if (board[cursorY][i] >= 0) {
                            exist = true;
                            break;
                        }
                    }
                    if (exist == true) {
                        break;
                    }
                    else {
                        cursorY++;
                    }
                }
            }
                break;
            // FIRE: a pick on an empty cell ends the combo; the first tile is held; a second tile
            // of another type or with no route becomes the new held tile and ends the combo; a
            // second matching tile with a route is removed together with the held one.
            case FIRE: { //确定
                // 判断选择是否生效
                if (board[cursorY][cursorX] == -1) {
                    //连击中断
                    if (combo > maxCombo[GameScreen.myPosition]) {
                        maxCombo[GameScreen.myPosition] = combo;
                    }
                    combo = 0;
                    return;
                }
                //第一次选择
                if (selX == -1) {
                    //记位置
                    selX = cursorX;
                    selY = cursorY;
                }
                else {
                    //2个格子不同，重新选
                    if (board[selY][selX] !=
                        board[cursorY][cursorX]) { //2个格子类型不一样
                        // Sound 1 marks a failed pick and sound 0 a removal.
                        GameManager.playSound(1);
                        if (combo > maxCombo[GameScreen.myPosition]) {
                            maxCombo[GameScreen.myPosition] = combo;
                        }
                        combo = 0;
                        //记录位置
                        selX = cursorX;
                        selY = cursorY;
                    }
                    else { //选择相同
                        // Picking the held tile again also reaches here, since both cells share a
                        // type; findPath returns null for the same cell, so it counts as a miss.
                        int[] path = findPath(selX, selY, cursorX,
                                              cursorY);
                        if (path == null) {
                            GameManager.playSound(1);
                            if (combo > maxCombo[GameScreen.myPosition]) {
                                maxCombo[GameScreen.myPosition] = combo;
                            }
                            combo = 0;
                            selX = cursorX;
                            selY = cursorY;
                        }
                        else {
                            GameManager.playSound(0);
                            combo += 1;
                            //截取最大的combo
                            if (combo > maxCombo[GameScreen.myPosition]) {
                                maxCombo[GameScreen.myPosition] = combo;
                            }
                            //将消失的道具格子放入背包
                            if (board[cursorY][cursorX] < 5) {
                                // Tile types 0 to 4 are items; the type must be read into the bag
                                // before the clear below overwrites it.
                                addSlot(board[cursorY][cursorX]);
                            }
                            // Cells are cleared before reportMove, because computeScore counts
                            // empty masked cells to get the percentage it sends.
                            board[selY][selX] = -1;
                            board[cursorY][cursorX] = -1;
                            // The move goes out as "row,column;row,column" for the held tile then
                            // the picked one, e.g. "3,1;3,4".
                            reportMove(Integer.toString(selY) + "," +
                                       Integer.toString(selX) +
                                       ";" + Integer.toString(cursorY) +
                                       "," + Integer.toString(cursorX));
                            //加入路径
                            MoveEffect effect = new MoveEffect(this);
                            effect.kind = 5;
                            effect.fromX = selX;
                            effect.fromY = selY;
                            effect.toX = cursorX;
                            effect.toY = cursorY;
                            //判断顺序
                            if (selX == path[0] || selY == path[1]) { //x或者y相等
                                // findPath stores its bends left or top first, so they are swapped
                                // when needed to make pivot1 the bend that shares a row or column
                                // with the held tile; drawing then runs from the held tile through
                                // pivot1 and pivot2 to the picked one. With all -1 the test fails
                                // and the -1 values just trade places.
                                effect.pivot1X = path[0];
                                effect.pivot1Y = path[1];
                                effect.pivot2X = path[2];
                                effect.pivot2Y = path[3];
                            }
                            else {
                                effect.pivot1X = path[2];
                                effect.pivot1Y = path[3];
                                effect.pivot2X = path[0];
                                effect.pivot2Y = path[1];
                            }
                            // The removal line is queued as kind 5, which drawBoard plays at once
                            // without waiting for updateEffects.
                            effects.addElement(effect);
                            //重置
                            selX = -1;
                            selY = -1;
                        }
                    }
                }
            }
                break;
        }
    }

    /**
     * 道具栏按键处理，左右移动选择，确定键使用道具
     * @param key
     * @param gameAction
     */
    private final void moveSlotSelect(int key, int gameAction) {
        // 找到当前选择的索引
        int needPos;
        // Nothing happens when no slot is flagged, which is the case after opening an empty bag.
        if ( (needPos = selectedSlot()) == -1) {
            return;
        }
        //左，右，确定
        if (gameAction == LEFT) {
            if (needPos > 0) {
                slots[needPos][5] = 0;
                slots[needPos - 1][5] = 1;
            }
        }
        else if (gameAction == RIGHT) {
            // RIGHT stops at the last slot or before an empty one.
            if (needPos == slots.length - 1) {
                return;
            }
            //超过长度的时候不移动了
            else if (needPos < slots.length - 1) {
                if (slots[needPos + 1][0] >= 0) {
                    slots[needPos][5] = 0;
                    slots[needPos + 1][5] = 1;
                }
            }
        }
        //使用道具
        else if (gameAction == FIRE) {
            // Items 0, 1 and 2 play their effect on this client; any other item is sent to the
            // server with reportSlot and creates no effect here.
            if (slots[needPos][0] != 0 && slots[needPos][0] != 1 && slots[needPos][0] != 2) {
                //提交道具到服务器
                reportSlot(needPos);

                //整理slot
                for (int i = needPos; i < slots.length; i++) {
                    // Using slot n shifts the types of slots n+1 to 5 one place left and empties
                    // slot 5: types [3, 0, 4, -1, -1, -1] with slot 0 used become [0, 4, -1, -1,
                    // -1, -1], and the flag stays on slot n, which now holds the next item.
                    if (i == slots.length - 1) {
                        slots[i][0] = -1;
                    }
                    else {
                        slots[i][0] = slots[i + 1][0];
                    }
                }
                //假如没有了东西，默认指向前一个位置
                if (slots[needPos][0] == -1) {
                    // If nothing moved into slot n, the flag moves back one slot, or is dropped
                    // when n is 0.
                    slots[needPos][5] = 0;
                    if (needPos > 0) {
                        slots[needPos - 1][5] = 1;
                    }
                }
            }
            else {
                //在本地播放道具特效
                int magicType = slots[needPos][0];
                // The item type doubles as the MoveEffect kind: 0 hint, 1 shuffle, 2 automatic
                // removal.
                MoveEffect effect = new MoveEffect(this);
                effect.kind = magicType;
                effects.addElement(effect);
                //整理slot
                for (int i = needPos; i < slots.length; i++) {
                    if (i == slots.length - 1) {
                        slots[i][0] = -1;
                    }
                    else {
                        slots[i][0] = slots[i + 1][0];
                    }
                }
                //假如没有了东西，默认指向前一个位置
                if (slots[needPos][0] == -1) {
                    slots[needPos][5] = 0;
                    if (needPos > 0) {
                        slots[needPos - 1][5] = 1;
                    }
                }
            }
        }
    }

    /**
     * 处理指向
     * @param x
     * @param y
     */
    private final void pressBoard(int x, int y) {
        // 还有效果等待,屏蔽消除
        if (animLock > 0 && animLock < 50) {
            return;
        }
        // 获取位置
        int bY = ( (y - boardY) / tileHeight);
        // Integer division truncates toward zero, so a tap up to 12 pixels left of or above the
        // board would map to cell 0; the x >= boardX and y >= boardY tests reject those taps.
        int bX = ( (x - boardX) / tileWidth);
        if (x >= boardX && bX < cols && y >= boardY && bY < rows) {
            //当前选择的位置
            cursorX = bX;
            // From here on the logic matches the FIRE branch of moveCursor, except that no sounds
            // are played.
            cursorY = bY;
            // 判断选择是否生效
            if (board[cursorY][cursorX] == -1) {
                //连击中断
                if (combo > maxCombo[GameScreen.myPosition]) {
                    maxCombo[GameScreen.myPosition] = combo;
                }
                combo = 0;
                return;
            }
            //第一次选择
            if (selX == -1) {
                selX = cursorX;
                selY = cursorY;
            }
            else {
                //2个格子不同，重新选
                if (board[selY][selX] != board[cursorY][cursorX]) { //2个格子类型不一样

                    if (combo > maxCombo[GameScreen.myPosition]) {
                        maxCombo[GameScreen.myPosition] = combo;
                    }
                    combo = 0;
                    selX = cursorX;
                    selY = cursorY;
                }
                else { //选择相同
                    int[] path = findPath(selX, selY, cursorX, cursorY);
                    if (path == null) {
                        //连击中断
                        if (combo > maxCombo[GameScreen.myPosition]) {
                            maxCombo[GameScreen.myPosition] = combo;
                        }
                        combo = 0;
                        selX = cursorX;
                        selY = cursorY;
                    }
                    else {
                        combo += 1;
                        //截取最大的combo
                        if (combo > maxCombo[GameScreen.myPosition]) {
                            maxCombo[GameScreen.myPosition] = combo;
                        }
                        //将消失的道具放入背包
                        if (board[cursorY][cursorX] < 5) {
                            addSlot(board[cursorY][cursorX]);
                        }
                        board[selY][selX] = -1;
                        board[cursorY][cursorX] = -1;
                        reportMove(Integer.toString(selY) + "," +
                                   Integer.toString(selX) +
                                   ";" + Integer.toString(cursorY) +
                                   "," + Integer.toString(cursorX));
                        //加入路径
                        MoveEffect effect = new MoveEffect(this);
                        effect.kind = 5;
                        effect.fromX = selX;
                        effect.fromY = selY;
                        effect.toX = cursorX;
                        effect.toY = cursorY;
                        //判断顺序
                        if (selX == path[0] || selY == path[1]) { //x或者y相等
                            effect.pivot1X = path[0];
                            effect.pivot1Y = path[1];
                            effect.pivot2X = path[2];
                            effect.pivot2Y = path[3];
                        }
                        else {
                            effect.pivot1X = path[2];
                            effect.pivot1Y = path[3];
                            effect.pivot2X = path[0];
                            effect.pivot2Y = path[1];
                        }
                        effects.addElement(effect);
                        //重置
                        selX = -1;
                        selY = -1;
                    }
                }
            }
        }

    }

    /**
     * Tap handling for the open bag: a tap on another filled slot moves the selection there, and a
     * tap on the already selected slot uses its item the same way FIRE does in moveSlotSelect.
     */
    private final void pressSlot(int x, int y) {
        // 找到当前选择的索引
        int needPos;
        if ( (needPos = selectedSlot()) == -1) {
            return;
        }
        //判断点击到的索引
        int newPos = -1;
        // The hit test includes the edges, so a tap on the shared border of two slots goes to the
        // left one.
        for (int i = 0; i < slots.length; i++) {
            //超出x边界
            if (x < slots[i][1] || x > slots[i][1] + slots[i][3]) {
                continue;
            }
            //y边界
            if (y < slots[i][2] || y > slots[i][2] + slots[i][4]) {
                continue;
            }
            newPos = i;
            break;
        }
        //新的slot是否有效
        if (newPos == -1) {
            return;
        }
        // Taps on empty slots change nothing.
        if (slots[newPos][0] < 0) {
            return;
        }
        //如果两次点击位置不同，则切换当前的选择
        if (newPos != needPos) {
            //清除原来的选择
            for (int i = 0; i < slots.length; i++) {
                slots[needPos][5] = 0;
            }
            slots[newPos][5] = 1;
            return;
        }

        //使用道具
        if (slots[newPos][0] != 0 && slots[newPos][0] != 1 && slots[newPos][0] != 2) {
            //提交道具到服务器
            reportSlot(needPos);

            //整理slot
            for (int i = needPos; i < slots.length; i++) {
                if (i == slots.length - 1) {
                    slots[i][0] = -1;
                }
                else {
                    slots[i][0] = slots[i + 1][0];
                }
            }
            //假如没有了东西，默认指向前一个位置
            if (slots[needPos][0] == -1) {
                slots[needPos][5] = 0;
                if (needPos > 0) {
                    slots[needPos - 1][5] = 1;
                }
            }
        }
        else {
            //在本地播放道具特效
            int magicType = slots[needPos][0];
            MoveEffect effect = new MoveEffect(this);
            effect.kind = magicType;
            effects.addElement(effect);
            //整理slot
            for (int i = needPos; i < slots.length; i++) {
                if (i == slots.length - 1) {
                    slots[i][0] = -1;
                }
                else {
                    slots[i][0] = slots[i + 1][0];
                }
            }
            //假如没有了东西，默认指向前一个位置
            if (slots[needPos][0] == -1) {
                slots[needPos][5] = 0;
                if (needPos > 0) {
                    slots[needPos - 1][5] = 1;
                }
            }
        }
    }

    //      取出当前激活的slot
    private final int selectedSlot() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i][5] == 1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts an item type into the first empty slot; when all six slots are full the item is lost,
     * and negative values are ignored.
     */
    private final void addSlot(int value) {
        if (value < 0) {
            return;
        }
        //在slot中寻找空位，插入即可
        for (int i = 0; i < slots.length; i++) {
            if (slots[i][0] == -1) {
                slots[i][0] = value;
                return;
            }
        }
    }

    /**
     * Returns the cleared share of the level's original tiles as a whole percentage: with 40
     * masked cells of which 10 are empty now, (10 * 100) / 40 = 25. Bonus tiles from spawnBonus
     * fill masked cells again and so lower it.
     */
    private final String computeScore() {
        int total = 0;
        int current = 0;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                if (tileMask[i][j] == 1) {
                    total += 1;
                    if (board[i][j] == -1) {
                        current += 1;
                    }
                }
            }
        }
        current = (current * 100) / total;
        return Integer.toString(current);
    }

    /**
     * Sends command 203 with the local seat, the new percentage and the best combo, plus the move
     * when one is given, e.g. "203&posID=1&score=25&LianJi=3&m=3,1;3,4". It then stores the same
     * percentage locally so the bar updates without waiting for the server; spawnBonus passes null
     * to send only the score.
     */
    final void reportMove(String move) {
        String score = computeScore();
        StringBuffer sb = new StringBuffer();
        sb.append(Integer.toString(203));
        sb.append("&posID=");
        sb.append(GameScreen.myPosition);
        sb.append("&score=");
        sb.append(score);
        sb.append("&LianJi=");
        sb.append(Integer.toString(maxCombo[GameScreen.myPosition]));
        if (move != null) {
            sb.append("&m=");
            sb.append(move);
        }
        GameManager.getInstance().sendRequest(sb.toString());
//        本地计算本角色的分数
        scores[GameScreen.myPosition] = Integer.parseInt(score);
    }

    /**
     * 提交道具到服务器
     * @param position int
     */
    private final void reportSlot(int position) {
        // Sends command 202 with the local seat and the item type in the given slot, e.g.
        // "202&posID=0&value=3"; it must run before the bag is shifted, since it reads the slot's
        // current type.
        StringBuffer sb = new StringBuffer();
        sb.append(Integer.toString(202));
        sb.append("&posID=");
        sb.append(GameScreen.myPosition);
        sb.append("&value=");
        sb.append(slots[position][0]);
        GameManager.getInstance().sendRequest(sb.toString());
    }

    /**
     * 检测是否需要激活下一个特效，正在播放的特效必须先完成
     */
    private final void updateEffects() {
        //非普通状态
        if (gameState != 0) {
            // Effects start only in the normal state, so opening the bag or finishing the game
            // holds the queue.
            return;
        }
        //存在正在播放的特效，则不会再激活
        for (int i = 0; i < effects.size(); i++) {
            // Only one effect of kinds 0 to 4 plays at a time; kind 5 never becomes visible, so it
            // never holds the queue.
            MoveEffect effect = (MoveEffect) effects.elementAt(i);
            if (effect.visible) {
                return;
            }
        }
        //激活第一个不为连线的特效，并添加等待时间
        for (int i = 0; i < effects.size(); i++) {
            // The first queued effect that is not a removal line starts next, after the 16-tick
            // delay set through blinkCounter.
            MoveEffect effect = (MoveEffect) effects.elementAt(i);
            if (effect.kind != 5) { //用户选择的操作不需要有等待时间
                blinkCounter = 15;
                if (effect.kind == 4) { //等待状态，需要阻塞操作
                    // 50 marks a wait effect that has not drawn yet; moveCursor, pressBoard and
                    // the cursor drawing treat only values from 1 to 49 as locked, and drawWait
                    // counts it down by one per frame.
                    animLock = 50;
                }
                effect.visible = true;
                break;
            }
        }
    }

    /**
     * 根据服务器消息恢复游戏状态
     * @param msg
     */
    private final void applyState(Message msg) {
        // Rebuilds the game from a full snapshot: loadLevel resets everything and loads board from
        // map, then the client state, original-tile mask, every seat's score and the local seat
        // are overwritten from the message.
        this.loadLevel(msg);

        GameScreen.clientState = msg.getInt("CurClientState");
        msg.getInt("CurwhosTurn");
        //蒙板数据
        String strVal;
        // The mask comes separately because board already has cleared cells; deriving it from
        // board alone would drop those cells from both the total and the cleared count in
        // computeScore.
        if ( (strVal = msg.getString("mapArr")) != null && strVal.indexOf(';') > 0) {
            Vector y = GameScreen.split(strVal, ','); //按行
            if (y != null) {
                //初始化图表
                for (int i = 0; i < y.size(); i++) {
                    Vector x = GameScreen.split( (String) y.elementAt(i), ';'); //切分出每1行的数据
                    if (x != null) {
                        //给每个位置初始化值
                        for (int x1 = 0; x1 < x.size(); x1++) {
                            tileMask[i][x1] = GameScreen.toInt( (String)
                                                    x.
                                                    elementAt(x1));
                        }
                    }

                }
            }
        }

        //各玩家的分数
        if ( (strVal = msg.getString("score")) != null && strVal.indexOf(';') > 0) {
            // Scores are a ';'-separated list in seat order, e.g. "40;25" for two seats; the list
            // needs at least one ';' to be read.
            Vector x = GameScreen.split(strVal, ';');
            if (x != null) {
                //给每个位置初始化值
                for (int x1 = 0; x1 < x.size(); x1++) {
                    scores[x1] = GameScreen.toInt( (String)
                                       x.
                                       elementAt(x1));
                }
            }
        }

        //自己的角色
        GameScreen.myPosition = msg.getInt("myTurn");

        // 手动刷新界面
        GameScreen.refresh();
    }

    /**
     * 绘制背景图片层
     * @param g Graphics
     */
    private final void drawBackground(Graphics g) {
        //绘制背景色
        g.setColor(0x3366ff);
        // Fills the panel and draws its outline, then paints 1-pixel vertical lines in three
        // colours at offsets 1, 2 and 3 from each side edge, and horizontal lines just inside the
        // top and bottom edges.
        g.fillRect(panelX, panelY, panelWidth, panelHeight);
//        绘制边框
        g.setColor(0x3333CC);
        g.drawRect(panelX, panelY,
                   panelWidth, panelHeight);
        //        绘制屏幕透明度效果
        g.setColor(0x31C5FF);
        g.drawLine(panelX + 1, panelY + 2, panelX + 1, panelY + panelHeight - 2);
        g.drawLine(panelX + panelWidth - 1, panelY + 2,
                   panelX + panelWidth - 1, panelY + panelHeight - 2);
        g.setColor(0x3333CC);
        g.drawLine(panelX + 3, panelY + 2, panelX + 3, panelY + panelHeight - 2);
        g.drawLine(panelX + panelWidth - 3, panelY + 2,
                   panelX + panelWidth - 3, panelY + panelHeight - 2);
        //        绘制透明度效果
        g.setColor(0x6666FF);
        g.drawLine(panelX + 2, panelY + 2, panelX + 2, panelY + panelHeight - 2);
        g.drawLine(panelX + panelWidth - 2, panelY + 2,
                   panelX + panelWidth - 2, panelY + panelHeight - 2);
        g.drawLine(panelX + 1, panelY + 1, panelX + panelWidth - 1, panelY + 1);
        g.drawLine(panelX + 1, panelY + panelHeight - 1, panelX + panelWidth -
                   1, panelY + panelHeight - 1);

    }
}
