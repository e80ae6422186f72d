package com.brisara.ydebms001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import app.ble.scan.LegacyScanCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import bms.BmsStandIn;

/** Jobs 2 to 5: scan, scan settings, the device list and opening a device. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Test
    public void scanRunsTenSecondsAndFindsTheBms() {
        AppDriver driver = new AppDriver(true);
        ScanActivity scan = driver.startScanActivity();
        // While a scan runs, the progress bar shows and the scan button is gone.
        scan.findViewById(R.id.button1).performClick();
        assertEquals(View.VISIBLE, scan.progressBar.getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.button1).getVisibility());
        // Still scanning at 9 s and stopped by 10.5 s, which puts the timeout between the two.
        AppDriver.idle(9_000);
        assertTrue(ScanActivity.scanning);
        AppDriver.idle(1_500);
        assertFalse(ScanActivity.scanning);
        assertEquals(View.VISIBLE, scan.findViewById(R.id.button1).getVisibility());
        assertEquals(View.GONE, scan.progressBar.getVisibility());
        // With the default filter, only the BMS is listed.
        assertEquals(1, scan.deviceAdapter.getCount());
        assertEquals(BmsStandIn.ADDRESS, scan.deviceAdapter.getItem(0).getAddress());
    }

    @Test
    public void secondTapStopsTheScan() {
        AppDriver driver = new AppDriver(true);
        ScanActivity scan = driver.startScanActivity();
        scan.findViewById(R.id.button1).performClick();
        AppDriver.idle(1_000);
        // A second tap during a scan stops it at once and brings the button back.
        scan.findViewById(R.id.button1).performClick();
        assertFalse(ScanActivity.scanning);
        assertEquals(View.VISIBLE, scan.findViewById(R.id.button1).getVisibility());
    }

    @Test
    public void emptyScanSaysNothingWasFound() {
        // With the second flag false, the scan finds nothing. The notice is looked up by its
        // resource id.
        AppDriver driver = new AppDriver(true, false);
        ScanActivity scan = driver.startScanActivity();
        driver.scanForDevices();
        assertEquals(0, scan.deviceAdapter.getCount());
        assertEquals(scan.getString(2131755300), AppDriver.snackbarText(scan));
    }

    @Test
    public void scanAsksForBluetoothFirstThenForLocation() {
        AppDriver driver = new AppDriver(true);
        ScanActivity scan = driver.startScanActivity();
        // With Bluetooth off, the tap only asks for it to be enabled and no scan starts.
        shadowOf(ScanActivity.bluetoothAdapter).setEnabled(false);
        scan.findViewById(R.id.button1).performClick();
        assertEquals(List.of(BluetoothAdapter.ACTION_REQUEST_ENABLE), AppDriver.startedActions(scan));
        assertFalse(ScanActivity.scanning);

        shadowOf(ScanActivity.bluetoothAdapter).setEnabled(true);
        // With GPS off, the prompt's positive button opens the location settings. The permission
        // is then requested with code 1, and no scan starts until it is answered. A denial brings
        // up another dialog.
        shadowOf(scan.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        scan.findViewById(R.id.button1).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(scan.getString(R.string.util_start_location_gps), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(10);
        assertTrue(AppDriver.startedActions(scan).contains("android.settings.LOCATION_SOURCE_SETTINGS"));
        assertEquals(1, shadowOf(scan).getLastRequestedPermission().requestCode);
        assertFalse(ScanActivity.scanning);
        AppDriver.answerPermissions(scan, false);
        assertEquals(scan.getString(2131755177), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void settingsToggleAutoConnectAndTheBleOnlyFilter() {
        AppDriver driver = new AppDriver(true);
        ScanActivity scan = driver.startScanActivity();
        scan.findViewById(R.id.clear).performClick();
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = settings.getListView();
        assertEquals(scan.getString(R.string.auto_connect), items.getAdapter().getItem(0));
        // The rows are bound by calling getView before their checked state is read.
        for (int i = 0; i < 2; i++) {
            items.getAdapter().getView(i, null, items);
        }
        // The defaults are auto-connect off and the BLE-only filter on, and one tap on each row
        // flips it.
        assertFalse(items.isItemChecked(0));
        assertTrue(items.isItemChecked(1));
        shadowOf(items).performItemClick(0);
        shadowOf(items).performItemClick(1);
        assertTrue(BleService.autoConnect);
        assertFalse(ScanActivity.scanEnabled);

        // With the filter off, the scan also lists the second device, making two rows.
        driver.scanForDevices();
        assertEquals(2, scan.deviceAdapter.getCount());
        assertTrue(driver.rowOf(BmsStandIn.OTHER_ADDRESS) >= 0);
    }

    @Test
    public void listShowsEachDeviceOnceWithNameAddressAndType() {
        AppDriver driver = new AppDriver(true);
        ScanActivity.scanEnabled = false;
        ScanActivity scan = driver.startScanActivity();
        driver.scanForDevices();
        // A second scan adds no duplicate rows, so the count stays 2.
        driver.scanForDevices();
        assertEquals(2, scan.deviceAdapter.getCount());
        BluetoothDevice unnamed = scan.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice("11:22:33:44:55:66");
        // An unnamed device reported twice through the legacy callback adds one row, at position 2
        // after the two scanned devices.
        new LegacyScanCallback(scan).onLeScan(unnamed, -60, new byte[0]);
        new LegacyScanCallback(scan).onLeScan(unnamed, -60, new byte[0]);
        AppDriver.idle(10);
        assertEquals(3, scan.deviceAdapter.getCount());

        ListView list = scan.findViewById(R.id.devices);
        // Rows are found by address, since their order isn't fixed. Types show as BLE, SPP or
        // UNKNOWN, and an unnamed device shows the unknown string.
        View bmsRow = scan.deviceAdapter.getView(driver.rowOf(BmsStandIn.ADDRESS), null, list);
        assertEquals(BmsStandIn.NAME, text(bmsRow, R.id.tv_name));
        assertEquals(BmsStandIn.ADDRESS, text(bmsRow, R.id.tv_address));
        assertEquals("BLE", text(bmsRow, R.id.tv_type));
        assertEquals("", text(bmsRow, R.id.tv_peri));
        assertEquals("SPP", text(scan.deviceAdapter.getView(driver.rowOf(BmsStandIn.OTHER_ADDRESS), null, list), R.id.tv_type));
        View unnamedRow = scan.deviceAdapter.getView(2, null, list);
        assertEquals(scan.getString(R.string.unknown), text(unnamedRow, R.id.tv_name));
        assertEquals("UNKNOWN", text(unnamedRow, R.id.tv_type));
    }

    @Test
    public void openingTheBmsStartsMainActivityAndOtherDevicesGetANotice() {
        AppDriver driver = new AppDriver(true);
        ScanActivity.scanEnabled = false;
        ScanActivity scan = driver.startScanActivity();
        driver.scanForDevices();
        // Tapping a device that isn't the BMS starts nothing and shows a notice ending in its
        // address.
        shadowOf((ListView) scan.findViewById(R.id.devices)).performItemClick(driver.rowOf(BmsStandIn.OTHER_ADDRESS));
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertTrue(AppDriver.snackbarText(scan).endsWith(BmsStandIn.OTHER_ADDRESS));

        shadowOf((ListView) scan.findViewById(R.id.devices)).performItemClick(driver.rowOf(BmsStandIn.ADDRESS));
        // Tapping the BMS starts MainActivity with its address in the BLE_ADDRESS extra.
        Intent opened = shadowOf(scan).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(BmsStandIn.ADDRESS, opened.getStringExtra("BLE_ADDRESS"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
