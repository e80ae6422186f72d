/*
 * Reacts to Bluetooth GATT broadcasts for the main activity. A connection updates the connected
 * and retry state and requests data. A disconnection either continues a pending retry or offers a
 * reconnect dialog. Arriving data is decoded, with the received and sent text read as response and
 * request frames. Each frame is checked by length and a two-byte checksum. A response reaches the
 * current fragment with its request only when the function codes match and it arrives within 500
 * ms. The char, response and time queues on MainActivity are static and shared with the sending
 * side.
 */
package app.ble.scan;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.brisara.ydebms001.BleService;
import com.brisara.ydebms001.MainActivity;
import com.brisara.ydebms001.R;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

import protocol.BatteryDataHandler;
import protocol.BatteryPacket;
import protocol.Frame;
import protocol.ByteValueDecoder;
import com.google.android.material.snackbar.Snackbar;

public final class GattEventReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                MainActivity activity = (MainActivity) this.target;
                String action = intent.getAction();
                Runnable retryRunnable = activity.retryRunnable;
                Handler handler = activity.uiHandler;
                switch (action) {
                    case "com.cypress.academy.ble101_robot.ACTION_GATT_CONNECTED":
                        Log.i("MainActivity", "Received ACTION_CONNECTED");
                        activity.connected = true;
                        // A successful connection ends the retry cycle: the scheduled retry is
                        // cancelled, the counters are reset, and any reconnect dialog is dismissed
                        // so its buttons can no longer be pressed.
                        handler.removeCallbacks(retryRunnable);
                        activity.retryCount = 0;
                        activity.retryPending = false;
                        if (activity.dialog != null) {
                            activity.dialog.dismiss();
                            activity.dialog = null;
                        }
                        Snackbar.make(activity.rootView, activity.getString(R.string.message_connected), Snackbar.LENGTH_SHORT).show();
                        if (activity.currentFragment != null) {
                            ((BatteryDataHandler) activity.currentFragment).scheduleRefresh(1000);
                            return;
                        }
                        return;
                    case "com.cypress.academy.ble101_robot.ACTION_GATT_DISCONNECTED":
                        Log.i("MainActivity", "Received ACTION_DISCONNECTED");
                        activity.connected = false;
                        handler.removeCallbacks(retryRunnable);
                        Snackbar.make(activity.rootView, activity.getString(R.string.message_disconnected), Snackbar.LENGTH_SHORT).show();
                        // While a retry is pending, each disconnect feeds straight into the next
                        // retryConnect; the user is asked only when no retry is pending.
                        if (!activity.retryPending) {
                            if (!activity.isFinishing() && !activity.isDestroyed()) {
                                String str = MainActivity.bleAddress;
                                // A null or empty stored address leaves nothing to reconnect to,
                                // so only a notice is shown.
                                if (str == null || str.length() == 0) {
                                    Snackbar.make(activity.rootView, activity.getString(R.string.message_no_device), Snackbar.LENGTH_SHORT).show();
                                    return;
                                } else if (activity.dialog == null || !activity.dialog.isShowing()) {
                                    activity.dialog = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.title_reconnect)).setMessage(activity.getString(R.string.message_reconnect)).setPositiveButton((int) R.string.button_reconnect, (DialogInterface.OnClickListener) new DialogChoiceListener(activity, 0)).setNegativeButton((int) R.string.button_cancel, (DialogInterface.OnClickListener) new DialogChoiceListener(activity, 1)).setOnDismissListener(new ClearDialogOnDismiss(activity)).show();
                                    return;
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        } else {
                            activity.retryConnect();
                            return;
                        }
                    case "com.cypress.academy.ble101_robot.ACTION_DATA_AVAILABLE":
                        // The received text is read from BleService.receivedData. Nothing happens
                        // when it is null or empty, or when no fragment is shown.
                        String str2 = BleService.receivedData;
                        if (str2 != null && str2.length() > 0 && activity.currentFragment != null) {
                            // ClickDispatcher's 200 ms refresh throttle measures against this
                            // arrival time.
                            activity.lastEventTime = System.currentTimeMillis();
                            // responseQueue is not cleared in this method, so characters from
                            // earlier broadcasts stay in front of these. The response is decoded
                            // from the whole queue and the request from whatever charQueue holds.
                            for (char add : str2.toCharArray()) {
                                MainActivity.responseQueue.add(add);
                            }
                            String responseText = MainActivity.queueToString(activity, MainActivity.responseQueue);
                            String requestText = MainActivity.queueToString(activity, MainActivity.charQueue);

                            // Received frame; null when too short, checksum wrong or length not matching its function
                            byte[] responseBytes = ByteValueDecoder.toBytes(responseText);
                            Frame response;
                            // A frame is accepted only if it has at least 7 bytes and its last two
                            // bytes, read high byte first, equal what ByteValueDecoder.checksum returns
                            // for the array and the length minus 2. For a 9-byte frame, that
                            // compares ByteValueDecoder.checksum(bytes, 7) with (b7 << 8) | b8.
                            if (responseBytes.length < 7 || ByteValueDecoder.checksum(responseBytes, responseBytes.length - 2)
                                    != ((responseBytes[responseBytes.length - 2] & 0xff) << 8 | responseBytes[responseBytes.length - 1] & 0xff)) {
                                response = null;
                            } else {
                                response = new Frame();
                                ArrayList values = response.values;
                                response.timestamp = System.currentTimeMillis();
                                byte unitAddress = responseBytes[0];
                                byte function = responseBytes[1];
                                response.command = function;
                                // Codes 3 and 4 take their value count from byte 2, and code 6
                                // reads one address and one value. Any other code keeps a frame
                                // with only its function code and timestamp.
                                if (function != 3 && function != 4) {
                                    if (function == 6) {
                                        if (responseBytes.length == 8) {
                                            // Function 6 needs exactly 8 bytes: the address comes
                                            // from bytes 2 and 3 and one value from bytes 4 and 5.
                                            // Each is read big-endian and unsigned through the
                                            // 0xff masks.
                                            response.address = (responseBytes[2] & 0xff) << 8 | responseBytes[3] & 0xff;
                                            values.add(Integer.valueOf((responseBytes[4] & 0xff) << 8 | responseBytes[5] & 0xff));
                                        } else {
                                            response = null;
                                        }
                                    }
                                } else {
                                    byte byteCount = responseBytes[2];
                                    // Byte 2 plus the 5 other bytes must equal the length. For
                                    // example, byteCount 4 needs a 9-byte frame and yields two
                                    // values, from bytes 3-4 and 5-6; a mismatch drops the frame.
                                    if (byteCount + 5 == responseBytes.length) {
                                        for (int i = 0; i < byteCount; i += 2) {
                                            values.add(Integer.valueOf((responseBytes[i + 3] & 0xff) << 8 | responseBytes[i + 4] & 0xff));
                                        }
                                    } else {
                                        response = null;
                                    }
                                }
                            }

                            // Sent frame; null when too short or checksum wrong
                            byte[] requestBytes = ByteValueDecoder.toBytes(requestText);
                            Frame request;
                            // The request gets the same length and checksum test as the response.
                            if (requestBytes.length < 7 || ByteValueDecoder.checksum(requestBytes, requestBytes.length - 2)
                                    != ((requestBytes[requestBytes.length - 2] & 0xff) << 8 | requestBytes[requestBytes.length - 1] & 0xff)) {
                                request = null;
                            } else {
                                request = new Frame();
                                request.timestamp = System.currentTimeMillis();
                                byte requestUnitAddress = requestBytes[0];
                                request.command = requestBytes[1];
                                // Every valid request is read with one fixed layout, whatever its
                                // function code: the address from bytes 2-3 and one value from
                                // bytes 4-5.
                                request.address = (requestBytes[2] & 0xff) << 8 | requestBytes[3] & 0xff;
                                request.values.add(Integer.valueOf((requestBytes[4] & 0xff) << 8 | requestBytes[5] & 0xff));
                            }
                            if (request != null) {
                                // The request's time is replaced by the oldest entry in timeQueue,
                                // so the 500 ms window runs from that recorded time rather than
                                // from this parse.
                                request.timestamp = ((Long) MainActivity.timeQueue.peek()).longValue();
                            }
                            BatteryPacket batteryPacket = new BatteryPacket();
                            batteryPacket.request = null;
                            batteryPacket.response = null;
                            batteryPacket.text = str2;
                            // Both queues of the sending side are cleared as soon as both frames
                            // parse, whether or not the pair is accepted below.
                            if (response != null && request != null) {
                                MainActivity.charQueue.clear();
                                MainActivity.timeQueue.clear();
                                // Only a response arriving within 500 ms of its request is paired with it
                                long j4 = response.timestamp - request.timestamp;
                                // For example, a request time of 10000 and a response time of
                                // 10320 give 320 and pass. A difference of 0, a negative one, or
                                // one of 500 or more does not.
                                if (j4 > 0 && j4 < 500) {
                                    // A matching function code is the last test; only then does
                                    // the fragment receive the packet holding both frames.
                                    if (response.command == request.command) {
                                        batteryPacket.request = request;
                                        batteryPacket.response = response;
                                        ((BatteryDataHandler) activity.currentFragment).onPacket(batteryPacket);
                                        return;
                                    }
                                    batteryPacket.response = response;
                                }
                                return;
                            }
                            // When either frame failed to parse, the packet carrying only the raw
                            // text is delivered only if the current fragment is the raw data
                            // fragment.
                            TerminalFragment rawDataFragment = activity.terminalFragment;
                            androidx.fragment.app.Fragment current = activity.currentFragment;
                            if (rawDataFragment == current) {
                                ((BatteryDataHandler) current).onPacket(batteryPacket);
                                return;
                            }
                            return;
                        }
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    public GattEventReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
