/*
 * Row model for one parameter: fixed id, title, unit and display divisor, plus a mutable value
 * that starts at 0.
 */
package app.ble.scan;

public final class ParamItem {
    public final int id;
    public final String title;
    public final int divisor;
    public final String unit;
    public int value;

    public ParamItem(int id, String title, String unit, int divisor) {
        this.value = 0;
        this.id = id;
        this.title = title;
        this.divisor = divisor;
        this.unit = unit;
    }
}
