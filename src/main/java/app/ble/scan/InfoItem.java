/*
 * Row model for one status flag: label, numeric code, two detail texts that InfoListAdapter picks
 * between by state, and a state starting at 0.
 */
package app.ble.scan;

public final class InfoItem {
    public final int code;
    public final String label;
    public final String detailOn;
    public final String detailOff;
    public int state;

    public InfoItem(String label, int num, String detailOn, String detailOff) {
        this.state = 0;
        this.code = num;
        this.label = label;
        this.detailOn = detailOn;
        this.detailOff = detailOff;
    }
}
