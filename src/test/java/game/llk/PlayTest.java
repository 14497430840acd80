/*
 * Plays one two-seat match. alice is the MIDlet and bob is a Peer socket client. All tests share
 * one MIDlet and one server, started once in start, so each test loads its own board with level
 * and then plays with keys or taps. Each test checks LinkGameCanvas statics and the 202 and 203
 * lines bob receives. Board cells are 13 pixels square starting at boardX, boardY, and taps aim at
 * a cell's middle by adding 6.
 */
package game.llk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import framework.GameScreen;
import framework.Harness;

/** Alice plays in the MIDlet against bob, a second client of the stand-in server. */
public class PlayTest {
    static LinkGameCanvas game;
    static Harness.Peer bob;

    @BeforeClass
    public static void start() throws Exception {
        Harness.server(2);
        game = (LinkGameCanvas) Harness.start("alice");
        bob = new Harness.Peer("bob");
        // With both seats filled, the server starts the level, which sets clientState to 1.
        Harness.waitFor(() -> GameScreen.clientState == 1);
    }

    /** A fresh level of the given row, col, type triples, with bob's lines so far dropped. */
    static void level(int... cells) {
        Harness.level(cells);
        // Cleared after the level is dispatched, so bob.expect cannot match a report from an
        // earlier test.
        bob.lines.clear();
    }

    static void tapCell(int row, int col) {
        // Example: row 1, column 2 taps boardX+32, boardY+19.
        Harness.tap(game.boardX + col * 13 + 6, game.boardY + row * 13 + 6);
    }

    static void tapSlot(int slot) {
        // The tests treat slots[s][1] and [2] as the slot's x and y, [0] as the item type held (-1
        // when empty) and [5] as 1 where the arrow is. Adding 8 lands inside the slot.
        Harness.tap(LinkGameCanvas.slots[slot][1] + 8, LinkGameCanvas.slots[slot][2] + 8);
    }

    static void keys(int... actions) {
        for (int action : actions) {
            Harness.action(action);
        }
    }

    static boolean queued(int kind) {
        // The tests below show kind 0 queued after a hint, 1 after a shuffle and 5 after a linked
        // pair.
        for (int i = 0; i < LinkGameCanvas.effects.size(); i++) {
            if (((MoveEffect) LinkGameCanvas.effects.elementAt(i)).kind == kind) {
                return true;
            }
        }
        return false;
    }

    static int[] slotTypes() {
        int[] types = new int[6];
        for (int i = 0; i < 6; i++) {
            types[i] = LinkGameCanvas.slots[i][0];
        }
        return types;
    }

    @Test
    public void fireLinksAPairAndReportsItAndAnotherTypePicksAgain() throws Exception {
        level(0, 0, 7, 0, 2, 7, 0, 3, 8, 1, 1, 9, 1, 3, 9, 2, 0, 8);
        // FIRE picks the cursor cell (0,0), two RIGHTs reach column 2, and FIRE links the two
        // type-7 tiles across the empty cell (0,1).
        keys(Canvas.FIRE, Canvas.RIGHT, Canvas.RIGHT, Canvas.FIRE);
        assertEquals(-1, LinkGameCanvas.board[0][0]);
        assertEquals(-1, LinkGameCanvas.board[0][2]);
        assertTrue(queued(5));
        // bob gets a 203 with the new score, LianJi 1, the two cells as row,col pairs in m, and
        // result 0.
        assertEquals("203&posID=0&score=33&LianJi=1&m=0,0;0,2&result=0", bob.expect("203"));
        // RIGHT moves to (0,3), type 8, and FIRE picks it. DOWN moves to (1,3), type 9, and FIRE
        // on a different type makes (1,3) the new pick (selX 3, selY 1). The failed link resets
        // combo to 0, while maxCombo for seat 0 keeps 1.
        keys(Canvas.RIGHT, Canvas.FIRE, Canvas.DOWN, Canvas.FIRE);
        assertEquals(8, LinkGameCanvas.board[0][3]);
        assertEquals(3, LinkGameCanvas.selX);
        assertEquals(1, LinkGameCanvas.selY);
        assertEquals(0, LinkGameCanvas.combo);
        assertEquals(1, LinkGameCanvas.maxCombo[0]);
    }

    @Test
    public void tapsLinkAPairAndATapBesideTheBoardPicksNothing() throws Exception {
        level(0, 0, 7, 0, 1, 7, 3, 3, 8, 3, 4, 8);
        // Points 5 pixels left of the board and 5 pixels above it hit no cell, so nothing is
        // selected.
        Harness.tap(game.boardX - 5, game.boardY + 6);
        Harness.tap(game.boardX + 6, game.boardY - 5);
        assertEquals(-1, LinkGameCanvas.selX);
        tapCell(0, 0);
        tapCell(0, 1);
        assertEquals(-1, LinkGameCanvas.board[0][1]);
        assertEquals("203&posID=0&score=50&LianJi=1&m=0,0;0,1&result=0", bob.expect("203"));
    }

    @Test
    public void keysFillUseAndCloseUpTheBag() throws Exception {
        // Pairs of types 3, 0 and 1, plus one type-10 tile at (7,8). Linking the three pairs in
        // that order fills the bag slots 0..2 with their types.
        level(0, 0, 3, 0, 1, 3, 1, 0, 0, 1, 1, 0, 2, 0, 1, 2, 1, 1, 7, 8, 10);
        keys(Canvas.FIRE, Canvas.RIGHT, Canvas.FIRE, Canvas.DOWN, Canvas.FIRE, Canvas.LEFT,
            Canvas.FIRE, Canvas.DOWN, Canvas.FIRE, Canvas.RIGHT, Canvas.FIRE);
        assertArrayEquals(new int[] {3, 0, 1, -1, -1, -1}, slotTypes());
        // KEY_NUM1 opens the bag, and the moves below leave the arrow on slot 1.
        Harness.key(Canvas.KEY_NUM1);
        keys(Canvas.RIGHT, Canvas.RIGHT, Canvas.RIGHT, Canvas.LEFT);
        assertEquals(1, LinkGameCanvas.slots[1][5]);
        keys(Canvas.FIRE); // hint, here
        assertTrue(queued(0));
        // Using slot 1 (type 0, a hint) empties it, and the later item moves up, giving {3, 1}.
        assertArrayEquals(new int[] {3, 1, -1, -1, -1, -1}, slotTypes());
        keys(Canvas.FIRE); // shuffle, here
        assertTrue(queued(1));
        // With slot 1 now empty, the arrow goes back to slot 0.
        assertEquals(1, LinkGameCanvas.slots[0][5]);
        keys(Canvas.FIRE); // add-a-pair, to bob
        // value carries the item type, which here goes to the other seat.
        assertEquals("202&posID=0&value=3", bob.expect("202"));
        assertEquals(-1, LinkGameCanvas.slots[0][0]);
        // KEY_NUM1 again closes the bag and returns gameState to 0.
        Harness.key(Canvas.KEY_NUM1);
        assertEquals(0, LinkGameCanvas.gameState);
    }

    @Test
    public void tapsMoveTheArrowAndUseTheSelectedItem() throws Exception {
        level(0, 0, 0, 0, 1, 0, 1, 0, 3, 1, 1, 3, 7, 8, 10);
        tapCell(0, 0);
        tapCell(0, 1);
        tapCell(1, 0);
        tapCell(1, 1);
        Harness.key(Canvas.KEY_NUM1);
        // Tapping a slot without the arrow moves the arrow there; tapping the slot that has the
        // arrow uses its item.
        tapSlot(1);
        assertEquals(0, LinkGameCanvas.slots[0][5]);
        assertEquals(1, LinkGameCanvas.slots[1][5]);
        tapSlot(1); // add-a-pair, to bob
        assertEquals("202&posID=0&value=3", bob.expect("202"));
        assertEquals(1, LinkGameCanvas.slots[0][5]);
        tapSlot(0); // hint, here
        assertTrue(queued(0));
        assertEquals(-1, LinkGameCanvas.slots[0][0]);
    }

    @Test
    public void itemsFromOthersAddAPairAndMakeTheBoardWait() throws Exception {
        level(0, 0, 7, 0, 1, 7, 3, 3, 8, 3, 4, 8);
        tapCell(0, 0);
        tapCell(0, 1);
        bob.expect("203&posID=0&score=50");
        // An incoming 202 with value 3 fills the two cells just emptied, (0,0) and (0,1), with one
        // new matching type of 5 or more.
        bob.send("202&posID=1&value=3");
        Harness.waitFor(() -> LinkGameCanvas.board[0][0] >= 5);
        assertEquals(LinkGameCanvas.board[0][0], LinkGameCanvas.board[0][1]);
        // Receiving that item makes alice send a 203 with no m field.
        assertEquals("203&posID=0&score=0&LianJi=1&result=0", bob.expect("203"));
        // value 4 puts the board into a wait: waitImage is set, and during the wait DOWN, FIRE and
        // a tap change neither the cursor nor the selection.
        bob.send("202&posID=1&value=4");
        Harness.waitFor(() -> game.waitImage != null);
        keys(Canvas.DOWN, Canvas.FIRE);
        tapCell(3, 3);
        assertEquals(0, LinkGameCanvas.cursorY);
        assertEquals(-1, LinkGameCanvas.selX);
        // Paints on each check until animLock drops to 0 or below; after that, input moves the
        // cursor again.
        Harness.waitFor(() -> Harness.paint() != null && LinkGameCanvas.animLock <= 0);
        assertNull(game.waitImage);
        keys(Canvas.DOWN);
        assertEquals(3, LinkGameCanvas.cursorY);
    }

    @Test
    public void scoresOfOthersShowOnTheBarInTurn() throws Exception {
        level(0, 0, 7, 0, 1, 7, 3, 3, 8, 3, 4, 8);
        tapCell(0, 0);
        tapCell(0, 1);
        // bob's 203 sets the score and maximum combo for seat 1 from score and LianJi.
        bob.send("203&posID=1&score=40&LianJi=2");
        Harness.waitFor(() -> LinkGameCanvas.scores[1] == 40);
        assertEquals(2, LinkGameCanvas.maxCombo[1]);
        // A shorter interval makes the bar switch between players quickly. The pixel 13 to the
        // right of barX, just below two fifths of barHeight, is red while seat 1 is active and
        // green while seat 0 is.
        GameScreen.updateInterval = 300;
        int at = (game.barY + LinkGameCanvas.barHeight * 2 / 5 + 1) * 176 + game.barX + 13;
        Harness.waitFor(() -> LinkGameCanvas.activePlayer == 1);
        assertEquals(0xff0000, Harness.paint()[at]);
        Harness.waitFor(() -> LinkGameCanvas.activePlayer == 0);
        assertEquals(0x00ff00, Harness.paint()[at]);
    }

    @Test
    public void aBoardWithoutPairsIsShuffledKeepingItsTypes() throws Exception {
        // All 72 cells are filled in a checkerboard of types 5 and 6, so no two equal tiles touch
        // and the board is full. The test waits for a tick to change the board.
        int[] cells = new int[8 * 9 * 3];
        for (int i = 0; i < 72; i++) {
            cells[3 * i] = i / 9;
            cells[3 * i + 1] = i % 9;
            // (row + col) % 2 picks 5 or 6. Example: i = 10 is row 1, column 1, which gives 5.
            cells[3 * i + 2] = 5 + (i / 9 + i % 9) % 2;
        }
        level(cells);
        GameScreen.updateInterval = 50;
        Harness.waitFor(() -> {
            for (int i = 0; i < 72; i++) {
                if (LinkGameCanvas.board[i / 9][i % 9] != cells[3 * i + 2]) {
                    return true;
                }
            }
            return false;
        });
        int fives = 0;
        for (int i = 0; i < 72; i++) {
            fives += LinkGameCanvas.board[i / 9][i % 9] == 5 ? 1 : 0;
            assertTrue(LinkGameCanvas.board[i / 9][i % 9] >= 5);
        }
        // The shuffle keeps the count of each type: 36 fives out of 72 cells.
        assertEquals(36, fives);
    }

    @Test
    public void aLostMatchEndsAndTheNextKeyJoinsTheNextGame() throws Exception {
        level(0, 0, 7, 0, 1, 7, 3, 3, 8, 3, 4, 8);
        // Moves the cursor off row 0, so the later cursorY of 0 shows the next level started
        // fresh.
        keys(Canvas.DOWN);
        assertEquals(3, LinkGameCanvas.cursorY);
        bob.send("203&posID=1&score=100&LianJi=3");
        // The server echoes bob's 203 with result=1 added, and alice's game then reaches gameState
        // 3.
        bob.expect("203&posID=1&score=100&LianJi=3&result=1");
        Harness.waitFor(() -> LinkGameCanvas.gameState == 3);
        GameScreen.updateInterval = 50;
        int ticks = LinkGameCanvas.tickCounter;
        Thread.sleep(300);
        // At a 50 ms interval, no tick during 300 ms shows that ticks stop once the game has
        // ended.
        assertEquals(ticks, LinkGameCanvas.tickCounter);
        int[] shot = Harness.paint();
        boolean red = false;
        // Looks for red from 64 rows below boardY to the end of the screen.
        for (int i = (game.boardY + 64) * 176; i < shot.length; i++) {
            red |= shot[i] == 0xff0000;
        }
        assertTrue(red); // 你输了！
        // A key now goes through afterInput, which sees -4 and calls join, so clientState is -2
        // immediately.
        Harness.key(Canvas.KEY_NUM5);
        assertEquals(-2, GameScreen.clientState);
        Harness.waitFor(() -> GameScreen.joinedCount == 1);
        // bob sends 1 again to take a seat for the next game. The new level starts with alice
        // still in seat 0 and the cursor back on row 0.
        bob.send("1&name=bob");
        Harness.waitFor(() -> GameScreen.clientState == 1 && LinkGameCanvas.gameState == 0);
        assertEquals(0, GameScreen.myPosition);
        assertEquals(0, LinkGameCanvas.cursorY);
    }

    @Test
    public void findPathJoinsByUpToTwoCornersInsideTheBoard() {
        level(0, 0, 7, 0, 1, 7, 0, 3, 8, 0, 6, 8, 0, 8, 9, 2, 7, 9, 7, 4, 12, 7, 6, 12, 7, 5, 13,
            7, 8, 14, 6, 8, 15, 7, 7, 15, 5, 5, 14);
        int[] none = {-1, -1, -1, -1};
        Harness.ui(() -> {
            // findPath takes the column first, then the row. Columns 0 and 1 of row 0 are
            // neighbours and join with no corner, which it marks with four -1.
            assertArrayEquals(none, game.findPath(0, 0, 1, 0));
            // The same cell gives null.
            assertNull(game.findPath(0, 0, 0, 0));
            assertArrayEquals(none, game.findPath(3, 0, 6, 0));
            // The tiles at row 0, column 8 and row 2, column 7 join through one corner, at column
            // 7, row 0.
            assertArrayEquals(new int[] {7, 0, -1, -1}, game.findPath(8, 0, 7, 2));
            // Column 5 of row 7 blocks the direct route, so the path turns at (4,1) and (6,1).
            assertArrayEquals(new int[] {4, 1, 6, 1}, game.findPath(4, 7, 6, 7));
            // No path with two corners or fewer that stays inside the 8 by 9 board joins these two
            // tiles, so the result is null.
            assertNull(game.findPath(8, 7, 5, 5));
        });
    }

    @Test
    public void cursorWrapsAndSkipsEmptyRowsAndColumns() {
        level(0, 0, 7, 0, 2, 7, 2, 0, 8, 2, 2, 8);
        // Triples of a game action followed by the cursorX and cursorY it must lead to.
        int[] steps = {Canvas.UP, 0, 2, Canvas.RIGHT, 2, 2, Canvas.RIGHT, 8, 2, Canvas.RIGHT, 0, 2,
            Canvas.LEFT, 2, 2, Canvas.DOWN, 2, 7, Canvas.DOWN, 2, 0};
        for (int i = 0; i < steps.length; i += 3) {
            keys(steps[i]);
            assertEquals(steps[i + 1], LinkGameCanvas.cursorX);
            assertEquals(steps[i + 2], LinkGameCanvas.cursorY);
        }
    }
}
