/*
 * Handles binding to the Bluetooth service. When the service binds, its binder yields the service,
 * which is stored in a static field shared by the whole app. The Bluetooth manager and adapter are
 * then looked up. If both are found, the activity's connection and retry state is reset and
 * connectDevice starts; if either lookup fails, the activity closes. When the service disconnects,
 * the same static service is cleared and any scheduled retry is cancelled.
 */
package app.ble.scan;

import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.brisara.ydebms001.BleService;
import com.brisara.ydebms001.MainActivity;

import java.util.concurrent.ArrayBlockingQueue;

public final class BleServiceConnection implements ServiceConnection {

    public final MainActivity activity;

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Cancels any scheduled retry so it cannot fire while the static service is null.
        this.activity.uiHandler.removeCallbacks(this.activity.retryRunnable);
        this.activity.connected = false;
        MainActivity.bleService = null;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.i("MainActivity", "onServiceConnected");
        MainActivity.bleService = ((BleServiceBinder) iBinder).service;
        // The manager is looked up only when the static field is still null, so a later bind
        // reuses the one already stored.
        if (BleService.bluetoothManager == null && (BleService.bluetoothManager = (BluetoothManager) MainActivity.bleService.getSystemService(Context.BLUETOOTH_SERVICE)) == null) {
            Log.e("BleService", "Unable to initialize BluetoothManager.");
        } else if ((BleService.bluetoothAdapter = BleService.bluetoothManager.getAdapter()) != null) {
            BleService.receivedData = null;
            this.activity.connected = false;
            this.activity.uiHandler.removeCallbacks(this.activity.retryRunnable);
            this.activity.retryCount = 0;
            this.activity.retryPending = false;
            this.activity.connectDevice();

            // This return skips the failure logging and finish below; both failure branches fall
            // through to them.
            return;
        } else {
            Log.e("BleService", "Unable to obtain a BluetoothAdapter.");
        }
        Log.e("MainActivity", "Unable to initialize Bluetooth");
        this.activity.finish();
    }

    public BleServiceConnection(MainActivity activity) {
        this.activity = activity;
    }
}
