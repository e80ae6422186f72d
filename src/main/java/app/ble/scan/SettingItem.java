/*
 * Row model for one setting, shaped like ParamItem: fixed id, title, unit and divisor, and a
 * mutable value starting at 0.
 */
package app.ble.scan;

public final class SettingItem {
    public final int id;
    public final String title;
    public final int divisor;
    public final String unit;
    public int value;

    public SettingItem(int id, String title, String unit, int divisor) {
        this.value = 0;
        this.id = id;
        this.title = title;
        this.divisor = divisor;
        this.unit = unit;
    }
}
