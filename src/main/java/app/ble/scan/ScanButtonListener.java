/*
 * Handles the two buttons on the scan screen, chosen by mode: mode 0 opens a settings dialog with
 * checkboxes, and any other mode runs the scan button logic. The scan path checks prerequisites in
 * a fixed order. Bluetooth must be on first, then the GPS location provider, and only then is
 * scanning toggled. A single tap therefore handles at most one of these steps. Scanning state is
 * kept in static fields on ScanActivity. A delayed stopScanTask posted to ScanActivity.handler
 * limits how long each scan runs.
 */
package app.ble.scan;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;

import com.brisara.ydebms001.BleService;
import com.brisara.ydebms001.R;
import com.brisara.ydebms001.ScanActivity;

public final class ScanButtonListener implements View.OnClickListener {
    public final int mode;
    public final ScanActivity activity;

    public ScanButtonListener(ScanActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * The two checkbox labels and their initial states must stay in the same order: auto-connect
     * comes from BleService.autoConnect, and the scan-BLE-only option comes from
     * ScanActivity.scanEnabled. ScanSettingsChoiceListener receives the toggles.
     */
    private void onSettingClick(View v) {
        ScanActivity me = activity;
        String[] items = {
                me.getString(R.string.auto_connect),
                me.getString(R.string.scan_ble_only)
        };
        String mainTitle = me.getString(R.string.title_setting);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(me);
        dialogBuilder.setTitle(mainTitle);
        boolean[] defaultItems = new boolean[]{BleService.autoConnect, ScanActivity.scanEnabled};
        ScanSettingsChoiceListener clickListener = new ScanSettingsChoiceListener();
        dialogBuilder.setMultiChoiceItems(items, defaultItems, clickListener);
        dialogBuilder.show();
    }

    private void onScanClick(View v) {
        ScanActivity me = activity;
        if(!ScanActivity.bluetoothAdapter.isEnabled())
        {
            Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 1 is the one the activity sees when the enable-Bluetooth prompt
            // returns. Scanning does not start on this tap.
            me.startActivityForResult(enableBluetoothIntent, 1);
        }
        else if (!((LocationManager) me.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder locationStart = new AlertDialog.Builder(me);
            locationStart.setTitle(me.getString(R.string.app_name));
            locationStart.setMessage(me.getString(R.string.util_start_location_gps));
            locationStart.setPositiveButton(android.R.string.ok, new ConfirmClickListener(2, this));
            // The dismiss listener in mode 0 asks for coarse location permission, so the request
            // happens whenever this prompt closes, whether or not OK was tapped.
            locationStart.setOnDismissListener(new DialogDismissListener(0, this));
            locationStart.show();
        } else if (ScanActivity.scanning) {
            // A tap during a scan stops it at once, and the pending timeout is cancelled so it
            // cannot fire again later.
            ScanActivity.handler.removeCallbacks(me.stopScanTask);
            me.setScanning(false);
        } else {
            // Removing before posting keeps exactly one timeout pending, so a new scan stops
            // itself 10000 ms after this tap.
            ScanActivity.handler.removeCallbacks(me.stopScanTask);
            ScanActivity.handler.postDelayed(me.stopScanTask, 10000);
            DeviceListAdapter adapter = me.deviceAdapter;
            // The list is emptied before scanning restarts, so it shows only devices found by this
            // scan.
            adapter.devices.clear();
            adapter.notifyDataSetChanged();
            me.setScanning(true);
            Log.i("ScanActivity", "Rescanning");
        }
    }

    @Override
    public final void onClick(View view)
    {
        switch (this.mode) {
            case 0:
                onSettingClick(view);
                break;
            default:
                onScanClick(view);
        }
    }
}
