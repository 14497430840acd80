/*
 * Checks Message parsing and the split and toInt helpers on edge cases. An empty value stays ""
 * but reads as 0, pieces without a key or without '=' are dropped, a missing key gives null and 0,
 * and an empty line gives command 0.
 */
package framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class MessageTest {
    @Test
    public void messagesSplitAndNumbersTakeEmptyAndOddInput() {
        Message msg = new Message("203&posID=1&score=&novalue&=5&m=1,2;3,4");
        assertEquals(203, msg.getCommand());
        assertEquals(1, msg.getInt("posID"));
        assertEquals("", msg.getString("score"));
        assertEquals(0, msg.getInt("score"));
        assertNull(msg.getString("novalue"));
        assertNull(msg.getString("missing"));
        assertEquals(0, msg.getInt("missing"));
        assertEquals("1,2;3,4", msg.getString("m"));
        assertEquals(0, new Message("").getCommand());
        assertEquals(Arrays.asList("", "a", "", ""), GameScreen.split(";a;;", ';'));
        assertEquals(Arrays.asList(""), GameScreen.split("", ';'));
        assertEquals(-3, GameScreen.toInt(" -3 "));
        assertEquals(0, GameScreen.toInt("1x"));
        assertEquals(0, GameScreen.toInt(null));
    }
}
