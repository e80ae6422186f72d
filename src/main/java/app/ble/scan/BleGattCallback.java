/*
 * Receives GATT events for BleService's connection and turns them into broadcasts and notification
 * text. When the device connects, service discovery is scheduled 600 ms later on the service's
 * mainHandler. When discovery succeeds, the callback looks for one fixed service UUID. In it, the
 * characteristic that supports write-without-response is stored in BleService.writeCharacteristic,
 * and notifications are switched on for characteristics that can notify. Those notifications then
 * arrive in onCharacteristicChanged. All connection state read or written here lives in static
 * BleService fields shared with the rest of the app.
 */
package app.ble.scan;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.brisara.ydebms001.BleService;
import com.brisara.ydebms001.R;

import java.util.List;
import java.util.UUID;

import protocol.ByteValueDecoder;

public final class BleGattCallback extends BluetoothGattCallback {
    public final BleService service;

    public BleGattCallback(BleService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        // Each notification overwrites the previously decoded value. Receivers of the
        // data-available broadcast have to read it from this static field before the next
        // notification arrives.
        BleService.receivedData = ByteValueDecoder.decode(bluetoothGattCharacteristic.getValue());
        BleService.broadcastAction(service, "com.cypress.academy.ble101_robot.ACTION_DATA_AVAILABLE");
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            bluetoothGattCharacteristic.getUuid().toString();
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        String intentAction;
        BleService me = service;
        // Only the connected and disconnected states are acted on. The status argument is not
        // checked, and other states such as connecting are ignored.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            intentAction = "com.cypress.academy.ble101_robot.ACTION_GATT_CONNECTED";
            BleService.broadcastAction(me, intentAction);
            Log.i("BleService", "Connected to GATT server.");
            Log.i("BleService", "Broadcasting ACTION_CONNECTED");
            me.updateNotification(me.getString(R.string.note_connected));
            // Discovery is started from a task posted to the main handler with a 600 ms delay, not
            // directly from this binder callback.
            me.mainHandler.postDelayed(new ServiceDiscoveryTask(), 600);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            intentAction = "com.cypress.academy.ble101_robot.ACTION_GATT_DISCONNECTED";
            Log.i("BleService", "Disconnected from GATT server.");
            BleService.broadcastAction(me, intentAction);
            Log.i("BleService", "Broadcasting ACTION_DISCONNECTED");
            me.updateNotification(me.getString(R.string.note_disconnected));
        }
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Iterates the services of the static BleService.bluetoothGatt, not the bluetoothGatt
            // argument.
            for (BluetoothGattService gattService : BleService.bluetoothGatt.getServices()) {
                if (gattService.getUuid().equals(UUID.fromString("55535343-FE7D-4AE5-8FA9-9FAFD205E455"))) {
                    List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        // If several characteristics support write-without-response, the last one
                        // in list order is the one kept.
                        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                            BleService.writeCharacteristic = characteristic;
                        }
                        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            if (BleService.bluetoothAdapter == null || BleService.bluetoothGatt == null) {
                                Log.i("BleService", "BluetoothAdapter not initialized");
                            } else {
                                // Enabling notification only turns on local delivery. Writing
                                // ENABLE_NOTIFICATION_VALUE into the descriptors asks the remote
                                // device to send notifications. Every descriptor of the
                                // characteristic is written, not only one.
                                if (BleService.bluetoothGatt.setCharacteristicNotification(characteristic, true)) {
                                    List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                                    if (descriptors != null && descriptors.size() > 0) {
                                        for (BluetoothGattDescriptor descriptor : descriptors) {
                                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                            BleService.bluetoothGatt.writeDescriptor(descriptor);
                                        }
                                    }
                                }
                                // Logged whenever the adapter and gatt exist, even if
                                // setCharacteristicNotification returned false and no descriptor
                                // was written.
                                Log.i("BleService", "Writing Notification");
                            }
                        }
                    }
                }
            }
        } else {
            Log.w("BleService", "onServicesDiscovered received: " + status);
        }
    }
}
