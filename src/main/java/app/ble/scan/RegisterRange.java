/*
 * A block of four consecutive register addresses beginning at start. values holds the readings in
 * address order and starts out empty.
 */
package app.ble.scan;

import java.util.ArrayList;

public final class RegisterRange {
    public final ArrayList<Integer> values = new ArrayList<>();
    public final int start;
    public final int count;

    public RegisterRange(int start) {
        this.start = start;
        this.count = 4;
    }
}
