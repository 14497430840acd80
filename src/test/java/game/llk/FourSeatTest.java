/*
 * Seats three clients at a four-seat table, paints the waiting room and checks its pixels. Seats
 * 0, 1 and 2 cover parts of the blue panel they sit around, seat 3 still shows the panel color,
 * and the left seat's long name wraps onto a second line of text.
 */
package game.llk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import framework.GameManager;
import framework.GameScreen;
import framework.Harness;

public class FourSeatTest {
    static final int PANEL = 0x3366ff;

    @Test
    public void waitingRoomPlacesSeatsAroundThePanelAndWrapsSideNames() throws Exception {
        Harness.server(4);
        LinkGameCanvas game = (LinkGameCanvas) Harness.start("alice");
        new Harness.Peer("bob-from-the-left");
        Harness.waitFor(() -> "bob-from-the-left".equals(GameScreen.playerNames[1])); // seats go first-free
        new Harness.Peer("carol");
        Harness.waitFor(() -> "carol".equals(GameScreen.playerNames[2]));
        int[] shot = Harness.paint();
        int x = game.panelX;
        int y = game.panelY;
        // 176 is the screen width, used to index the row-major pixel array.
        assertNotEquals(PANEL, shot[(y + 100) * 176 + x + 64]); // own seat, bottom
        assertNotEquals(PANEL, shot[(y + 64) * 176 + x + 12]); // seat 1, left
        assertNotEquals(PANEL, shot[(y + 13) * 176 + x + 64]); // seat 2, top
        assertEquals(PANEL, shot[(y + 64) * 176 + x + 116]); // seat 3, empty
        int line = GameManager.font.getHeight() + 2;
        // Finds the second line of text below an avatar centred in the 128-pixel panel: a top
        // offset of (128 - avatarHeight)/2, then the avatar, a 2-pixel gap, and one line of font
        // height plus 2.
        int secondLine = y + (128 - GameScreen.avatarHeight) / 2 + GameScreen.avatarHeight + 2 + line;
        boolean text = false;
        for (int row = secondLine; row < secondLine + line; row++) {
            for (int col = x + 4; col < x + 40; col++) {
                // Any black pixel in this band counts as text from the wrapped name.
                text |= shot[row * 176 + col] == 0;
            }
        }
        assertTrue(text);
    }
}
