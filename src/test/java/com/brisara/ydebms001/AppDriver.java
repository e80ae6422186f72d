package com.brisara.ydebms001;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import bms.BmsStandIn;

/**
 * Test helper: runs the app as its user does, from ScanActivity, on a host that has Bluetooth
 * LE, location and the BMS stand-in; clears the app's static state that one test leaves behind.
 */
final class AppDriver {
    static MainActivity lastMain;

    final Application app = RuntimeEnvironment.getApplication();
    final BmsStandIn bms;
    final BleService service;
    ScanActivity scan;
    MainActivity main;

    AppDriver(boolean agreed) {
        if (lastMain != null && EventBus.getDefault().isRegistered(lastMain)) {
            EventBus.getDefault().unregister(lastMain);
        }
        lastMain = null;
        ScanActivity.scanning = false;
        ScanActivity.scanEnabled = true;
        BleService.autoConnect = false;
        BleService.bluetoothGatt = null;
        BleService.bluetoothAdapter = null;
        BleService.bluetoothManager = null;
        BleService.writeCharacteristic = null;
        BleService.deviceAddress = null;
        BleService.deviceName = null;
        MainActivity.bleService = null;
        MainActivity.bleAddress = null;
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.getSharedPreferences("MyAppPrefs", 0).edit().putBoolean("hasAgreed", agreed).commit();
        bms = BmsStandIn.install(app);
        service = Robolectric.buildService(BleService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), service.onBind(null));
    }

    ScanActivity startScanActivity() {
        scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        return scan;
    }

    /** Taps the scan button and lets the scan run its course. */
    void scanForDevices() {
        scan.findViewById(R.id.button1).performClick();
        idle(10_500);
    }

    int rowOf(String address) {
        for (int i = 0; i < scan.deviceAdapter.getCount(); i++) {
            if (scan.deviceAdapter.getItem(i).getAddress().equals(address)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a device row; returns the MainActivity it opens, connected after the given wait. */
    MainActivity open(String address, long waitMillis) {
        ListView list = scan.findViewById(R.id.devices);
        shadowOf(list).performItemClick(rowOf(address));
        Intent next = shadowOf(scan).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        lastMain = main;
        idle(waitMillis);
        return main;
    }

    /** From a fresh start to the dashboard, connected and read. */
    MainActivity connect() {
        startScanActivity();
        scanForDevices();
        return open(BmsStandIn.ADDRESS, 3_000);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The text of the Snackbar shown last in the activity, or null. */
    static String snackbarText(Activity activity) {
        TextView found = find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return found == null ? null : found.getText().toString();
    }

    private static TextView find(View view, int id) {
        TextView last = view.getId() == id ? (TextView) view : null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView inner = find(group.getChildAt(i), id);
                if (inner != null) {
                    last = inner;
                }
            }
        }
        return last;
    }
}
