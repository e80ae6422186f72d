/*
 * Keeps a Bluetooth LE connection alive as a bound foreground service, holding the connection
 * objects in static fields that MainActivity reads and replaces directly. Creation sets up a
 * low-importance notification channel and promotes the service to the foreground at once.
 * startForegroundNotification and updateNotification hand off to each other on
 * isForegroundStarted, so the first call posts through startForeground and later calls replace the
 * same notification id 1001. Binding hands out one BleServiceBinder wrapping this instance, and
 * unbinding disconnects and closes the shared GATT, leaves the foreground and stops the service.
 */
package com.brisara.ydebms001;

import app.ble.scan.BleGattCallback;
import app.ble.scan.BleServiceBinder;

import util.ListUtil;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BleService extends Service {
    /**
     * Connection state is static, so it outlives any one instance and is shared with MainActivity.
     * deviceAddress names the device bluetoothGatt was opened for, which lets connectDevice reuse
     * that GATT for the same address.
     */
    public static String deviceAddress;
    /**
     * Null until MainActivity.connectDevice opens a connection; onUnbind closes it and sets it
     * back to null, so the next connect builds a new one.
     */
    public static BluetoothGatt bluetoothGatt = null;
    /**
     * Target of every command write in MainActivity.OnEvent; while it is null, commands are queued
     * but nothing is sent.
     */
    public static BluetoothGattCharacteristic writeCharacteristic;
    /**
     * While null, connectDevice logs and makes no attempt, onUnbind skips the disconnect, and
     * OnEvent logs instead of writing.
     */
    public static BluetoothAdapter bluetoothAdapter;
    public static BluetoothManager bluetoothManager;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static String receivedData;
    public static boolean autoConnect;
    public final BleServiceBinder binder = new BleServiceBinder(this);
    public NotificationManager notificationManager;
    /**
     * True between a successful startForeground and the matching stopForeground; it decides
     * whether a notification is posted through startForeground or replaced through notify.
     */
    public boolean isForegroundStarted = false;
    /**
     * Handed to connectGatt by MainActivity.connectDevice, so GATT events for every new connection
     * reach this service through it.
     */
    public final BleGattCallback gattCallback = new BleGattCallback(this);

    public BleService() {

    }

    /**
     * setPackage limits this implicit broadcast to this app, so only receivers inside it, such as
     * MainActivity's GattEventReceiver, get it.
     */
    public static void broadcastAction(BleService service, final String action) {
        final Intent intent = new Intent(action);
        intent.setPackage(service.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.sendBroadcast(intent);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The id here must match the one given to Notification.Builder in buildNotification;
            // low importance shows the notification without sound.
            NotificationChannel channel = new NotificationChannel(
                    "ble_connection_channel",
                    getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription(getString(R.string.notification_channel_desc));
            notificationManager.createNotificationChannel(channel);
        }
        // Promotes the service as soon as it is created, whether it was started or only bound.
        startForegroundNotification(getString(R.string.notification_default_text));
    }

    @Override
    public final void onDestroy() {
        if (isForegroundStarted) {
            stopForeground(true);
            isForegroundStarted = false;
        }
        super.onDestroy();
    }

    /**
     * Builds a fresh notification on each call from a blank Notification, so every builder setting
     * takes its default apart from the title, the given text, the launcher icon, the ongoing and
     * only-alert-once flags and the tap intent; callers post the result.
     */
    public final Notification buildNotification(String contentText) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping brings up MainActivity, clearing activities above it and reusing the top
        // instance instead of stacking another.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pi = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        List<Notification.Action> actions = new ArrayList<>();
        List<Notification.Action> wearableActions = new ArrayList<>();
        List<Notification.Action> wearActions = new ArrayList<>();

        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        List<String> people = new ArrayList<>();

        String title = getString(R.string.notification_title);

        CharSequence titleCs = title;
        // Title and text are cut to their first 5120 characters, e.g. a 6000-character message
        // keeps characters 0 to 5119; a null text skips the cut.
        if (titleCs != null && title.length() > 5120) {
            titleCs = titleCs.subSequence(0, 5120);
        }
        CharSequence contentTextC = contentText;
        if (contentTextC != null && contentText.length() > 5120) {
            contentTextC = contentTextC.subSequence(0, 5120);
        }

        notification.icon = R.mipmap.ic_launcher;
        // Read back below through setOngoing and setOnlyAlertOnce, so the notification cannot be
        // swiped away and replacements posted by updateNotification do not alert again.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
        List<String> remoteInputHistory = new ArrayList<>();

        Bundle extrasBundle = new Bundle();

        Notification.Builder b = new Notification.Builder(this, "ble_connection_channel");

        b.setWhen(notification.when)
                .setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView)
                .setTicker(notification.tickerText, null)
                .setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setDefaults(notification.defaults)
                .setContentTitle(titleCs)
                .setContentText(contentTextC)
                .setContentInfo(null)
                .setContentIntent(pi)
                .setDeleteIntent(notification.deleteIntent)
                .setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setLargeIcon((Bitmap) null)
                .setNumber(0)
                .setProgress(0, 0, false);

        b.setSubText(null)
                .setUsesChronometer(false)
                .setPriority(0);

        Iterator<Notification.Action> actionIterator = actions.iterator();
        if (actionIterator.hasNext()) {
            throw ListUtil.castFailure(actionIterator);
        }

        b.setShowWhen(true);

        b.setLocalOnly(false)
                .setGroup(null)
                .setGroupSummary(false)
                .setSortKey(null);

        b.setCategory(null)
                .setColor(Notification.COLOR_DEFAULT)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPublicVersion(null)
                .setSound(notification.sound, notification.audioAttributes);

        if (!people.isEmpty()) {
            for (String person : people) {
                b.addPerson(person);
            }
        }

        Bundle extrasBundle2 = null;

        if (wearActions.size() > 0) {
            extrasBundle2 = new Bundle();
            Bundle heavy = extrasBundle2.getBundle("android.car.EXTENSIONS");
            if (heavy == null) heavy = new Bundle();
            Bundle heavyCopy = new Bundle(heavy);

            Bundle invisible = new Bundle();
            if (wearActions.size() > 0) {
                Integer.toString(0);
                if (wearActions.get(0) == null) {
                    new Bundle();
                    throw null;
                }
                throw new ClassCastException();
            }
            heavy.putBundle("invisible_actions", invisible);
            heavyCopy.putBundle("invisible_actions", invisible);
            extrasBundle2.putBundle("android.car.EXTENSIONS", heavy);
            extrasBundle.putBundle("android.car.EXTENSIONS", heavyCopy);
        }

        b.setExtras(extrasBundle2)
                .setRemoteInputHistory((CharSequence[]) null);

        b.setBadgeIconType(Notification.BADGE_ICON_NONE)
                .setSettingsText(null)
                .setShortcutId(null)
                .setTimeoutAfter(0L)
                .setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);

        // The channel id literal is never empty, so this always clears the sound, defaults, lights
        // and vibration set earlier, leaving alerting to the channel.
        if (!TextUtils.isEmpty("ble_connection_channel")) {
            b.setSound(null)
                    .setDefaults(0)
                    .setLights(0, 0, 0)
                    .setVibrate(null);
        }

        Iterator<Notification.Action> wearableIterator = wearableActions.iterator();
        if (wearableIterator.hasNext()) {
            throw ListUtil.castFailure(wearableIterator);
        }

        b.setAllowSystemGeneratedContextualActions(true);
        b.setBubbleMetadata(null);

        return b.build();
    }

    /**
     * The two methods recurse into each other at most once: each branch that delegates relies on a
     * flag value that sends the other method down its direct path.
     */
    public final void startForegroundNotification(String contentText) {
        if (isForegroundStarted) {
            updateNotification(contentText);
            return;
        }
        Notification notification = buildNotification(contentText);
        startForeground(1001, notification);
        isForegroundStarted = true;
    }

    public final void updateNotification(String contentText) {
        if (!isForegroundStarted) {
            startForegroundNotification(contentText);
            return;
        }
        Notification notification = buildNotification(contentText);
        if (notificationManager != null) {
            // Uses the same id as startForeground, so the posted notification replaces the
            // foreground one rather than adding a second.
            notificationManager.notify(1001, notification);
        }
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        // Disconnecting needs both the adapter and the GATT; without the adapter, the GATT is
        // still closed below.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w("BleService", "BluetoothAdapter not initialized");
        }
        else {
            bluetoothGatt.disconnect();
        }

        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            // Nulling the shared GATT makes MainActivity.connectDevice open a new connection
            // instead of reusing this closed one.
            bluetoothGatt = null;
        }

        if (isForegroundStarted) {
            stopForeground(true);
            isForegroundStarted = false;
        }

        stopSelf();
        return super.onUnbind(intent);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        String notifText = getString(R.string.notification_default_text);
        startForegroundNotification(notifText);
        return START_STICKY;
    }
}
