/*
 * Adapter over the list of scanned devices, which the scan callbacks add to and the scan button
 * clears. containsDevice compares addresses, which is how those callbacks keep one entry per
 * device. Each row shows the name (or a fallback string), the address and a type label. It also
 * sets a status text when the device is among the system's currently connected GATT devices.
 */
package app.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisara.ydebms001.R;
import com.brisara.ydebms001.ScanActivity;

import java.util.ArrayList;
import java.util.List;

public final class DeviceListAdapter extends BaseAdapter {
    public final ScanActivity activity;
    public final BluetoothManager bluetoothManager;
    public final ArrayList<BluetoothDevice> devices = new ArrayList<>();

    /**
     * The first argument supplies row strings. The second is only used to look up the
     * BluetoothManager, which may be null, in which case every row counts as not connected.
     */
    public DeviceListAdapter(ScanActivity activity, ScanActivity context) {
        super();
        this.activity = activity;
        this.bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    /**
     * A linear scan by address, so two different BluetoothDevice objects with the same address
     * count as one device.
     */
    public final boolean containsDevice(BluetoothDevice bluetoothDevice) {
        for (int i = 0; i < this.devices.size(); i++) {
            if (this.devices.get(i).getAddress().equals(bluetoothDevice.getAddress()))
                return true;
        }

        return false;
    }

    @Override
    public final BluetoothDevice getItem(int i) {
        if (i > this.devices.size())
            return null;
        return this.devices.get(i);
    }

    @Override
    public final int getCount() {
        return this.devices.size();
    }

    @Override
    public final long getItemId(int i) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public final View getView(final int i, View view, ViewGroup viewGroup) {
        // A recycled row view is reused as is. A new one is inflated without a parent.
        if (view == null)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.device_listitem, null);

        final BluetoothDevice device = getItem(i);
        if (device != null) {
            boolean isConnected = false;
            final BluetoothManager bluetoothManager = this.bluetoothManager;
            if (bluetoothManager != null) {
                try {
                    // The connected list is queried again for every row each time it is drawn. A
                    // failure is logged and the row is shown as not connected.
                    List<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
                    if (connectedDevices != null) {
                        isConnected = connectedDevices.contains(device);
                    }
                } catch (Exception exception) {
                    Log.w("ScanActivity", "Unable to query connected devices", exception);
                }
            }

            final String deviceName = device.getName();
            final String deviceAddress = device.getAddress();
            String deviceType = "BLE";
            // Type 1 is labeled "SPP", types 2 and 3 are labeled "BLE", and anything else,
            // including 0, is labeled "UNKNOWN", so the initial "BLE" is always replaced.
            switch (device.getType()) {
                case 1:
                    deviceType = "SPP";
                    break;
                case 2:
                case 3:
                    deviceType = "BLE";
                    break;
                default:
                    deviceType = "UNKNOWN";
                    break;
            }

            // Set device name
            ((TextView) view.findViewById(R.id.tv_name)).setText((deviceName != null && deviceName.length() > 0) ? deviceName : this.activity.getString(R.string.unknown));
            // Set device address and type
            ((TextView) view.findViewById(R.id.tv_address)).setText(deviceAddress);
            ((TextView) view.findViewById(R.id.tv_type)).setText(deviceType);
            final TextView tvPeri = (TextView) view.findViewById(R.id.tv_peri);
            // The non-connected case clears the text explicitly, so a recycled row does not keep a
            // status left over from another device.
            if (isConnected) {
                tvPeri.setText(this.activity.getString(R.string.not_scanned));
            } else {
                tvPeri.setText("");
            }
        }
        return view;
    }
}
