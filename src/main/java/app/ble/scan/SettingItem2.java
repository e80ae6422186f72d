/*
 * Describes one SettingsFragment row: the code written to the device, its label and unit, a
 * changeable current value, a signed flag, and optional option labels indexed by that value.
 */
package app.ble.scan;

public final class SettingItem2
{
    public final int code;
    public final String label;
    public int selectedIndex;
    public final int signed;
    public final String unit;
    public final String options[];

    public SettingItem2(int _code, String _label, String _unit, int _signed, String _options[])
    {
        selectedIndex = 0;
        code = _code;
        label = _label;
        signed = _signed;
        unit = _unit;
        options = _options;
    }
}
