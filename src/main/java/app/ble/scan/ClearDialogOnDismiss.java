/*
 * Clears the activity's dialog reference on dismissal, so a later disconnect broadcast finds no
 * open dialog and may build a new one.
 */
package app.ble.scan;

import android.content.DialogInterface;

import com.brisara.ydebms001.MainActivity;

public final class ClearDialogOnDismiss implements DialogInterface.OnDismissListener {

    public final MainActivity activity;

    @Override
    public final void onDismiss(DialogInterface di) {
        this.activity.dialog = null;
    }

    public ClearDialogOnDismiss(MainActivity activity) {
        this.activity = activity;
    }
}
