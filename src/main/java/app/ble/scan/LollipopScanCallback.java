/*
 * ScanCallback that adds each newly seen device straight to the activity's device list and
 * refreshes it. When ScanActivity.scanEnabled is set (the scan-BLE-only setting), only devices
 * that are LE type and whose name begins with "YDE-" are accepted. Otherwise every new device is
 * accepted. Duplicates are rejected by address before the filter runs.
 */
package app.ble.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.brisara.ydebms001.ScanActivity;

public final class LollipopScanCallback extends ScanCallback {
    public final ScanActivity activity;

    public LollipopScanCallback(ScanActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        ScanActivity me = activity;
        DeviceListAdapter adapter = me.deviceAdapter;
        if (!adapter.containsDevice(result.getDevice()))
        {
            if (ScanActivity.scanEnabled) {
                // The null check must come first, or startsWith would throw for unnamed devices.
                // The type must equal DEVICE_TYPE_LE exactly, so dual-mode devices are left out.
                if (result.getDevice().getName() != null && result.getDevice().getType() == BluetoothDevice.DEVICE_TYPE_LE && result.getDevice().getName().startsWith("YDE-")) {
                    DeviceListAdapter adapter2 = me.deviceAdapter;
                    BluetoothDevice device = result.getDevice();
                    adapter2.devices.add(device);
                    me.deviceAdapter.notifyDataSetChanged();
                }
            } else {
                DeviceListAdapter adapter2 = me.deviceAdapter;
                BluetoothDevice device = result.getDevice();
                adapter2.devices.add(device);
                me.deviceAdapter.notifyDataSetChanged();
            }
        }
    }
}
