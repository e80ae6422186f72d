/*
 * Starts GATT service discovery on the shared connection when one exists and logs whether the
 * request started; with no connection it does nothing.
 */
package app.ble.scan;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import com.brisara.ydebms001.BleService;

public final class ServiceDiscoveryTask implements Runnable {

    @Override
    public final void run() {
        BluetoothGatt gatt = BleService.bluetoothGatt;
        if (gatt != null) {
            boolean discoverServicesSuccess = gatt.discoverServices();
            Log.i("BleService", "Attempting to start service discovery:" + discoverServicesSuccess);
        }
    }
}
