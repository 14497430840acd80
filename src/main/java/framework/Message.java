/*
 * Parses one server line into a command number and a table of string values. GameManager builds
 * one Message for each line it receives and passes it on.
 */
package framework;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 服务器发来的一行：command&key=value&key=value
 */
public class Message {
    private int command;
    private Hashtable values = new Hashtable();

    public Message(String line) {
        Vector parts = GameScreen.split(line, '&');
        // A missing or non-numeric command becomes 0, as it does for an empty line.
        command = GameScreen.toInt( (String) parts.elementAt(0));
        for (int i = 1; i < parts.size(); i++) {
            String part = (String) parts.elementAt(i);
            // Only the first '=' splits the piece, so a value may contain '='. split > 0 also
            // drops pieces that start with '=', such as "=5". If a key repeats, the last value
            // wins.
            int split = part.indexOf('=');
            // A piece without '=' carries no value and is left out.
            if (split > 0) {
                values.put(part.substring(0, split), part.substring(split + 1));
            }
        }
    }

    public int getCommand() {
        return command;
    }

    /** 没有该键时为null */
    public String getString(String key) {
        return (String) values.get(key);
    }

    public int getInt(String key) {
        return GameScreen.toInt(getString(key));
    }
}
