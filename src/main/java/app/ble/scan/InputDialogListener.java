/*
 * Handles the positive button of a numeric edit dialog, and mode chooses which fragment and item
 * type it works with: 0 is ProtectParamFragment with ByteParam, 1 is MiscParamFragment with
 * SettingItem3, and any other value is OptionListFragment with SettingItem (the second constructor
 * sets it to 2). Each branch checks the text, then checks the bounds, then either encodes a write
 * through ByteValueDecoder using the activity's pendingCount and posts it on the EventBus, or shows
 * a snackbar. host and target are cast according to mode, so a mismatched pair throws
 * ClassCastException.
 */
package app.ble.scan;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.brisara.ydebms001.MainActivity;
import com.brisara.ydebms001.R;

import android.app.AlertDialog;
import org.greenrobot.eventbus.EventBus;
import protocol.ByteValueDecoder;
import com.google.android.material.snackbar.Snackbar;

public final class InputDialogListener
  implements DialogInterface.OnClickListener
{
  public final int mode;
  public final Fragment host;
  public final EditText input;
  /**
   * The bounds are inclusive and are compared against the number as typed, before any scaling.
   */
  public final int min;
  public final int max;
  public final Object target;

  public InputDialogListener(Fragment paramFragment, EditText paramEditText, Object paramObject, int paramInt1, int paramInt2, int paramInt3)
  {
    this.mode = paramInt3;
    this.host = paramFragment;
    this.input = paramEditText;
    this.target = paramObject;
    this.min = paramInt1;
    this.max = paramInt2;
  }

  public InputDialogListener(OptionListFragment paramOptionListFragment, EditText paramEditText, int paramInt1, int paramInt2, SettingItem paramSettingItem)
  {
    this.mode = 2;
    this.host = paramOptionListFragment;
    this.input = paramEditText;
    this.min = paramInt1;
    this.max = paramInt2;
    this.target = paramSettingItem;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    switch (this.mode)
    {
    case 0:
    {
      String str = this.input.getText().toString();
      // Accepts an optional sign, digits and an optional fraction, so "-2" and "12.5" pass while
      // ".5", "1.", "1e3" and empty text fail.
      boolean bool = str.matches("^(\\-|\\+)?\\d+(\\.\\d+)?$");
      float f = bool ? Float.parseFloat(str) : 0.0F;
      ByteParam localByteParam = (ByteParam)this.target;
      int i = localByteParam.divisor;
      // The typed value is multiplied by divisor and truncated toward zero, so with divisor 10
      // "12.5" becomes 125; a divisor of 0 sends the truncated number unchanged.
      int j = i != 0 ? (int)(i * f) : (int)f;
      ProtectParamFragment localProtectParamFragment = (ProtectParamFragment)this.host;
      if (!bool)
      {
        Snackbar.make(localProtectParamFragment.view, localProtectParamFragment.n(R.string.notice_enter_number), Snackbar.LENGTH_SHORT).show();
      }
      else
      {
        int k = this.min;
        int m = this.max;
        // With min 2 and max 4, "4.0" passes and "4.2" is rejected, because the check uses the
        // unscaled value.
        if (!(f < k) && !(f > m))
        {
          int n = localByteParam.secondAddress;
          byte[] arrayOfByte = ByteValueDecoder.encodeWrite(((MainActivity)localProtectParamFragment.i()).pendingCount, n, j);
          EventBus.getDefault().post(ByteValueDecoder.encode(arrayOfByte));
        }
        else
        {
          Snackbar.make(localProtectParamFragment.view, localProtectParamFragment.o(R.string.notice_out_of_range, k, m), Snackbar.LENGTH_SHORT).show();
        }
      }
      return;
    }
    case 1:
    {
      String str = this.input.getText().toString();
      boolean bool = str.matches("^(\\-|\\+)?\\d+(\\.\\d+)?$");
      float f = bool ? Float.parseFloat(str) : 0.0F;
      SettingItem3 localSettingItem3 = (SettingItem3)this.target;
      int i = localSettingItem3.scale;
      int j = i != 0 ? (int)(i * f) : (int)f;
      MiscParamFragment localMiscParamFragment = (MiscParamFragment)this.host;
      if (!bool)
      {
        Snackbar.make(localMiscParamFragment.view, localMiscParamFragment.n(R.string.notice_enter_number), Snackbar.LENGTH_SHORT).show();
      }
      else
      {
        int k = this.min;
        int m = this.max;
        if (!(f < k) && !(f > m))
        {
          // In-range values go through MiscParamFragment.writeValue, which encodes and sends the
          // value the same way branch 0 does inline.
          MiscParamFragment.writeValue(localMiscParamFragment, localSettingItem3.id, j);
        }
        else
        {
          int n = localSettingItem3.id;
          // settings 108 and 109 accept 0 outside the range after confirmation
          if (((n != 108) && (n != 109)) || (f != 0.0F))
          {
            Snackbar.make(localMiscParamFragment.view, localMiscParamFragment.o(R.string.notice_out_of_range, k, m), Snackbar.LENGTH_SHORT).show();
          }
          else
          {
            // The confirmation's positive button is ConfirmClickListener mode 0, which reads the
            // field again and writes the value.
            AlertDialog.Builder localAlertBuilder = new AlertDialog.Builder(localMiscParamFragment.i());
            String str1 = localMiscParamFragment.n(2131755047);
            localAlertBuilder.setTitle(str1);
            localAlertBuilder.setNegativeButton(localMiscParamFragment.n(2131755102), new DismissClickListener(4));
            localAlertBuilder.setPositiveButton(localMiscParamFragment.n(R.string.dialog_ok), new ConfirmClickListener(0, this));
            localAlertBuilder.show();
          }
        }
      }
      return;
    }
    default:
    {
      String str = this.input.getText().toString();
      boolean bool = str.matches("^(\\-|\\+)?\\d+(\\.\\d+)?$");
      OptionListFragment localOptionListFragment = (OptionListFragment)this.host;
      if (!bool)
      {
        Snackbar.make(localOptionListFragment.rootView, localOptionListFragment.n(R.string.notice_enter_integer), Snackbar.LENGTH_SHORT).show();
      }
      else
      {
        int i;
        try
        {
          // This branch takes whole numbers only: text like "3.5" passes the pattern but makes
          // parseInt throw, as do digit strings beyond the int range, and both cases show the same
          // message as a pattern failure.
          i = Integer.parseInt(str);
        }
        catch (NumberFormatException localNumberFormatException)
        {
          Snackbar.make(localOptionListFragment.rootView, localOptionListFragment.n(R.string.notice_enter_integer), Snackbar.LENGTH_SHORT).show();
          return;
        }
        int j = this.max;
        int k = this.min;
        if ((i >= k) && (i <= j))
        {
          // The id and the entered number are sent without scaling.
          int m = ((SettingItem)this.target).id;
          byte[] arrayOfByte = ByteValueDecoder.encodeWrite(((MainActivity)localOptionListFragment.i()).pendingCount, m, i);
          EventBus.getDefault().post(ByteValueDecoder.encode(arrayOfByte));
        }
        else
        {
          Snackbar.make(localOptionListFragment.rootView, localOptionListFragment.o(R.string.notice_out_of_range, k, j), Snackbar.LENGTH_SHORT).show();
        }
      }
      return;
    }
    }
  }
}
