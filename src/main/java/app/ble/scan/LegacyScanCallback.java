/*
 * LeScanCallback that moves each scan hit to the UI thread as a mode-0 UiTaskRunnable. That task
 * adds the device to the activity's list unless its address is already there. RSSI and the scan
 * record are not used.
 */
package app.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.brisara.ydebms001.ScanActivity;

public final class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {
    public final ScanActivity activity;

    public LegacyScanCallback(ScanActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        UiTaskRunnable task = new UiTaskRunnable(this, device);
        activity.runOnUiThread(task);
    }
}
