/*
 * Supplies the cell list rows for CellFragment. Each row shows a CellData name, its value as a
 * three-decimal reading with a V suffix, its sign as text, and its rawValue with the same scaling.
 * highValue and lowValue are set from outside and choose the color of the value. getFirst and
 * getSecond give the fragment access to the list, returning null when it is empty.
 */
package app.ble.scan;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisara.ydebms001.MainActivity;

import util.ListUtil;

import java.util.ArrayList;

public final class CellAdapter extends BaseAdapter
{
  public final CellFragment fragment;
  public final ArrayList items = new ArrayList();
  /**
   * Both start at -1, which skips the color branch until they are set; a recycled row then keeps
   * whatever color it had before.
   */
  public int highValue = -1;
  public int lowValue = -1;

  public CellAdapter(CellFragment paramCellFragment)
  {
    this.fragment = paramCellFragment;
  }

  @Override
  public final int getCount()
  {
    return this.items.size();
  }

  @Override
  public final Object getItem(int paramInt)
  {
    return this.items.get(paramInt);
  }

  @Override
  public final long getItemId(int paramInt)
  {
    return paramInt;
  }

  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    if (paramView == null)
      paramView = LayoutInflater.from(paramViewGroup.getContext()).inflate(2131427382, null);
    TextView localTextView1 = (TextView)paramView.findViewById(2131231062);
    Object[] arrayOfObject1 = new Object[1];
    localTextView1.setText(((CellData)this.items.get(paramInt)).name);
    TextView localTextView2 = (TextView)paramView.findViewById(2131231265);
    // The int is cut to a signed 16-bit short, so 40000 becomes -25536; the highlight checks
    // compare this short, not the stored int.
    short s = Integer.valueOf(((CellData)this.items.get(paramInt)).value).shortValue();
    // values are stored scaled by 1000
    float f = 1000;
    // The precision is one less than the digit count of 1000, giving "%.3f"; a value of 3312
    // prints as 3.312 and then as 3.312V.
    String str1 = "%." + (Integer.toString(1000).length() - 1) + "f";
    arrayOfObject1[0] = Float.valueOf(s * 1.0F / f);
    String str2 = String.format(str1, arrayOfObject1);
    // highest value in red, lowest in blue, others in black
    if ((this.highValue > 0) && (this.lowValue >= 0))
    {
      if (s == this.highValue)
        localTextView2.setTextColor(Color.RED);
      else if ((s == this.lowValue) && (this.lowValue > 0))
        localTextView2.setTextColor(Color.BLUE);
      else
        localTextView2.setTextColor(Color.BLACK);
    }
    if (s == 0)
      localTextView2.setText(this.fragment.n(2131755566));
    else
      localTextView2.setText(str2.concat("V"));
    TextView localTextView3 = (TextView)paramView.findViewById(2131230809);
    // A negative sign, which is the initial -1 set by CellFragment, shows a dash; positive and
    // zero signs each show their own text.
    if (((CellData)this.items.get(paramInt)).sign < 0)
      localTextView3.setText("-");
    else
      localTextView3.setText(this.fragment.n(((CellData)this.items.get(paramInt)).sign > 0 ? 2131755052 : 2131755051));
    TextView localTextView4 = (TextView)paramView.findViewById(2131230832);
    Object[] arrayOfObject2 = new Object[1];
    // rawValue goes through the same short cast and divide-by-1000 format, but it gets no unit
    // suffix and no special case for zero.
    float f1 = Integer.valueOf(((CellData)this.items.get(paramInt)).rawValue).shortValue() * 1.0F;
    String str3 = "%." + (Integer.toString(1000).length() - 1) + "f";
    arrayOfObject2[0] = Float.valueOf(f1 / f);
    String str4 = String.format(str3, arrayOfObject2);
    localTextView4.setText(str4);
    return paramView;
  }

  public final CellData getFirst()
  {
    if (this.items.size() > 0)
      return (CellData)this.items.get(0);
    return null;
  }

  public final CellData getSecond()
  {
    // The guard makes an empty list return null instead of calling ListUtil.getFromEnd.
    if (this.items.size() > 0)
      return (CellData)ListUtil.getFromEnd(this.items, 1);
    return null;
  }
}
