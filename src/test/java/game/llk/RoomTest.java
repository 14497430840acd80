/*
 * Takes one two-seat table through the MIDlet's life, with tests run in name order because each
 * depends on the state the previous one left. The steps are startup layout and joining under the
 * JAD name, the waiting room with only alice seated, bob's join starting the level, and exit.
 * Pixels are compared with the blue panel color to tell drawn tiles and seats from empty panel.
 */
package game.llk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import framework.GameManager;
import framework.GameScreen;
import framework.Harness;

/** A 2-seat table from the start of the MIDlet to its exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoomTest {
    static final int PANEL = 0x3366ff;
    static LinkGameCanvas game;
    static Harness.Peer bob;

    @BeforeClass
    public static void start() throws Exception {
        Harness.server(2);
        game = (LinkGameCanvas) Harness.start("alice");
    }

    static int at(int[] shot, int x, int y) {
        // Row-major index into the pixels from Harness.paint.
        return shot[y * GameManager.screenWidth + x];
    }

    @Test
    public void test1_startLaysOutTheScreenAndJoinsUnderTheJadName() {
        assertEquals(game.getWidth(), GameManager.screenWidth);
        assertEquals(game.getHeight(), GameManager.screenHeight);
        assertNotNull(GameManager.font);
        assertNotNull(LinkGameCanvas.slots);
        assertEquals(-2, GameScreen.clientState);
        // Seat 0 holds the name from the JAD, so the server seated alice first.
        assertEquals("alice", GameScreen.playerNames[0]);
    }

    @Test
    public void test2_waitingRoomDrawsTheJoinedSeatOnlyAndIgnoresTaps() {
        // A tap while waiting is not passed to the game.
        Harness.tap(game.boardX + 6, game.boardY + 6);
        int[] shot = Harness.paint();
        int x = game.panelX + 64;
        // alice's seat at the bottom of the panel is drawn, while the empty seat at the top still
        // shows the panel color.
        assertNotEquals(PANEL, at(shot, x, game.panelY + 128 - 15 - GameScreen.avatarHeight / 2));
        assertEquals(PANEL, at(shot, x, game.panelY + 3 + GameScreen.avatarHeight / 2));
    }

    @Test
    public void test3_lastSeatStartsTheLevel() throws Exception {
        bob = new Harness.Peer("bob");
        String map = bob.expect("24&map=").substring(7);
        Harness.waitFor(() -> GameScreen.clientState == 1);
        // new int[2] is {0, 0}, so a fresh level starts both scores at zero.
        assertArrayEquals(new int[2], LinkGameCanvas.scores);
        int[] shot = Harness.paint();
        Vector rows = GameScreen.split(map, ',');
        for (int row = 0; row < 8; row++) {
            Vector cells = GameScreen.split((String) rows.elementAt(row), ';');
            for (int col = 0; col < 9; col++) {
                int cell = GameScreen.toInt((String) cells.elementAt(col));
                assertEquals(cell, LinkGameCanvas.board[row][col]);
                assertEquals(cell >= 0 ? 1 : 0, LinkGameCanvas.tileMask[row][col]);
                int pixel = at(shot, game.boardX + col * 13 + 6, game.boardY + row * 13 + 6);
                // A tile covers the middle of its 13-pixel cell, and an empty cell shows the
                // panel.
                assertEquals(cell < 0, pixel == PANEL);
            }
        }
        assertEquals(0xff0000, at(shot, game.boardX, game.boardY)); // cursor
        assertEquals(0xffffff, at(shot, game.barX + 13, game.barY + 6)); // empty score bar
        boolean blink = LinkGameCanvas.blinkOn;
        // blinkOn changing value shows the blink timer is running.
        Harness.waitFor(() -> LinkGameCanvas.blinkOn != blink);
    }

    @Test
    public void test4_exitReleasesTheScreenAndClosesTheConnection() throws Exception {
        // Kept before exit because scheduling on a cancelled java.util.Timer throws
        // IllegalStateException, which is how the test detects that release stopped it.
        java.util.Timer timer = LinkGameCanvas.timer;
        Harness.exit();
        assertNull(LinkGameCanvas.board);
        try {
            timer.schedule(new java.util.TimerTask() {
                public void run() {
                }
            }, 0);
            fail("the blink timer still runs after release");
        } catch (IllegalStateException cancelled) {
        }
        // The server sees the closed connection and announces seat 0 with shown=0.
        bob.expect("3&posID=0&id=1&name=alice&shown=0");
    }
}
