/*
 * Holds one editable setting row; the constructor takes unit before scale, and a scale of 0 means
 * values are shown and written unscaled.
 */
package app.ble.scan;

public final class SettingItem3
{
  public final int id;
  public final String name;
  public final int scale;
  public final String unit;
  public int value = 0;

  public SettingItem3(int paramInt1, String paramString1, String paramString2, int paramInt2)
  {
    this.id = paramInt1;
    this.name = paramString1;
    this.scale = paramInt2;
    this.unit = paramString2;
  }
}
