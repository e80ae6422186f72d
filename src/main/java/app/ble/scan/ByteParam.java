/*
 * One protection parameter row: two registers read into firstValue and secondValue, shown with
 * the unit after dividing by divisor. An edit writes the second register.
 */
package app.ble.scan;

public final class ByteParam
{
  public final int firstAddress;
  public final int secondAddress;
  public final String title;
  public final String unit;
  public final int divisor;
  public int firstValue = 0;
  public int secondValue = 0;

  public ByteParam(int firstAddress, int secondAddress, String title, String unit, int divisor)
  {
    this.firstAddress = firstAddress;
    this.secondAddress = secondAddress;
    this.title = title;
    this.unit = unit;
    this.divisor = divisor;
  }
}
