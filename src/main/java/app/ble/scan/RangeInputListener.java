/*
 * Applies a float-bounded edit to a ParamItem: it parses the field, scales the number by divisor,
 * and then either sends the write or shows a range message on the owner's rootView.
 */
package app.ble.scan;

import android.content.DialogInterface;
import android.widget.EditText;

import com.brisara.ydebms001.MainActivity;
import com.brisara.ydebms001.R;

import org.greenrobot.eventbus.EventBus;
import protocol.ByteValueDecoder;
import com.google.android.material.snackbar.Snackbar;

public final class RangeInputListener
  implements DialogInterface.OnClickListener
{
  public final ParamListFragment owner;
  public final EditText input;
  public final ParamItem item;
  public final float min;
  public final float max;

  public RangeInputListener(ParamListFragment paramParamListFragment, EditText paramEditText, ParamItem paramParamItem, float paramFloat1, float paramFloat2)
  {
    this.owner = paramParamListFragment;
    this.input = paramEditText;
    this.item = paramParamItem;
    this.min = paramFloat1;
    this.max = paramFloat2;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Text that is not a plain number shows the notice and sends nothing.
    String str = this.input.getText().toString();
    if (!str.matches("^(\\-|\\+)?\\d+(\\.\\d+)?$"))
    {
      Snackbar.make(this.owner.rootView, this.owner.n(R.string.notice_enter_number), Snackbar.LENGTH_SHORT).show();
      return;
    }
    float f = Float.parseFloat(str);
    ParamItem localParamItem = this.item;
    int i = localParamItem.divisor;
    // The number is truncated toward zero after scaling, so divisor 100 turns "3.2" into 320;
    // divisor 0 sends the truncated number.
    int j = i != 0 ? (int)(i * f) : (int)f;
    float f1 = this.min;
    ParamListFragment localParamListFragment = this.owner;
    float f2 = this.max;
    // The bounds are inclusive floats applied to the unscaled entry, so min 0.5 allows 0.5 but not
    // 0.49.
    if (!(f < f1) && !(f > f2))
    {
      int k = localParamItem.id;
      byte[] arrayOfByte = ByteValueDecoder.encodeWrite(((MainActivity)localParamListFragment.i()).pendingCount, k, j);
      EventBus.getDefault().post(ByteValueDecoder.encode(arrayOfByte));
    }
    else
    {
      Snackbar.make(localParamListFragment.rootView, localParamListFragment.o(R.string.notice_out_of_range, f1, f2), Snackbar.LENGTH_SHORT).show();
    }
  }
}
