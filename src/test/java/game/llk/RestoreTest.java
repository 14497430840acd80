/*
 * Checks that a client reconnecting under a name the server remembers gets back the same seat,
 * board and scores. alice first plays from a Peer socket: she links (0,0) and (0,1), both scores
 * are reported, and she disconnects. The MIDlet then starts as alice and must get seat 0, scores
 * {10, 20}, the first map with those two cells empty, and tileMask 1 wherever that map had a tile.
 */
package game.llk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import framework.GameScreen;
import framework.Harness;

public class RestoreTest {
    @Test
    public void aPlayerWhoStartsAgainGetsItsSeatBoardAndScoresBack() throws Exception {
        Harness.server(2);
        Harness.Peer first = new Harness.Peer("alice");
        first.expect("2&"); // seated first, in seat 0
        Harness.Peer bob = new Harness.Peer("bob");
        // substring(7) removes "24&map=" and keeps the map text.
        String map = bob.expect("24&map=").substring(7);
        first.send("203&posID=0&score=10&LianJi=1&m=0,0;0,1");
        bob.expect("203&posID=0");
        bob.send("203&posID=1&score=20&LianJi=0");
        first.expect("203&posID=1");
        first.close();
        // Waiting for this line makes sure the server has handled the disconnect before the MIDlet
        // joins.
        bob.expect("3&posID=0&id=1&name=alice&shown=0");
        Harness.start("alice");
        Harness.waitFor(() -> GameScreen.clientState == 1);
        assertEquals(0, GameScreen.myPosition);
        assertArrayEquals(new int[] {10, 20}, LinkGameCanvas.scores);
        Vector rows = GameScreen.split(map, ',');
        for (int row = 0; row < 8; row++) {
            Vector cells = GameScreen.split((String) rows.elementAt(row), ';');
            for (int col = 0; col < 9; col++) {
                int cell = GameScreen.toInt((String) cells.elementAt(col));
                assertEquals(row == 0 && col < 2 ? -1 : cell, LinkGameCanvas.board[row][col]);
                assertEquals(cell >= 0 ? 1 : 0, LinkGameCanvas.tileMask[row][col]);
            }
        }
    }
}
