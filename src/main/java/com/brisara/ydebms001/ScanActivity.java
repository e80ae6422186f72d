/*
 * Runs the BLE scan screen: onCreate picks the app language, shows the privacy dialog until
 * agreed, checks for BLE support and an adapter, asks for permissions, and wires up the device
 * list and buttons. setScanning starts a low-latency scan with no filters and posts a delayed
 * ScanStopTask. Stopping the scan swaps the progress bar back for the scan button. The scan flag,
 * handler, scanner, adapter and scan button are static, so every instance shares them and each
 * onCreate overwrites them. onPause stops any running scan, and showSystemBars is reapplied on
 * create, resume and focus gain.
 */
package com.brisara.ydebms001;

import app.settings.ItemClickHandler;

import app.ble.scan.PrivacyPolicyFragment;
import app.ble.scan.NoopDismissListener;
import app.ble.scan.ScanStopTask;
import app.ble.scan.ScanButtonListener;
import app.ble.scan.LegacyScanCallback;
import app.ble.scan.LollipopScanCallback;
import app.ble.scan.DeviceListAdapter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.material.snackbar.Snackbar;

/**
 * 扫描并显示可用的 BLE 设备。
 */
public class ScanActivity extends AppCompatActivity {

    public DeviceListAdapter deviceAdapter;
    public static boolean scanEnabled = true;
    public static BluetoothAdapter bluetoothAdapter;
    /**
     * Guards stopping: setScanning(false) only touches the scanner and the views while this flag
     * is true.
     */
    public static boolean scanning;
    /**
     * Created in onCreate; setScanning(true) posts to it, so it must be set before any scan
     * starts, or postDelayed throws a NullPointerException.
     */
    public static Handler handler;
    /**
     * Fetched anew on every start and reused by the matching stop, so a stop must follow a start
     * that set it.
     */
    public static BluetoothLeScanner leScanner;
    public static Button scanButton;
    public ProgressBar progressBar;
    public final ScanStopTask stopScanTask = new ScanStopTask(this, 0);
    /**
     * startScan and stopScan must receive the same callback object, and this final field supplies
     * that one instance to both calls.
     */
    public final LollipopScanCallback scanCallback;

    public ScanActivity() {
        new LegacyScanCallback(this);
        scanCallback = new LollipopScanCallback(this);
    }

    @Override
    public void onBackPressed() {
        // The dialog is found by the literal tag "PrivacyPolicyDialog". Back is swallowed only
        // when the fragment exists, has its view and created flag set, and its dialog is showing.
        // Every other case falls through to the default back handling.
        PrivacyPolicyFragment privacyPolicyFragment = (PrivacyPolicyFragment) getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog");
        // 隐私政策对话框正在显示时，忽略返回键
        if (privacyPolicyFragment != null && privacyPolicyFragment.getView() != null && privacyPolicyFragment.isAdded()) {
            Dialog dialog = privacyPolicyFragment.getDialog();
            if (dialog != null && dialog.isShowing()) {
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // --- 根据系统语言选择应用语言 ---
        String systemLang = Locale.getDefault().getLanguage();
        // Any language other than zh, de, fr, ja or ru falls back to en. For example, "es" gives
        // "en" and "ja" stays "ja".
        String targetLang = "en";

        if ("zh".equals(systemLang)) {
            targetLang = "zh";
        } else if ("de".equals(systemLang)) {
            targetLang = "de";
        } else if ("fr".equals(systemLang)) {
            targetLang = "fr";
        } else if ("ja".equals(systemLang)) {
            targetLang = "ja";
        } else if ("ru".equals(systemLang)) {
            targetLang = "ru";
        }
        // 如果是其他，默认为 en

        Locale locale = new Locale(targetLang);
        // The locale is built from the language alone, so a system locale such as zh_TW becomes
        // plain zh. Setting it before super.onCreate and setContentView lets the layout and
        // strings below load in the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
        showSystemBars();
        setContentView(2131427357);
        showSystemBars();
        TextView bottomStatement = findViewById(R.id.tv_bottom_statement);
        if (bottomStatement != null) {
            // The statement text is one string resource with the app name substituted into it;
            // this step is skipped when the layout has no such view.
            String appName = getString(2131755045);
            String text = getString(2131755509, appName);
            bottomStatement.setText(text);
        }
        // 显示隐私政策（尚未同意时）
        SharedPreferences preferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        // The default is false, so a first run with no stored value shows the dialog.
        boolean hasAgreed = preferences.getBoolean("hasAgreed", false);
        if (!hasAgreed) {
            PrivacyPolicyFragment f = new PrivacyPolicyFragment();
            // onBackPressed finds this dialog only if the tag string used here equals
            // "PrivacyPolicyDialog".
            f.show(getSupportFragmentManager(), getString(2131755447));
        }
        handler = new Handler();   // 使用处理程序在以后运行任务，稍后再停止扫描
        // 如果不支持蓝牙低功耗，提示并结束活动
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, getString(2131755078), Toast.LENGTH_SHORT).show();
            // finish() only schedules the activity to close; onCreate keeps running into the
            // adapter setup below.
            finish();
        }
        // 初始化蓝牙适配器。
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // 检查蓝牙适配器是否可用。
        if (bluetoothAdapter == null) {
            Toast.makeText(this, getString(2131755078), Toast.LENGTH_SHORT).show();
            finish();
            // Returning here skips all view setup below, leaving progressBar, deviceAdapter and
            // the scan button unset.
            return;
        }
        // 请求蓝牙和位置权限
        final List<String> permissionsToRequest = new ArrayList<>();
        permissionsToRequest.add(Manifest.permission.BLUETOOTH_SCAN);
        permissionsToRequest.add(Manifest.permission.BLUETOOTH_ADVERTISE);
        permissionsToRequest.add(Manifest.permission.BLUETOOTH_CONNECT);
        permissionsToRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // All five permissions go in one request with code 1001; onRequestPermissionsResult only
        // reacts to code 1.
        ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]), 1001);
        // 检查网络状态权限，未授予时再请求
        boolean checkNetworkState = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU || !TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_NETWORK_STATE)) {
            // The flag is set when this process lacks ACCESS_NETWORK_STATE, which triggers a
            // second request with code 2.
            checkNetworkState = checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED;
        } else {
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                checkNetworkState = true;
            }
        }
        if (checkNetworkState) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE}, 2);
        }
        progressBar = findViewById(R.id.progressBar1); // 初始化滚动条
        progressBar.setVisibility(View.GONE);   // 初始时不显示
        Button clear = ((Button) findViewById(R.id.clear));
        clear.setOnClickListener(new ScanButtonListener(this, 0));
        deviceAdapter = new DeviceListAdapter(this, this);  // 自定义与已发现设备的列表
        ListView devicesListView = findViewById(R.id.devices);
        devicesListView.setAdapter(deviceAdapter);
        devicesListView.setOnItemClickListener(new ItemClickHandler(8, this));
        // Kept in a static field so setScanning can hide and show it.
        scanButton = (Button) findViewById(R.id.button1);
        scanButton.setOnClickListener(new ScanButtonListener(this, 1));

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here means no scan keeps running while the screen is not in the foreground; if
        // no scan is running, only the menu is refreshed.
        setScanning(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only the first grant result is read. A denial shows an informational dialog
                // whose OK button and dismissal trigger nothing further.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("Permission for 6.0:", "Coarse location permission granted");
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(2131755569));
                    builder.setMessage(getString(2131755177));
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new NoopDismissListener());
                    builder.show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showSystemBars();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 当窗口重新获得焦点时（例如从对话框返回），重新应用系统栏设置
        if (hasFocus) {
            showSystemBars();
        }
    }

    public void showServicePrivacy(View view) {
        // Shows the privacy dialog on demand, whatever the stored agreement flag says, under the
        // same tag as onCreate.
        PrivacyPolicyFragment f = new PrivacyPolicyFragment();
        f.show(getSupportFragmentManager(), getString(2131755447));
    }

    /**
     * 让主窗口适配系统窗口，并显示状态栏和导航栏。
     */
    public void showSystemBars() {
        View decorView = getWindow().getDecorView();
        // Passing true makes the content lay out inside the status and navigation bars rather than
        // behind them.
        getWindow().setDecorFitsSystemWindows(true);
        WindowInsetsController controller = decorView.getWindowInsetsController();
        // When no controller is returned, only the fitting step above takes effect.
        if (controller != null) {
            controller.show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_DEFAULT);
        }
    }

    /**
     * Scan for compatible BLE devices.
     *
     * @param enable enable or disable the scan
     */
    public void setScanning(boolean enable) {
        LollipopScanCallback callback = scanCallback;
        if (enable) {
            // 在预定义的扫描周期后停止扫描。
            handler.postDelayed(new ScanStopTask(this, 1), 10000L);
            scanning = true;
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            // An empty filter list applies no filtering, so every advertising device is reported
            // to the callback.
            List<ScanFilter> filters = new ArrayList<>();
            leScanner.startScan(filters, settings, callback);
            // 出于美观目的，显示滚动条和隐藏按钮
            progressBar.setVisibility(View.VISIBLE);
            scanButton.setVisibility(View.GONE);
            Snackbar.make(progressBar, getString(R.string.scan_in_progress), Snackbar.LENGTH_SHORT).show();
        } else {
            // When no scan is running, the scanner and views are left alone, so a repeated stop
            // only refreshes the menu.
            if (scanning) {
                scanning = false;
                // The stop tasks posted for this scan go with it, so none cuts a later scan short.
                handler.removeCallbacksAndMessages(null);
                leScanner.stopScan(callback);
                // 出于美观目的，隐藏滚动条和显示按钮
                progressBar.setVisibility(View.GONE);
                scanButton.setVisibility(View.VISIBLE);
                // 如果没有发现结果，请显示提示
                if (deviceAdapter.devices.size() <= 0) {
                    Snackbar.make(progressBar, getString(R.string.scan_nothing_found), Snackbar.LENGTH_LONG).show();
                }
            }
        }
        invalidateOptionsMenu();    // 刷新菜单栏
    }
}
