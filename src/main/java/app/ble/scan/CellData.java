/*
 * Plain mutable record for one cell row, filled by CellFragment and read by CellAdapter.
 */
package app.ble.scan;

public final class CellData
{
  public int endAddress;
  public String name;
  public int rawValue;
  public int sign;
  public int startAddress;
  public int value;
}
