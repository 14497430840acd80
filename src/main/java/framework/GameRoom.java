/*
 * Holds only the seat count, which dispatch writes for command 2.
 */
package framework;

/**
 * 房间信息，由服务器的房间消息(2)设置
 */
public class GameRoom {
    public static int playerCount = 2; //座位数，2或4
}
