/*
 * Handles the dismissal of two different dialogs, chosen by mode, and the mode decides how owner
 * is cast. In mode 0, owner is the ScanButtonListener, and closing the location prompt requests
 * coarse location permission with request code 1. In other modes, owner is a DialogFragment, and
 * the dismissal is forwarded to it only when it has a dialog. A mode that does not match the
 * owner's type ends in a ClassCastException.
 */
package app.ble.scan;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import com.brisara.ydebms001.ScanActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final Object owner;

    public DialogDismissListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface)
    {
        switch (this.mode) {
            case 0:
                ScanActivity me = ((ScanButtonListener) this.owner).activity;
                me.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                break;
            default:
                DialogFragment me2 = (DialogFragment) this.owner;
                Dialog dialog = me2.getDialog();
                if (dialog != null)
                    me2.onDismiss(dialog);
                break;
        }
    }
}
