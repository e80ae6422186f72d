/*
 * One switch row: register id, title, the two values it may be set to (low, high) and the value
 * last read.
 */
package app.ble.scan;

public final class MenuParam
{
  public final int id;
  public final String title;
  public final int low;
  public final int high;
  public int value = 0;

  public MenuParam(int id, String title, int low, int high)
  {
    this.id = id;
    this.title = title;
    this.low = low;
    this.high = high;
  }
}
