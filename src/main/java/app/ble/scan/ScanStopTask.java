/*
 * Runnable that ends scanning for the scan activity. Kind 0 delegates to setScanning(false); any
 * other kind stops the LE scan directly.
 */
package app.ble.scan;

import android.bluetooth.BluetoothAdapter;

import com.brisara.ydebms001.ScanActivity;

public final class ScanStopTask implements Runnable {

    public final int kind;
    public final ScanActivity activity;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.setScanning(false);
                return;
            default:
                if (ScanActivity.scanning) {
                    ScanActivity.scanning = false;
                    // The shared scanning flag is cleared first, so a second run finds it false
                    // and does nothing. The options menu is then invalidated so it is rebuilt for
                    // the stopped scan.
                    ScanActivity.leScanner.stopScan(this.activity.scanCallback);
                    this.activity.invalidateOptionsMenu();
                    return;
                }
                return;
        }
    }

    public ScanStopTask(ScanActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }
}
