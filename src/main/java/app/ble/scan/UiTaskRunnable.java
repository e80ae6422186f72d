/*
 * Packs several unrelated UI-thread tasks into one Runnable, chosen by mode, and the types of
 * target and value change with it. Mode 0 adds a scanned device to the list. Mode 1 passes a
 * Typeface to the callback held by a TypefaceHolder. Mode 2 hands value to a Consumer.
 */
package app.ble.scan;

import android.bluetooth.BluetoothDevice;
import android.graphics.Typeface;

import com.brisara.ydebms001.ScanActivity;

import androidx.core.util.Consumer;

import core.TypefaceHolder;
import font.TypefaceCallback;

public final class UiTaskRunnable implements Runnable {
    public final int mode;
    public final Object value;
    public final Object target;

    /**
     * The general constructor. The caller must pass a target and value whose types match what
     * run() casts for that mode.
     */
    public UiTaskRunnable(Object target, int mode, Object callback) {
        this.mode = mode;
        this.target = target;
        this.value = callback;
    }

    public UiTaskRunnable(LegacyScanCallback legacyScanCallback, BluetoothDevice device) {
        this.mode = 0;
        this.value = legacyScanCallback;
        this.target = device;
    }

    @Override
    public final void run()
    {
        switch (this.mode) {
            case 0: {
                ScanActivity activity = ((LegacyScanCallback) value).activity;
                DeviceListAdapter adapter = activity.deviceAdapter;
                BluetoothDevice device = (BluetoothDevice) this.target;
                // The duplicate check compares addresses, so a device reported many times during a
                // scan appears once.
                if (!adapter.containsDevice(device)) {
                    activity.deviceAdapter.devices.add(device);
                    activity.deviceAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 1: {
                TypefaceCallback callback = (TypefaceCallback) ((TypefaceHolder) target).callback;
                if (callback != null)
                    callback.apply((Typeface) value);
                break;
            }
            case 2: {
                ((Consumer) target).accept(value);
                break;
            }
        }
    }
}
