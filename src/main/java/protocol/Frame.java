package protocol;

import java.util.ArrayList;

/**
 * A parsed frame: its function code, the register address (requests and function-6 replies), the
 * register values it carries, and when it was sent or received.
 */
public class Frame {
    public int command;
    public int address;
    public final ArrayList<Integer> values = new ArrayList<>();
    public long timestamp;
}
