/*
 * Checks the BLE link between MainActivity and BleService. The scenarios are: connecting through
 * the foreground service, losing the BMS's range, the reconnect dialog and its limit of five
 * tries, String commands posted on the EventBus being written to GATT, and leaving with Back. Each
 * test builds its own AppDriver and connects, then moves the Robolectric clock with AppDriver.idle
 * so that scheduled retries run.
 */
package com.brisara.ydebms001;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.view.KeyEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowAlertDialog;

import bms.BmsStandIn;
import protocol.ByteValueDecoder;

/** Jobs 6 to 9 and 23: connect, lost link, send, receive, leave. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    private static String notificationText(BleService service) {
        // Reads the text of notification 1001 from the shadowed NotificationManager. It throws if
        // that notification was never posted.
        Notification shown = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(1001);
        return shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void openingTheBmsConnectsThroughTheForegroundService() {
        AppDriver driver = new AppDriver(true);
        MainActivity main = driver.connect();
        assertTrue(main.connected);
        assertNotNull(shadowOf(driver.service).getLastForegroundNotification());
        assertEquals(main.getString(R.string.note_connected), notificationText(driver.service));
        assertEquals(BmsStandIn.ADDRESS, BleService.deviceAddress);
        assertEquals(BmsStandIn.WRITE, BleService.writeCharacteristic.getUuid());
        // the dashboard asked the unit's address over the link and got the stand-in's
        assertEquals(driver.bms.device.unitAddress, main.pendingCount);
    }

    @Test
    public void lostLinkOffersReconnectWhichGivesUpAfterFiveTries() {
        AppDriver driver = new AppDriver(true);
        MainActivity main = driver.connect();
        // Taking the BMS out of range drops the link, and 10 ms is enough for the activity to show
        // the reconnect dialog.
        driver.bms.setInRange(false);
        AppDriver.idle(10);
        assertFalse(main.connected);
        assertEquals(main.getString(R.string.note_disconnected), notificationText(driver.service));
        assertTrue(main.dialog.isShowing());

        // The positive button starts the first try at once. The count then reaches 4 within 35 s
        // and 5 within 10 s more, with nothing pending. It stays at 5 through a further 30 s.
        main.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(10);
        assertEquals(1, main.retryCount);
        assertEquals(main.getString(R.string.tips_reconnecting_progress, 1, 5), AppDriver.snackbarText(main));
        AppDriver.idle(35_000);
        assertEquals(4, main.retryCount);
        assertTrue(main.retryPending);
        AppDriver.idle(10_000);
        assertEquals(5, main.retryCount);
        assertFalse(main.retryPending);
        AppDriver.idle(30_000);
        assertEquals(5, main.retryCount);
        assertFalse(main.connected);
    }

    @Test
    public void reconnectSucceedsOnceTheBmsIsBackInRange() {
        AppDriver driver = new AppDriver(true);
        MainActivity main = driver.connect();
        driver.bms.setInRange(false);
        AppDriver.idle(10);
        main.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(10);
        // The BMS is back before the tries run out, so within 10 s the link returns and the count,
        // the pending flag and the dialog are all reset.
        driver.bms.setInRange(true);
        AppDriver.idle(10_000);
        assertTrue(main.connected);
        assertEquals(0, main.retryCount);
        assertFalse(main.retryPending);
        assertNull(main.dialog);
    }

    @Test
    public void cancellingTheReconnectGivesUpWithANotice() {
        AppDriver driver = new AppDriver(true);
        MainActivity main = driver.connect();
        driver.bms.setInRange(false);
        AppDriver.idle(10);
        // The negative button shows the cancelled notice. Nothing is retried, and 20 s later the
        // app is still disconnected.
        main.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(main.getString(R.string.message_reconnect_cancelled), AppDriver.snackbarText(main));
        AppDriver.idle(20_000);
        assertFalse(main.connected);
        assertFalse(main.retryPending);
    }

    @Test
    public void aPostedCommandIsWrittenToTheBms() {
        AppDriver driver = new AppDriver(true);
        MainActivity main = driver.connect();
        // A read of two registers from 100 on unit 1, encoded as hex. Posting that String is what
        // sends it.
        String frame = ByteValueDecoder.encode(ByteValueDecoder.buildRequest(1, 3, 100, 2));
        EventBus.getDefault().post(frame);
        assertArrayEquals(ByteValueDecoder.decode(frame), shadowOf(BleService.bluetoothGatt).getLatestWrittenBytes());
        assertEquals(frame, MainActivity.queueToString(main, MainActivity.charQueue));
    }

    @Test
    public void commandsAreRefusedWhenNotConnectedAndGatedFor150Ms() {
        AppDriver driver = new AppDriver(true);
        MainActivity main = driver.connect();
        // Waits out the dashboard's own reads so that the latest written bytes come from this
        // test.
        AppDriver.idle(5_000);
        String first = ByteValueDecoder.encode(ByteValueDecoder.buildRequest(1, 3, 100, 2));
        String second = ByteValueDecoder.encode(ByteValueDecoder.buildRequest(1, 3, 200, 2));
        EventBus.getDefault().post(first);
        AppDriver.idle(100);
        // Sets the last event to 100 ms ago, so the second post is dropped and the first frame
        // stays the latest write. At 150 ms the same post goes through.
        main.lastEventTime = ShadowSystem.currentTimeMillis() - 100;
        MainActivity.charQueue.add('0');
        EventBus.getDefault().post(second);
        assertArrayEquals(ByteValueDecoder.decode(first), shadowOf(BleService.bluetoothGatt).getLatestWrittenBytes());
        main.lastEventTime = ShadowSystem.currentTimeMillis() - 150;
        EventBus.getDefault().post(second);
        assertArrayEquals(ByteValueDecoder.decode(second), shadowOf(BleService.bluetoothGatt).getLatestWrittenBytes());

        driver.bms.setInRange(false);
        AppDriver.idle(10);
        // With the time gate cleared, the post is still refused because the link is down, and the
        // connect hint appears instead.
        main.lastEventTime = 0;
        EventBus.getDefault().post(first);
        assertArrayEquals(ByteValueDecoder.decode(second), shadowOf(BleService.bluetoothGatt).getLatestWrittenBytes());
        assertEquals(main.getString(R.string.tips_on_ble_connected), AppDriver.snackbarText(main));
    }

    @Test
    public void backOffersDisconnectWhichClosesTheLinkAndReturns() {
        AppDriver driver = new AppDriver(true);
        MainActivity main = driver.connect();
        // Back is consumed and opens the exit confirmation. OK closes GATT and finishes with
        // result code 17.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.msg_exit_confirm), shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(10);
        assertFalse(shadowOf(BleService.bluetoothGatt).isConnected());
        assertFalse(main.connected);
        assertTrue(main.isFinishing());
        assertEquals(17, shadowOf(main).getResultCode());
    }
}
