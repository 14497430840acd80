/*
 * Animates and carries out the board effects of the tile game: item effects 0 to 4 (hint, shuffle,
 * automatic removal, bonus pair, wait) and kind 5, the line shown when a pair is removed.
 * LinkGameCanvas queues instances in its static effects vector, and drawBoard calls the method for
 * an effect's kind once per frame. Each call draws one step, and an effect removes itself from the
 * vector when done. Item effects first spend nine calls in drawIntro showing their icon. Effects
 * read and write the canvas's static board, mask and random generator, and removePair and
 * spawnBonus report their changes through reportMove.
 */
package game.llk;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import framework.GameManager;
import framework.GameScreen;

final class MoveEffect{
    private final LinkGameCanvas game;
    /**
     * Selects the method drawBoard calls: 0 animateHint, 1 shuffleBoard, 2 removePair, 3
     * spawnBonus, 4 drawWait, 5 animateRemoval.
     */
    public int kind; //特效类型
    /**
     * Step counter for animateHint and animateRemoval, raised once per call and sometimes advanced
     * further to skip steps.
     */
    public int frame; //帧计数
    /**
     * Board column and row of the two end tiles of a line.
     */
    public int fromX;
    public int fromY;

    public int toX;
    public int toY;
    //路径的两个拐点
    public int pivot1X;
    /**
     * Bend cells of the line, -1 when a bend is unused; pivot1 is the bend next to the start tile.
     */
    public int pivot1Y;
    public int pivot2X;
    public int pivot2Y;

    /**
     * Calls spent in drawIntro so far.
     */
    public int ticks;//tick计数
    public boolean introPhase;//特效出现阶段
    /**
     * Route found by the last findPairPath call, in findPath's bend order.
     */
    public int[] path;
    /**
     * Set by LinkGameCanvas.updateEffects when the effect is started; kinds 0 to 4 are drawn only
     * while it is true.
     */
    public boolean visible;
    /**
     * New effects start in the intro phase with zero counters, and visible stays false until
     * updateEffects starts them.
     */
    public MoveEffect(LinkGameCanvas game) {
        this.game=game;
        this.frame=0;
        this.ticks = 0;
        this.introPhase = true;
    }

/*绘制提示连线动画*/
    public final void animateHint(Graphics g) {
        // animateHint finds a removable pair on its first frame and draws the route to it without
        // removing anything. It grows the line bend by bend, flashes it through three colours,
        // then shows nothing for three frames, and repeats this in rounds of ten frames until
        // frame 29.
        if (introPhase) {
            drawIntro(g);
            return;
        }
        // Once both hinted cells are empty the hint ends early.
        if (frame != 0) {
            //如果起点和终点都已消除，则说明动画结束
            if (game.board[fromY][fromX] < 0 && game.board[toY][toX] < 0) {
                game.effects.removeElement(this);
                return;
            }
        }
        if (frame == 0) {
            // findPairPath also sets path, which is read just below.
            int[] pair = findPairPath();
            if (pair == null) {
                //动画消除了
                game.effects.removeElement(this);
                return;
            }
            if (path == null) {
                game.effects.removeElement(this);
                return;
            }
            fromX = pair[0];
            fromY = pair[1];
            toX = pair[2];
            toY = pair[3];
            //判断顺序
            if (pair[0] == path[0] || pair[1] == path[1]) { //x或者y相等
                pivot1X = path[0];
                pivot1Y = path[1];
                pivot2X = path[2];
                pivot2Y = path[3];
            }
            else {
                pivot1X = path[2];
                pivot1Y = path[3];
                pivot2X = path[0];
                pivot2Y = path[1];
            }
        }
        //第一阶段
        if ( (frame % 10) == 0) {
            // Frame 0 draws the first leg; a straight route has no bend, so the whole line is
            // drawn and frame jumps by 3, and with the increment at the end the next call is at
            // frame 4, the flashing steps.
            if (pivot1X >= 0) {
                drawSegment(fromX, fromY, pivot1X, pivot1Y, g,0);
            }
            else {
                drawSegment(fromX, fromY, toX, toY, g,3);
                frame += 3;
            }

        }
        //第二阶段
        else if ( (frame % 10) == 1) {
            // Frame 1 adds the second leg; with one bend that leg ends at the target and frame
            // jumps by 2, also reaching the flashing steps at frame 4.
            drawSegment(fromX, fromY, pivot1X, pivot1Y, g,0);
            if (pivot2X >= 0) {
                drawSegment(pivot1X, pivot1Y, pivot2X, pivot2Y, g,1);
            }
            else {
                drawSegment(pivot1X, pivot1Y, toX, toY, g,2);
                frame += 2;
            }
        }
        //第三阶段
        else if ( (frame % 10) == 2) {
            drawSegment(fromX, fromY, pivot1X, pivot1Y, g,0);
            drawSegment(pivot1X, pivot1Y, pivot2X, pivot2Y, g,1);
            drawSegment(pivot2X, pivot2Y, toX, toY, g,2);
        }
        //第4,5,6阶段重新绘制
        else if ( (frame % 10) <= 6) {
            //设置颜色，每次闭环返回全部变色
            if (frame % 3 == 0) {
                // Frames 3 to 6 of each round rotate cyan, black and magenta by frame % 3 and
                // outline both end tiles in the same colour; frames ending in 7, 8 and 9 draw
                // nothing.
                g.setColor(0xffff);
            }
            else if (frame % 3 == 1) {
                g.setColor(0);
            }
            else if (frame % 3 == 2) {
                g.setColor(0xff00ff);
            }
            if (pivot1X >= 0) {
                drawSegment(fromX, fromY, pivot1X, pivot1Y, g,0);
            }
            else {
                drawSegment(fromX, fromY, toX, toY, g,3);
            }
            if (pivot2X >= 0) {
                drawSegment(pivot1X, pivot1Y, pivot2X, pivot2Y, g,1);
            }
            else {
                drawSegment(pivot1X, pivot1Y, toX, toY, g,2);
            }
            if (pivot2X >= 0) {
                drawSegment(pivot2X, pivot2Y, toX, toY, g,2);
            }
            //绘制方块
            g.drawRect(game.boardX + fromX * game.tileWidth,
                       game.boardY + game.tileHeight * fromY,
                       game.tileWidth - 1, game.tileHeight - 1);
            g.drawRect(game.boardX + toX * game.tileWidth,
                       game.boardY + game.tileHeight * toY,
                       game.tileWidth - 1, game.tileHeight - 1);

        }
        // Once frame 29 or later has been drawn the hint removes itself.
        if (this.frame >= 29) {
            game.effects.removeElement(this);
        }
        frame++;
    }

    /**
     * After the intro, empties the board and refills the same cells with the same tiles in a new
     * arrangement, all in one call.
     */
    public final void shuffleBoard(Graphics g) {
        if (introPhase) {
            drawIntro(g);
            return;
        }

        //遍历棋盘，记录所有格子的类型和坐标
        int count = 0;
        for (int i = 0; i < game.rows; i++) {
            for (int j = 0; j < game.cols; j++) {
                if (game.board[i][j] != -1) {
                    count++;
                }
            }
        }
        // temp holds type, row and column for each tile, in row-major order.
        int[][] temp = new int[count][3];
        int index = 0;
        for (int i = 0; i < game.rows; i++) {
            for (int j = 0; j < game.cols; j++) {
                if (game.board[i][j] != -1) {
                    temp[index][0] = game.board[i][j]; //类型
                    temp[index][1] = i; //y
                    temp[index][2] = j; //x
                    game.board[i][j] = -1;
                    index += 1;
                }

            }
        }
        //随机交换位置，并从列表中删除
        int t;
        // Each round takes the last remaining entry i and a random earlier entry t, writes t's
        // type into i's cell and i's type into t's cell, and drops t from the list so old entry i
        // ends at i - 1; i then steps down by 2 to the next unused entry. With tiles A, B, C, D
        // and t = 1, D's cell gets B and B's cell gets D, then A and C swap, so the count of each
        // type and the occupied cells stay the same.
        for (int i = temp.length - 1; i >= 0; i -= 2) {
            //如果为-1则跳出
            if (temp[i][0] == -1) {
                break;
            }
            //第i个和t个交换
            t = Math.abs(game.random.nextInt()) % i;
            //向原位置填充，此时交换位置
            game.board[temp[i][1]][temp[i][2]] = temp[t][0];
            game.board[temp[t][1]][temp[t][2]] = temp[i][0];
            //进行删除项
            for (int e = t; e < i; e++) {
                temp[e][0] = temp[e + 1][0];
                temp[e][1] = temp[e + 1][1];
                temp[e][2] = temp[e + 1][2];
            }
        }
        game.effects.removeElement(this);
    }

    /**
     * After the intro, removes the first pair findPairPath finds as if the player had picked it:
     * both cells are cleared, a kind 5 line is queued to show the route, and the move is reported
     * so the new score is sent. If no pair exists the effect just ends.
     */
    public void removePair(Graphics g) {
        if (introPhase) {
            drawIntro(g);
            return;
        }
        int[] pair = findPairPath();
        if (pair == null) {
            game.effects.removeElement(this);
            return;
        }
        if (path == null) {
            game.effects.removeElement(this);
            return;
        }
        game.board[pair[1]][pair[0]] = -1;
        game.board[pair[3]][pair[2]] = -1;
        //加入路径
        MoveEffect effect = new MoveEffect(game);
        effect.kind = 5;
        effect.fromX = pair[0];
        effect.fromY = pair[1];
        effect.toX = pair[2];
        effect.toY = pair[3];
        //判断顺序
        if (pair[0] == path[0] || pair[1] == path[1]) { //x或者y相等
            // Same bend ordering as in a player's pick: pivot1 is the bend that shares a row or
            // column with the first tile.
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
        //加入路径
        game.effects.addElement(effect);
        game.effects.removeElement(this);
        // Same "row,column;row,column" format as the player's own moves, first tile first.
        String item = Integer.toString(effect.fromY) + "," +
            Integer.toString(effect.fromX) +
            ";" +
            Integer.toString(effect.toY) + "," +
            Integer.toString(effect.toX);
        game.reportMove(item);
    }


    /**
     * 在空位上随机生成一对新格子
     * @param g Graphics
     */
    public final void spawnBonus(Graphics g) {
        // spawnBonus places two new tiles of one random type from 5 to 20, 5 + (n % 16), which
        // excludes the item types 0 to 4, into two distinct original-tile cells that are now
        // empty, then reports the new score.
        if (introPhase) {
            drawIntro(g);
            return;
        }
        //随机的格子类型
        int type = 5 + Math.abs(game.random.nextInt()) % 16;

        //查找满足条件的蒙板位置,先获取所有蒙板mask中符合条件的个数
        int count = 0;
        //遍历格子不存在，蒙板存在的位置
        for (int i = 0; i < game.rows; i++) {
            // A cell qualifies only if the level placed a tile there (mask 1) and it is empty now.
            for (int j = 0; j < game.cols; j++) {
                if (game.tileMask[i][j] == 1) {
                    //有蒙板的位置格子不存在
                    if (game.board[i][j] == -1) {
                        count += 1;
                    }
                }
            }
        }
        //如果不存在则返回
        if (count == 0) {
            game.effects.removeElement(this);
            return;
        }
        //获取合适的位置，初始化索引并记录
        int[][] array = new int[count][2];
        int index = 0;
        for (int i = 0; i < game.rows; i++) {
            for (int j = 0; j < game.cols; j++) {
                if (game.tileMask[i][j] == 1) {
                    //有蒙板的位置格子不存在
                    if (game.board[i][j] == -1) {
                        array[index][0] = i;
                        array[index][1] = j;
                        index += 1;
                    }
                }
            }
        }
        //从存在的位置中随机2个位置
        int t;
        int t1;
        // The loop draws again until the two indices differ, so the pair lands on two separate
        // cells.
        do {
            t = Math.abs(game.random.nextInt()) % count; //得到1个位置
            t1 = Math.abs(game.random.nextInt()) % count; //得到下一个位置
        }
        while (t == t1);
        //得到了新的2个位置，赋值即可
        game.board[array[t][0]][array[t][1]] = type;
        // Both cells get the same type, so the new tiles form a matching pair.
        game.board[array[t1][0]][array[t1][1]] = type;

        //移出本操作
        game.effects.removeElement(this);
        //提交bonus操作
        game.reportMove(null);
    }
    /**
     * 等待效果，显示等待提示
     * @param g Graphics
     */
    public final void drawWait(Graphics g) {
        // drawWait shows the wait image over the board for as many frames as animLock counts down
        // from 50, blocking board input meanwhile, then frees the image and removes itself.
        if (introPhase) {
            drawIntro(g);
            return;
        }
        //锁定
        game.animLock--;
        if (game.waitImage == null) {
            try {
                game.waitImage = Image.createImage("/game/llk/image/waitImg.png");
            }
            catch (Exception error) {
            }
        }
        //绘制提示
        g.drawImage(game.waitImage,
                    game.panelX +
                    (LinkGameCanvas.panelWidth - game.waitImage.getWidth()) / 2,
                    game.boardY +
                    (LinkGameCanvas.panelHeight - LinkGameCanvas.barHeight -
                     game.waitImage.getHeight()) / 2, g.TOP | g.LEFT);
        //判断是否取消锁定
        if (game.animLock <= 0) {
            //移除效果
            game.waitImage = null;
            game.effects.removeElement(this);
        }
    }

    /**
     * 绘制消除连线及消除动画，从fromX,fromY到toX,toY
     * @param g Graphics
     */
    public final void animateRemoval(Graphics g) {
        // Runs from its first frame, independent of the effect queue: frames 0 to 2 grow the line
        // leg by leg, frames from 3 on flash it and show the explosion over both end tiles, and
        // the effect ends after frame 7.
        g.setColor(0xffff);
        if (frame == 0) {
            //判断是否是相邻元素，如果是直接消除
            if ( (fromX + 1 == toX && fromY == toY) ||
                (fromX - 1 == toX && fromY == toY) ||
                (fromX == toX && fromY - 1 == toY) ||
                (fromX == toX && fromY + 1 == toY)) {
                // Neighbouring tiles have no line to grow, so frame goes to 3 and, after the
                // increment, straight to frame 4.
                frame = 3;
            }
            else {
                if (pivot1X >= 0) {
                    drawSegment(fromX, fromY, pivot1X, pivot1Y, g,0);
                }
                else {
                    drawSegment(fromX, fromY, toX, toY, g,3);
                    frame = 3;
                }
            }

        }
        else if (frame == 1) {
            drawSegment(fromX, fromY, pivot1X, pivot1Y, g,0);
            if (pivot2X >= 0) {
                drawSegment(pivot1X, pivot1Y, pivot2X, pivot2Y, g,1);
            }
            else {
                drawSegment(pivot1X, pivot1Y, toX, toY, g,2);
                frame = 3;
            }

        }
        else if (frame == 2) {
            drawSegment(fromX, fromY, pivot1X, pivot1Y, g,0);
            drawSegment(pivot1X, pivot1Y, pivot2X, pivot2Y, g,1);
            drawSegment(pivot2X, pivot2Y, toX, toY, g,2);
        }
        else if (frame >= 3) {
            //设置颜色，每次闭环返回全部变色
            if (frame % 3 == 0) {
                g.setColor(0xffff);
            }
            else if (frame % 3 == 1) {
                g.setColor(0);
            }
            else if (frame % 3 == 2) {
                g.setColor(0xff00ff);
            }
            if (pivot1X >= 0) {
                drawSegment(fromX, fromY, pivot1X, pivot1Y, g,0);
            }
            else {
                drawSegment(fromX, fromY, toX, toY, g,3);
            }
            if (pivot2X >= 0) {
                drawSegment(pivot1X, pivot1Y, pivot2X, pivot2Y, g,1);
            }
            else {
                drawSegment(pivot1X, pivot1Y, toX, toY, g,2);
            }
            if (pivot2X >= 0) {
                drawSegment(pivot2X, pivot2Y, toX, toY, g,2);
            }
            // The explosion frame is frame - 4, so frames 4 to 7 show explosion images 0 to 3 and
            // frame 3 shows none.
            drawExplosionFrame(g,fromX,fromY,frame-4);       
            drawExplosionFrame(g,toX,toY,frame-4);            
        }
        if (this.frame >= 7) {
            game.effects.removeElement(this);
        }
        frame++;
    }


    /**
     * Counts calls and draws the item icon near the board's top-left corner only on odd counts, so
     * it blinks; on the ninth call it ends the intro and plays sound 0. The effect kind selects
     * the icon frame.
     */
    private final void drawIntro(Graphics g) {
        ticks++;
        if (ticks % 2 == 0) {
            return;
        }
        //绘制道具图标
        GameScreen.drawFrame(g, game.magicImage, game.boardX + game.tileWidth / 2,
                  game.boardY + game.tileHeight / 2, 5, 1,
                  kind, 0);
        //消失效果
        if (ticks > 8) {
            introPhase = false;
            GameManager.playSound(0);
        }
    }
    /**
     * Draws one quarter of disImage centred on a board cell: the clip is one frame wide and the
     * image is shifted left by frame * w, so with a 64-pixel strip w is 16 and frame 2 is drawn
     * from x1 - 32. Frames outside 0 to 3 draw nothing, and the clip is reset to the full screen
     * afterwards.
     */
    private final void drawExplosionFrame(Graphics g, int x, int y, int frame) {
        if (frame >= 4 || frame < 0) {
            return;
        }
        //动画剪切一下，在居中绘制，默认帧为4
        int w = game.disImage.getWidth() / 4;
        int h = game.disImage.getHeight();
         int x1 = game.boardX + x * game.tileWidth + (game.tileWidth - w) / 2;
         int y1 = game.boardY + y * game.tileHeight + (game.tileHeight - h) / 2;
         //剪切
 		g.setClip(x1,y1,w, h);
        //需要原点
        g.drawImage(game.disImage, x1 - frame *w,
                    y1, g.TOP | g.LEFT);
        //使用后重置剪切区域
        g.setClip(0,0,LinkGameCanvas.screenWidth,LinkGameCanvas.screenHeight);
    }

    /**
     * kind=3为绘制直线，否则为0,1,2三拐段其中之一
     * @param fromX int
     * @param fromY int
     * @param toX int
     * @param toY int
     * @param g Graphics
     * @param kind int
     */
    private final void drawSegment(int fromX, int fromY, int toX, int toY,
                                   Graphics g, int kind) {
        //目标和源同一个点
        if (fromX == toX && fromY == toY) {
            // A leg whose two ends coincide is not drawn, and ends that share neither row nor
            // column match no branch below and draw nothing.
            return;
        }
        //子元素宽度
        int wid = game.tileWidth;
        // Legs join cell edges and centres: kind 0 runs from the start cell's edge facing the bend
        // to the bend's centre, kind 1 from centre to centre, kind 2 from a centre to the near
        // edge of the end cell, and kind 3 from edge to edge. With 13-pixel tiles and boardX 29,
        // kind 0 from column 1 to column 4 in one row runs from x = 55 to x = 87.
        int hei = game.tileHeight;
        int startX = game.boardX;
        int startY = game.boardY;
        //1拐角开始
        if (kind == 0 && fromY == toY && toX > fromX) {
            g.
                drawLine(fromX * wid + startX + wid,
                         fromY * hei + startY + hei / 2, //条件2
                         toX * wid + startX + wid / 2,
                         toY * hei + startY + hei / 2);
            return;
        }
        else if (kind == 0 && fromY == toY && toX < fromX) {
            //2开始拐角
            g.
                drawLine(fromX * wid + startX,
                         fromY * hei + startY + hei / 2,
                         toX * wid + startX +
                         wid / 2,
                         toY * hei + startY + hei / 2);
            return;
        }
        else if (kind == 0 && fromX == toX && toY > fromY) {
            //3开始拐角

            g.
                drawLine(fromX * wid + startX + wid / 2,
                         fromY * hei + startY + hei,
                         toX * wid + startX +
                         wid / 2,
                         toY * hei + startY + hei / 2);
            return;
        }
        else if (kind == 0 && fromX == toX && toY < fromY) {
            //4开始拐角
            g.
                drawLine(fromX * wid + startX + wid / 2,
                         fromY * hei + startY,
                         toX * wid + startX +
                         wid / 2,
                         toY * hei + startY + hei / 2);
            return;
        }
        else if (kind == 1) {
            // Kind 1 is the middle leg between two bends, drawn centre to centre.
            g.
                drawLine(fromX * wid + startX + wid / 2,
                         fromY * hei + startY + hei / 2,
                         toX * wid + startX +
                         wid / 2,
                         toY * hei + startY + hei / 2);
            return;
        }
        //2拐角
        else if (kind == 2 && fromY == toY && toX > fromX) {
            g.
                drawLine(fromX * wid + startX + wid / 2,
                         fromY * hei + startY + hei / 2,
                         toX * wid + startX,
                         toY * hei + startY + hei / 2);
            return;
        }
        else if (kind == 2 && fromY==toY&& toX<fromX) {
            //2开始拐角
            g.
                drawLine(fromX * wid + startX + wid / 2,
                         fromY * hei + startY + hei / 2,
                         toX * wid + startX +
                         wid, toY * hei + startY + hei / 2);
            return;
        }
        else if (kind == 2 && fromX==toX&& toY>fromY) {
            //3开始拐角
            g.
                drawLine(fromX * wid + startX + wid / 2,
                         fromY * hei + startY + hei / 2,
                         toX * wid + startX +
                         wid / 2,
                         toY * hei + startY);
            return;
        }
        else if (kind == 2 && fromX==toX&& toY<fromY) {
            //4
            g.
                drawLine(fromX * wid + startX + wid / 2,
                         fromY * hei + startY + hei / 2,
                         toX * wid + startX +
                         wid / 2,
                         toY * hei + startY + hei);
            return;
        }
/*直线开始*/
        else if (kind == 3 && fromY== toY&& toX>fromX) {
            //1
            g.
                drawLine(fromX * wid + startX + wid,
                         fromY * hei + startY + hei / 2,
                         toX * wid + startX,
                         toY * hei + startY + hei / 2);
            return;
        }
        else if (kind == 3 && fromY== toY&& toX<fromX) {
            //2开始拐角
            g.drawLine(fromX * wid + startX,
                       fromY * hei + startY + hei / 2,
                       toX * wid + startX +
                       wid , toY * hei + startY + hei / 2);
            return;
        }
        else if (kind == 3 && fromX==toX&& toY>fromY) {
            //3
            g.
                drawLine(fromX * wid + startX + wid / 2,
                         fromY * hei + startY + hei ,
                         toX * wid + startX +
                         wid / 2,
                         toY * hei + startY);
            return;
        }
        else if (kind == 3 && fromX==toX&& toY<fromY) {
            //4
            g.
                drawLine(fromX * wid + startX + wid / 2,
                         fromY * hei + startY,
                         toX * wid + startX +
                         wid / 2,
                         toY * hei + startY + hei );
            return;
        }
    }


 /**
  * Returns the first pair of same-type tiles that findPath can join as {x1, y1, x2, y2} and stores
  * that route in path, or returns null when no such pair exists. Tiles are collected in row-major
  * order into a list whose unused entries are marked -1, and each tile is compared with every
  * later one, so the cost grows with the square of the tile count.
  */
 final int[] findPairPath() {
        //查找类型相同且可以连通的一对格子
     //初始化
     int[][] tempPanel=new int[game.rows*game.cols][3];
     for (int t=0;t<game.rows*game.cols;t++){
    	 tempPanel[t][0] = -1;    	 
     }
     int index=0;
     for (int y=0;y<game.rows;y++){
         for (int x=0;x<game.cols;x++){
             if (game.board[y][x]!=-1){
                 tempPanel[index][0]=game.board[y][x];
                 tempPanel[index][1]=y;
                 tempPanel[index][2]=x;
                 index+=1;
             }
         }
     }       
      //找到某个和自己相同，并且可达的格子
      for (int t=0;t<tempPanel.length && tempPanel[t][0]!=-1;t++){
         for (int t1=(t+1);t1<tempPanel.length;t1++){
             if (tempPanel[t][0]==tempPanel[t1][0]){
                // The list stores row before column, so the arguments are reordered into
                // findPath's x, y order.
                int[] res=game.findPath(tempPanel[t][2], tempPanel[t][1], tempPanel[t1][2],
                                    tempPanel[t1][1]);
                 if (res!=null){ //有可达性
                     path=res;
                     //目标
                     int[] end=new int[4];
                     end[0]=tempPanel[t][2];
                     end[1]=tempPanel[t][1];
                     end[2]=tempPanel[t1][2];
                     end[3]=tempPanel[t1][1];
                     return end;
                 }
             }
         }
      }      
    	return null;	
    }
}
