/*
 * Writes the scan settings checkboxes straight to static flags. Item 0 sets
 * BleService.autoConnect, item 1 sets ScanActivity.scanEnabled, and other items are ignored.
 */
package app.ble.scan;

import android.content.DialogInterface;

import com.brisara.ydebms001.BleService;
import com.brisara.ydebms001.ScanActivity;

public final class ScanSettingsChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (which == 0) {
            BleService.autoConnect = isChecked;
        } else if (which == 1) {
            ScanActivity.scanEnabled = isChecked;
        }
    }
}
