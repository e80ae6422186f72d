/*
 * Handles the two buttons of the reconnect dialog shown on disconnect. Kind 0 starts a fresh retry
 * cycle; any other kind gives up on reconnecting and tells the user.
 */
package app.ble.scan;

import android.content.DialogInterface;

import com.brisara.ydebms001.MainActivity;
import com.brisara.ydebms001.R;

import com.google.android.material.snackbar.Snackbar;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final MainActivity activity;

    @Override
    public final void onClick(DialogInterface di, int i) {
        switch (this.kind) {
            case 0:
                // Pending is set before retryConnect, so a disconnect broadcast during the attempt
                // goes straight back to retryConnect instead of raising this dialog again.
                activity.retryPending = true;
                activity.retryCount = 0;
                activity.retryConnect();
                break;
            default:
                activity.retryPending = false;
                activity.retryCount = 0;
                Snackbar.make(activity.rootView, activity.getString(R.string.message_reconnect_cancelled), Snackbar.LENGTH_SHORT).show();
                break;
        }
    }

    public DialogChoiceListener(MainActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }
}
