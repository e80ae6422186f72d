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

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        this(agreed, true);
    }

    /** Without the BMS in reach, Bluetooth is on but a scan finds nothing. */
    AppDriver(boolean agreed, boolean bmsInReach) {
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
        if (bmsInReach) {
            bms = BmsStandIn.install(app);
        } else {
            bms = null;
            shadowOf(app.getSystemService(android.bluetooth.BluetoothManager.class).getAdapter()).setEnabled(true);
        }
        service = Robolectric.buildService(BleService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), service.onBind(null));
    }

    ScanActivity startScanActivity() {
        scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        answerPermissions(scan, true);
        shadowOf(scan).clearNextStartedActivities();
        return scan;
    }

    /** The user answers the activity's pending permission request, as the system's dialog would. */
    static void answerPermissions(Activity activity, boolean grant) {
        String[] names = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        try {
            Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
            dispatch.setAccessible(true);
            dispatch.invoke(activity, shadowOf(activity).getLastRequestedPermission().requestCode, answer);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    /** Switches MainActivity to a screen once the 150 ms send gate is past, and lets it read. */
    void show(androidx.fragment.app.Fragment screen, long readMillis) {
        idle(200);
        main.showFragment(screen);
        idle(readMillis);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The actions of the activities started since the last call. */
    static List<String> startedActions(Activity activity) {
        List<String> actions = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            actions.add(next.getAction());
        }
        return actions;
    }

    /** The text of the Snackbar shown last in the activity, or null. */
    static String snackbarText(Activity activity) {
        idle(10);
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
