package com.brisara.ydebms001;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import bms.BmsStandIn;
import protocol.ByteValueDecoder;

/**
 * Test helper: runs the app as its user does, from ScanActivity, on a host that has Bluetooth
 * LE, location and the BMS stand-in; clears the app's static state that one test leaves behind.
 */
final class AppDriver {
    static MainActivity lastMain;

    /** The frame a screen posts to ask for the unit address (unit 255, function 4, register 0). */
    static final String UNIT_QUERY = ByteValueDecoder.encode(ByteValueDecoder.buildRequest(255, 4, 0, 1));

    /** Records every frame the app posts on the bus, as hex; public, for EventBus to call. */
    public static final class Recorder {
        final List<String> frames = new ArrayList<>();

        @Subscribe
        public void on(String hex) {
            frames.add(hex);
        }
    }

    private static Recorder recorder;

    final Application app = RuntimeEnvironment.getApplication();
    final BmsStandIn bms;
    final BleService service;
    ScanActivity scan;
    MainActivity main;
    /** The frames posted on the bus since this driver was made, until the next one is. */
    final List<String> sent;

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
        BleService.receivedData = null;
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
        if (recorder != null && EventBus.getDefault().isRegistered(recorder)) {
            EventBus.getDefault().unregister(recorder);
        }
        recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        sent = recorder.frames;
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

    /** The frame of a function-3 read from unit 1. */
    static String read(int start, int count) {
        return ByteValueDecoder.encode(ByteValueDecoder.buildRequest(1, 3, start, count));
    }

    /** The frame of a function-6 write of one register of unit 1. */
    static String write(int register, int value) {
        return ByteValueDecoder.encode(ByteValueDecoder.encodeWrite(1, register, value));
    }

    /** The view with the given id in a row of the list. */
    static TextView rowView(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    /** The text of the view with the given id in a row of the list. */
    static String rowText(ListView list, int position, int id) {
        return rowView(list, position, id).getText().toString();
    }

    /** Taps a row once the send gate is past; returns the dialog it opened, or null when none did. */
    static AlertDialog tap(ListView list, int position) {
        idle(200);
        ShadowAlertDialog.reset();
        shadowOf(list).performItemClick(position);
        idle(10);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The dialog's text field. */
    static EditText field(Dialog dialog) {
        return firstEdit(dialog.getWindow().getDecorView());
    }

    private static EditText firstEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText inner = firstEdit(((ViewGroup) view).getChildAt(i));
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** Types the text into the dialog's field and presses OK; the reply has time to come. */
    static void enter(AlertDialog dialog, String text) {
        field(dialog).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
    }

    /** Picks an entry of the choice dialog; the reply has time to come. */
    static void pick(AlertDialog dialog, int position) {
        shadowOf(dialog.getListView()).performItemClick(position);
        idle(500);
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
