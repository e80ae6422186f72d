/*
 * A dismiss listener whose callback does nothing, so dismissing changes no state.
 */
package app.ble.scan;

import android.content.DialogInterface;

public final class NoopDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
    }
}
