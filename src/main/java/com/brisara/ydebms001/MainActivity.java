/*
 * Hosts the battery screens and drives the BLE link held in BleService's static fields. onCreate
 * fixes the UI language to one of six, starts and binds BleService, registers its @Subscribe
 * method with EventBus, and shows the cell-voltage fragment.
 * onResume registers GattEventReceiver for three GATT actions and calls connectDevice, which
 * returns early while bleService is null; retryConnect repeats the attempt up to five times, 10
 * seconds apart, through retryRunnable. OnEvent takes a command string from the bus, records its
 * characters and a timestamp in the static queues, decodes it to bytes and writes it to the write
 * characteristic. onDestroy releases the receiver, the binding, the started service and the
 * dialog.
 */
package com.brisara.ydebms001;

import app.ble.scan.ConfirmClickListener;
import app.ble.scan.BleServiceConnection;
import app.ble.scan.CellVoltageFragment;
import app.ble.scan.ClickDispatcher;
import app.ble.scan.DismissClickListener;
import app.ble.scan.ProtectParamFragment;
import app.ble.scan.CellFragment;
import app.ble.scan.ParamListFragment;
import app.ble.scan.MiscParamFragment;
import app.ble.scan.ChoiceListFragment;
import app.ble.scan.SettingsFragment;
import app.ble.scan.ParamFragment;
import app.ble.scan.GattEventReceiver;
import app.ble.scan.TerminalFragment;
import app.ble.scan.OptionListFragment;
import app.ble.scan.OverflowMenuClickListener;
import app.ble.scan.InfoFragment;

import app.settings.RetryRunnable;

import protocol.BatteryDataHandler;
import protocol.ByteValueDecoder;

import androidx.core.content.ContextCompat;
import util.ListUtil;

import com.google.android.material.snackbar.Snackbar;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so other classes reach the service through it; onDestroy clears it, and
     * connectDevice, showDisconnectDialog and OnEvent do nothing useful while it is null.
     */
    public static BleService bleService;


    /**
     * Taken from the "BLE_ADDRESS" extra in onCreate; a null or empty value stops both
     * connectDevice and retryConnect.
     */
    public static String bleAddress;
    /**
     * Holds the characters of the command last sent by OnEvent. With a capacity of 100, add throws
     * IllegalStateException on the 101st character, so a command is limited to 100 characters.
     */
    public static final ArrayBlockingQueue charQueue = new ArrayBlockingQueue(100);
    /**
     * Cleared in onCreate and before every command send, so it starts empty for each command.
     */
    public static final ArrayBlockingQueue responseQueue = new ArrayBlockingQueue(100);
    // 保存时间戳的队列
    public static final ArrayBlockingQueue<Long> timeQueue = new ArrayBlockingQueue(100);
    public Intent mServiceIntent;
    public AlertDialog dialog;
    public Fragment currentFragment = null;
    public FragmentManager fragmentManager = null;
    public ProgressBar progressBar;
    public int pendingCount = 0;
    /**
     * Shared 150 ms gate: OnEvent sets it on every send, and showFragment refuses to switch
     * fragments within 150 ms of that.
     */
    public long lastEventTime = 0;//最后一次触发的时间
    /**
     * Created once with the activity and reused; showFragment hides and shows them instead of
     * replacing them, so their state persists across switches.
     */
    public final CellVoltageFragment cellVoltageFragment = new CellVoltageFragment();
    public final ChoiceListFragment choiceListFragment = new ChoiceListFragment();
    public final ParamFragment paramFragment = new ParamFragment();
    public final SettingsFragment settingsFragment = new SettingsFragment();
    public final CellFragment cellFragment = new CellFragment();
    public final ProtectParamFragment protectParamFragment = new ProtectParamFragment();
    public final OptionListFragment optionListFragment = new OptionListFragment();
    public final MiscParamFragment miscParamFragment = new MiscParamFragment();
    public final ParamListFragment paramListFragment = new ParamListFragment();
    public final TerminalFragment terminalFragment = new TerminalFragment();
    public final InfoFragment infoFragment = new InfoFragment();
    /**
     * connectDevice skips while this is true, and OnEvent refuses to send while it is false.
     */
    public boolean connected = false;
    /**
     * Guards against registering twice, and against unregistering a receiver that is not
     * registered, which throws IllegalArgumentException.
     */
    public boolean receiverRegistered = false;
    public boolean serviceBound = false;
    /**
     * Number of retry attempts made so far; retryPending says whether retrying is active, and
     * retryConnect does nothing while it is false.
     */
    public int retryCount = 0;
    public boolean retryPending = false;
    public View rootView;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted by retryConnect every 10 seconds and removed in onResume, retryConnect and onDestroy,
     * so at most one is pending.
     */
    public final RetryRunnable retryRunnable = new RetryRunnable(1, this);

    public final BleServiceConnection serviceConnection = new BleServiceConnection(this);

    /**
     * Registered in onResume and unregistered in onPause and onDestroy, so broadcasts sent while
     * the activity is paused are not received.
     */
    public final GattEventReceiver gattReceiver = new GattEventReceiver(0, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The UI language is forced before super.onCreate and setContentView, so the layout
        // inflates in it. For example, a device set to "es" gets "en", while "de" is kept.
        String lang = Locale.getDefault().getLanguage();
        if (!"zh".equals(lang) && !"de".equals(lang) && !"fr".equals(lang) &&
                !"ja".equals(lang) && !"ru".equals(lang)) {
            lang = "en";
        }

        final Locale locale = new Locale(lang);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        Resources resources = getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        super.onCreate(savedInstanceState);
        showSystemBars();

        setContentView(R.layout.activity_main);

        showSystemBars();
        Window window = getWindow();
        rootView = window.getDecorView();
        progressBar = findViewById(R.id.progressBar);

        final Intent intent = getIntent();
        bleAddress = intent.getStringExtra("BLE_ADDRESS");

        Log.i("MainActivity", "Binding Service");
        // Starting the service before binding keeps it alive apart from the binding.
        // BIND_AUTO_CREATE creates it if needed, and the bind result is kept for onDestroy.
        Intent gattServiceIntent = mServiceIntent = new Intent(this, BleService.class);
        ContextCompat.startForegroundService(this, gattServiceIntent);
        boolean bindResult = bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        serviceBound = bindResult;

        // registers this activity's @Subscribe methods with the event bus; OnEvent is sticky, so a
        // String already posted as a sticky event can be delivered during registration
        EventBus.getDefault().register(this);

        fragmentManager = getSupportFragmentManager();
        showFragment(cellVoltageFragment);

        Button btn = (Button) findViewById(R.id.buttonChangeFragment);
        btn.setOnClickListener(new ClickDispatcher(0, this));

        Button button = (Button) findViewById(R.id.btnSettings);
        button.setOnClickListener(new OverflowMenuClickListener(this, button));

        // These queues are static and outlive an activity instance, so each new instance starts
        // with them empty.
        pendingCount = 0;
        lastEventTime = 0;
        charQueue.clear();
        timeQueue.clear();
        responseQueue.clear();
    }

    @Override
    public final void onResume() {
        super.onResume();
        showSystemBars();

        // Registered once per resume. API 33 and later use the overload that takes a flags value;
        // earlier versions use the two-argument form.
        if (!receiverRegistered) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.cypress.academy.ble101_robot"
                        + ".ACTION_GATT_CONNECTED");
                intentFilter.addAction("com.cypress.academy.ble101_robot"
                        + ".ACTION_GATT_DISCONNECTED");
                intentFilter.addAction("com.cypress.academy.ble101_robot"
                        + ".ACTION_DATA_AVAILABLE");
                registerReceiver(gattReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
            } else {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.cypress.academy.ble101_robot"
                        + ".ACTION_GATT_CONNECTED");
                intentFilter.addAction("com.cypress.academy.ble101_robot"
                        + ".ACTION_GATT_DISCONNECTED");
                intentFilter.addAction("com.cypress.academy.ble101_robot"
                        + ".ACTION_DATA_AVAILABLE");
                registerReceiver(gattReceiver, intentFilter);
            }
            receiverRegistered = true;
        }

        // Cancels a pending retry so it does not overlap with the fresh attempt below.
        uiHandler.removeCallbacks(retryRunnable);

        // Runs on every resume; it returns early if already connected or if the service is not yet
        // available.
        connectDevice();
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (receiverRegistered) {
            unregisterReceiver(gattReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public final void onDestroy() {
        // Unbinding lets BleService.onUnbind close the GATT and stop itself once no client is
        // bound; stopService also ends the started state from the start request in onCreate.
        super.onDestroy();

        uiHandler.removeCallbacks(retryRunnable);

        if (receiverRegistered) {
            unregisterReceiver(gattReceiver);
            receiverRegistered = false;
        }

        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

        if (mServiceIntent != null) {
            stopService(mServiceIntent);
            mServiceIntent = null;
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        bleService = null;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back is always consumed and only opens the exit dialog; when bleService is null, the
        // dialog is not shown and nothing happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDisconnectDialog();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    public final void showDisconnectDialog() {
        if (bleService != null) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.title_exit_app))
                    .setIcon(android.R.drawable.ic_menu_info_details)
                    .setMessage(getString(R.string.msg_exit_confirm))
                    .setPositiveButton(getString(R.string.title_disconnect_exit), new ConfirmClickListener(1, this))
                    .setNegativeButton(getString(R.string.action_cancel), new DismissClickListener(7))
                    .show();
        }
    }

    /**
     * Three guards come first; only then does it either reconnect the existing GATT for the same
     * address or open a new one. success is only logged, and the real outcome arrives later
     * through the GATT callback.
     */
    public final void connectDevice() {
        if (MainActivity.bleService == null) {
            Log.w("MainActivity", "BleService is null, skip connection attempt");
            return;
        }

        if (bleAddress == null || bleAddress.length() == 0) {
            Log.w("MainActivity", "Device address is empty, skip connection attempt");
            return;
        }

        if (this.connected) {
            Log.i("MainActivity", "BLE already connected, skip connection attempt");
            return;
        }

        final BleService service = MainActivity.bleService;
        final String address = MainActivity.bleAddress;

        boolean success = false;

        BluetoothAdapter adapter = BleService.bluetoothAdapter;
        if (adapter == null || address == null) {
            Log.w("BleService", "BluetoothAdapter not initialized or unspecified address.");
        } else if (BleService.deviceAddress != null && address.equals(BleService.deviceAddress) && BleService.bluetoothGatt != null) {
            Log.i("BleService", "Trying to use an existing mBluetoothGatt for connection.");
            success = BleService.bluetoothGatt.connect();
        } else {
            // getRemoteDevice throws IllegalArgumentException for an address that is not a valid
            // Bluetooth address string.
            BluetoothDevice device = adapter.getRemoteDevice(address);
            if (device == null) {
                Log.w("BleService", "Device not found.  Unable to connect.");
            } else {
                BleService.bluetoothGatt = device.connectGatt(service, BleService.autoConnect, service.gattCallback, BluetoothDevice.TRANSPORT_LE);
                Log.i("BleService", "Trying to create a new connection.");
                // Recording the address lets a later call for the same address take the reuse
                // branch above.
                BleService.deviceAddress = address;
                success = true;
            }
        }

        Log.i("MainActivity", "Connect request result=" + success);
    }

    /**
     * Keeps the status and navigation bars visible with default behaviour,
     * and lets the decor fit system windows so content is laid out inside them.
     */
    public final void showSystemBars() {
        View decorView = getWindow().getDecorView();
        getWindow().setDecorFitsSystemWindows(true);
        WindowInsetsController controller = decorView.getWindowInsetsController();
        if (controller != null) {
            controller.show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_DEFAULT);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied whenever the window regains focus, for example after a dialog closes.
        if (hasFocus) {
            showSystemBars();
        }
    }

    /**
     * Trace from retryCount 0: successive calls raise it to 1 through 5, one attempt each, 10
     * seconds apart. After the fifth, the else branch below stops retrying and shows the timeout,
     * so there are at most five attempts over about 40 seconds.
     */
    public final void retryConnect() {
        if (!this.retryPending) {
            return;
        }

        String address = bleAddress;
        if (address == null || address.length() == 0) {
            this.retryPending = false;
            Snackbar.make(rootView, getString(R.string.tips_no_reconnect_device), -1).show();
            return;
        }

        int nextCount = this.retryCount + 1;
        if (nextCount > 5) {
            this.retryPending = false;
            uiHandler.removeCallbacks(retryRunnable);
            Snackbar.make(rootView, getString(R.string.tips_reconnect_timeout), -1).show();
            return;
        }

        this.retryCount = nextCount;
        Snackbar.make(rootView, getString(R.string.tips_reconnecting_progress, nextCount, 5), -1).show();
        connectDevice();
        uiHandler.removeCallbacks(retryRunnable);

        if (this.retryPending && this.retryCount < 5) {
            uiHandler.postDelayed(retryRunnable, 10000L);
        } else if (this.retryCount >= 5) {
            this.retryPending = false;
            Snackbar.make(rootView, getString(R.string.tips_reconnect_timeout), -1).show();
        }
    }

    /**
     * Switches the visible fragment. The same fragment is ignored, and a switch within 150 ms of
     * the last command send is refused; otherwise every added fragment is hidden, and the target
     * is added the first time or shown later.
     */
    public final void showFragment(Fragment targetFragment) {
        if (this.currentFragment == targetFragment) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - this.lastEventTime < 150L) {
            Snackbar.make(this.rootView, getString(R.string.wait_to_display), -1).show();
            return;
        }
        this.progressBar.setProgress(0);
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        List<Fragment> fragments = this.fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            transaction.hide(fragment);
        }
        boolean alreadyAdded = true;
        if (!fragments.contains(targetFragment)) {
            transaction.add(R.id.container_fragment, targetFragment, null);
            alreadyAdded = false;
        } else {
            transaction.show(targetFragment);
        }
        this.currentFragment = targetFragment;
        transaction.commit();
        // Only a fragment shown again gets scheduleRefresh(10); e.g. the first
        // showFragment(cellVoltageFragment) adds it without a refresh, and a later return to it
        // refreshes it. Every target must implement BatteryDataHandler, or this cast throws
        // ClassCastException.
        if (alreadyAdded) {
            ((BatteryDataHandler) this.currentFragment).scheduleRefresh(10);
        }
    }

    /**
     * Joins the queue's elements in order as characters, e.g. charQueue after sending "AB" gives
     * "AB"; a null queue gives an empty string, and any element that is not a Character throws
     * ClassCastException.
     */
    public static String queueToString(MainActivity activity, ArrayBlockingQueue queue) {
        String result;
        if (queue == null) {
            result = "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (Object item : queue) {
                sb.append((char) ((Character) item).charValue());
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Handles a command string from the bus on the posting thread. It refuses the command with a
     * message when not connected, and shows the empty-input message when the service is missing or
     * the string is null or empty.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    public void OnEvent(String eventData) {
        Log.e("aaa", "1.UserEvent");

        if (!connected) {
            Snackbar.make(rootView, getString(R.string.tips_on_ble_connected), -1).show();
            return;
        }

        if (bleService != null && eventData != null && eventData.length() > 0) {
            // Gate example: with the previous command still in charQueue, a command 100 ms after
            // the last send is dropped, while one 150 ms or more after replaces it; charQueue is
            // not emptied here after a send.
            final boolean isTimeout = System.currentTimeMillis() - lastEventTime >= 150L;
            final boolean queueEmpty = charQueue.isEmpty();
            if (!queueEmpty && !isTimeout) {
                // ignore rapid triggers within 150ms
                return;
            }
            if (!queueEmpty) {
                charQueue.clear();
                timeQueue.clear();
            }
            responseQueue.clear();
            for (char c : eventData.toCharArray()) {
                charQueue.add(c);
            }
            lastEventTime = System.currentTimeMillis();
            timeQueue.add(System.currentTimeMillis());
            byte[] data = ByteValueDecoder.decode(eventData);
            BluetoothGattCharacteristic characteristic = BleService.writeCharacteristic;
            // Without a write characteristic, nothing is sent and nothing is logged, though the
            // command was already queued and timestamped.
            if (characteristic != null) {
                characteristic.setValue(data);
                // No-response writes do not wait for the peripheral to acknowledge.
                BleService.writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                BluetoothGattCharacteristic target = BleService.writeCharacteristic;
                if (BleService.bluetoothAdapter != null) {
                    BluetoothGatt gatt = BleService.bluetoothGatt;
                    if (gatt != null) {
                        gatt.writeCharacteristic(target);
                        Log.i("BleService", "Writing Characteristic");
                        return;
                    }
                }
                Log.w("BleService", "BluetoothAdapter not initialized");
            }
        } else {
            Snackbar.make(rootView, getString(R.string.account_password_empty), -1).show();
            return;
        }
    }
}
