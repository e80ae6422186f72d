/*
 * Puts the BMS stand-in (BmsDevice) on Robolectric's Bluetooth shadows, so that the app finds,
 * connects and talks to it as to the real device: it shows up in a BLE scan as an LE device named
 * "YDE-BMS01" (beside a classic device that the app must refuse), accepts the GATT connection,
 * offers service 55535343-FE7D-4AE5-8FA9-9FAFD205E455 with one write-without-response and one
 * notify characteristic, and answers each written frame through the notify characteristic after a
 * short delay, in notifications of at most 20 bytes, once the app has enabled them. Only the
 * shadows' own hooks are used: scan results, the GATT connection interceptor and the GATT
 * callback. Stand-in code for the host, not part of the app.
 */
package bms;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public final class BmsStandIn {
    public static final String NAME = "YDE-BMS01";
    public static final String ADDRESS = "C4:7F:51:00:00:01";
    public static final String OTHER_NAME = "Speaker";
    public static final String OTHER_ADDRESS = "00:1A:7D:DA:71:13";
    public static final UUID SERVICE = UUID.fromString("55535343-FE7D-4AE5-8FA9-9FAFD205E455");
    public static final UUID WRITE = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    public static final UUID NOTIFY = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    /** How long the device takes to answer a frame, and the gap between two notifications. */
    public static final long ANSWER_DELAY_MS = 30;
    public static final long NOTIFY_GAP_MS = 10;
    public static final int NOTIFY_SIZE = 20;

    public final BmsDevice device;
    public final BluetoothDevice bluetoothDevice;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean inRange = true;
    private boolean notifying;
    private BluetoothGatt gatt;

    private BmsStandIn(BmsDevice device, BluetoothDevice bluetoothDevice) {
        this.device = device;
        this.bluetoothDevice = bluetoothDevice;
    }

    /** Switches Bluetooth on and makes the BMS (unit address 1) and a classic device scannable. */
    public static BmsStandIn install(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice bms = adapter.getRemoteDevice(ADDRESS);
        shadowOf(bms).setName(NAME);
        shadowOf(bms).setType(BluetoothDevice.DEVICE_TYPE_LE);
        BluetoothDevice other = adapter.getRemoteDevice(OTHER_ADDRESS);
        shadowOf(other).setName(OTHER_NAME);
        shadowOf(other).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        long now = SystemClock.elapsedRealtimeNanos();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(bms, null, -48, now));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(other, null, -70, now));
        BmsStandIn standIn = new BmsStandIn(new BmsDevice(1), bms);
        shadowOf(bms).setGattConnectionInterceptor(standIn::accept);
        return standIn;
    }

    /** Out of range, the link drops and connection attempts never complete; back in range, they do. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange && gatt != null && shadowOf(gatt).isConnected()) {
            notifying = false;
            shadowOf(gatt).notifyDisconnection(ADDRESS);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new Link(shadow.getGattCallback(), notify));
        handler.postDelayed(() -> {
            if (inRange) {
                shadow.notifyConnection(ADDRESS);
            }
        }, ANSWER_DELAY_MS);
    }

    /** Sits between the GATT and the app's callback, taking the device's side of each event. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic notify;

        Link(BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && !inRange) {
                return;
            }
            if (newState != BluetoothProfile.STATE_CONNECTED) {
                notifying = false;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getUuid().equals(CLIENT_CONFIG)) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] answer = inRange && notifying ? device.answer(characteristic.getValue()) : null;
            app.onCharacteristicWrite(g, characteristic, status);
            if (answer == null) {
                return;
            }
            for (int from = 0, n = 0; from < answer.length; from += NOTIFY_SIZE, n++) {
                byte[] part = Arrays.copyOfRange(answer, from, Math.min(answer.length, from + NOTIFY_SIZE));
                handler.postDelayed(() -> {
                    if (notifying) {
                        notify.setValue(part);
                        app.onCharacteristicChanged(g, notify);
                    }
                }, ANSWER_DELAY_MS + n * NOTIFY_GAP_MS);
            }
        }
    }
}
