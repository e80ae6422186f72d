/*
 * Checks and sends a value typed or picked in a dialog. Mode 0 writes a whole number for a
 * SettingsFragment setting, and mode 1 writes a cell value scaled by 1000 for a CellFragment.
 * Other modes forward the chosen list index through MiscParamFragment.writeValue. Invalid input
 * shows a snackbar on the owning fragment's view and sends nothing.
 */
package app.ble.scan;

import android.content.DialogInterface;
import android.widget.EditText;

import com.brisara.ydebms001.MainActivity;
import com.brisara.ydebms001.R;

import protocol.ByteValueDecoder;
import org.greenrobot.eventbus.EventBus;
import com.google.android.material.snackbar.Snackbar;

public final class InputClickListener implements DialogInterface.OnClickListener
{
    public final androidx.fragment.app.Fragment owner;
    public final Object inputView;
    public final Object item;
    public final int mode;

    public InputClickListener(androidx.fragment.app.Fragment _owner, Object _inputView, Object _item, int ord)
    {
        mode = ord;
        owner = _owner;
        inputView = _inputView;
        item = _item;
    }


    public final void onClick(DialogInterface dialog, int which)
    {
        switch(mode)
        {
        case 0:
        {
            String value = ((EditText)inputView).getText().toString();
            // Accepts an optional sign, digits and an optional fraction: "-12.5" passes, while
            // ".5", "1e3" and an empty string fail.
            if(!value.matches("^(\\-|\\+)?\\d+(\\.\\d+)?$"))
            {
                Snackbar snackbarHelper = Snackbar.make(((SettingsFragment)owner).rootView, ((SettingsFragment)owner).getString(R.string.cell_range), Snackbar.LENGTH_SHORT);
                snackbarHelper.show();
                break;
            }
            // parsed only after validation so that empty or non-numeric input shows the error instead of crashing
            float newVol = Float.parseFloat(value);
            // The cast truncates toward zero, so 12.9 writes 12 and -12.9 writes -12.
            int newVolValue = (int)newVol;
            // The range check uses the typed float, so 32767.5 is rejected even though it would
            // truncate to 32767.
            if(newVol < -32767F || newVol > 32767F)
            {
                Snackbar snackbarHelper = Snackbar.make(((SettingsFragment)owner).rootView, ((SettingsFragment)owner).getString(R.string.cell_data_range, new Object[] {
                    Integer.valueOf(-32767), Integer.valueOf(32767)
                }), -1);
                snackbarHelper.show();
                break;
            }
            int command = ((SettingItem2)item).code;
            byte byteStream[] = ByteValueDecoder.encodeWrite(((MainActivity)((SettingsFragment)owner).i()).pendingCount, command, newVolValue);
            EventBus.getDefault().post(ByteValueDecoder.encode(byteStream));
            break;
        }

        case 1:
        {
            String value = ((EditText)inputView).getText().toString();
            CellData cellData = (CellData)item;
            if(!value.matches("^(\\-|\\+)?\\d+(\\.\\d+)?$"))
            {
                Snackbar snackbarHelper = Snackbar.make(((CellFragment)owner).mRootView, ((CellFragment)owner).getString(R.string.cell_range), Snackbar.LENGTH_SHORT);
                snackbarHelper.show();
                break;
            }
            float newVol = Float.parseFloat(value);
            // Scales to thousandths before truncating: 3.25 writes 3250, and 3.2509 also writes
            // 3250.
            int newVolValue = (int)(newVol * 1000F);
            // The bounds apply to the scaled value that is written: 32 passes as 32000, and 40
            // is refused.
            if(newVolValue < -32768 || newVolValue > 32768)
            {
                Snackbar snackbarHelper = Snackbar.make(((CellFragment)owner).mRootView, ((CellFragment)owner).getString(R.string.cell_data_range, new Object[] {
                    Integer.valueOf(-32768), Integer.valueOf(32768)
                }), -1);
                snackbarHelper.show();
                break;
            }
            // The write goes to the cell's endAddress rather than to a command code.
            int address = cellData.endAddress;
            byte byteStream[] = ByteValueDecoder.encodeWrite(((MainActivity)((CellFragment)owner).i()).pendingCount, address, newVolValue);
            EventBus.getDefault().post(ByteValueDecoder.encode(byteStream));
            break;
        }

        default:
        {
            CharSequence choice = ((CharSequence[])inputView)[which];
            int command = ((SettingItem3)item).id;
            // In this mode inputView holds the dialog's item labels, and which, the tapped index,
            // is sent together with the item's id.
            MiscParamFragment.writeValue((MiscParamFragment)owner, command, which);
            dialog.dismiss();
            break;
        }
        }
    }
}
