/*
 * Checks how a reply from the BMS is matched to the request it answers. Each test fills
 * MainActivity's static request queues as a send would, moves the Robolectric clock on, puts a
 * reply in BleService.receivedData and broadcasts the data-available action. It then reads what
 * the Screen fragment got through onPacket. The @Before step connects and makes Screen the current
 * fragment, so every exchange ends up there.
 */
package com.brisara.ydebms001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

import protocol.BatteryDataHandler;
import protocol.BatteryPacket;
import protocol.ByteValueDecoder;

/** Job 9's rules: a reply is CRC- and length-checked and paired within 500 ms by function. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {

    /** Stands for the shown screen, to see what GattEventReceiver hands on. */
    public static class Screen extends Fragment implements BatteryDataHandler {
        /**
         * Keeps every packet onPacket receives, in arrival order, so tests can count them and read
         * each paired request and response.
         */
        final List<BatteryPacket> packets = new ArrayList<>();

        /**
         * Left empty, so a refresh request has no effect on this screen and only exchange() makes
         * traffic.
         */
        @Override
        public void scheduleRefresh(int delayMillis) {
        }

        @Override
        public void onPacket(BatteryPacket packet) {
            packets.add(packet);
        }
    }

    private MainActivity main;
    private Screen screen;

    @Before
    public void connect() {
        // Idling 5 s after connecting lets the startup exchanges run their course before the
        // queues are cleared and reused.
        main = new AppDriver(true).connect();
        AppDriver.idle(5_000);
        screen = new Screen();
        // Screen is a BatteryDataHandler, and setting it as currentFragment makes it the screen
        // that gets the packets.
        main.currentFragment = screen;
    }

    /** The request as OnEvent records it, then the reply arriving the given time later. */
    private void exchange(String request, long replyAfterMillis, String reply) {
        // Clearing all three static queues first keeps a leftover request or reply from being
        // paired with this one.
        MainActivity.charQueue.clear();
        MainActivity.timeQueue.clear();
        MainActivity.responseQueue.clear();
        // The request is recorded as the hex text of its frame, one char at a time, with its send
        // time in timeQueue. The reply's delay is counted from that stamp.
        for (char c : request.toCharArray()) {
            MainActivity.charQueue.add(c);
        }
        MainActivity.timeQueue.add(ShadowSystem.currentTimeMillis());
        AppDriver.idle(replyAfterMillis);
        BleService.receivedData = reply;
        // setPackage keeps the broadcast inside this app. Idling 0 ms runs the receiver's queued
        // work, so the screen has the result before the caller asserts.
        main.sendBroadcast(new Intent("com.cypress.academy.ble101_robot.ACTION_DATA_AVAILABLE").setPackage(main.getPackageName()));
        AppDriver.idle(0);
    }

    /**
     * Hex text of a function-3 read frame for unit 1. For example, read(0, 10) gives
     * 01030000000AC5CD.
     */
    private static String read(int start, int count) {
        return ByteValueDecoder.encode(ByteValueDecoder.buildRequest(1, 3, start, count));
    }

    @Test
    public void crcIsModbusSentLowByteFirst() {
        // The bytes are 01 unit, 03 function, 0000 start and 000A count. checksum over the first 6
        // bytes equals 0xC5CD, the last two bytes in the order they are sent.
        assertEquals("01030000000AC5CD", read(0, 10));
        byte[] frame = ByteValueDecoder.decode("01030000000AC5CD");
        assertEquals(0xC5CD, ByteValueDecoder.checksum(frame, 6));
    }

    @Test
    public void aMatchingReplyWithin500MsReachesTheScreenWithItsRequest() {
        // 499 ms is just inside the window. The reply 01 03 04 0CE4 FFFE holds two registers,
        // 0x0CE4 = 3300 and 0xFFFE = 65534, which stays unsigned.
        exchange(read(0x10, 2), 499, ByteValueDecoder.encode(new byte[]{1, 3, 4, 0x0C, (byte) 0xE4, (byte) 0xFF, (byte) 0xFE}));
        assertEquals(1, screen.packets.size());
        BatteryPacket packet = screen.packets.get(0);
        assertEquals(0x10, packet.request.address);
        assertEquals(3, packet.response.command);
        assertEquals(List.of(3300, 65534), packet.response.values);
        // Pairing uses up the recorded request, leaving charQueue empty.
        assertTrue(MainActivity.charQueue.isEmpty());

        // A write request is paired with an echo of the same frame. Its response carries the
        // register address and the value written.
        exchange(ByteValueDecoder.encode(ByteValueDecoder.encodeWrite(1, 0x5a60, 7)), 30,
                ByteValueDecoder.encode(ByteValueDecoder.encodeWrite(1, 0x5a60, 7)));
        assertEquals(0x5a60, screen.packets.get(1).response.address);
        assertEquals(List.of(7), screen.packets.get(1).response.values);
    }

    @Test
    public void lateOrMismatchedRepliesAreNotPaired() {
        String reply = ByteValueDecoder.encode(new byte[]{1, 3, 2, 0, 5});
        // At exactly 500 ms the reply counts as late and nothing is handed on.
        exchange(read(0, 1), 500, reply);
        assertEquals(0, screen.packets.size());
        // A function-4 request is not paired with a function-3 reply, even well inside the window.
        exchange(ByteValueDecoder.encode(ByteValueDecoder.buildRequest(1, 4, 0, 1)), 30, reply);
        assertEquals(0, screen.packets.size());
        exchange(read(0, 1), 0, reply);
        assertEquals(0, screen.packets.size());
    }

    @Test
    public void repliesWithABadCrcOrLengthAreDropped() {
        String good = ByteValueDecoder.encode(new byte[]{1, 3, 2, 0, 5});
        // The same frame with its last byte changed to 00.
        exchange(read(0, 1), 30, good.substring(0, good.length() - 2) + "00");
        // The byte count says 4, but fewer data bytes follow than it declares.
        exchange(read(0, 1), 30, ByteValueDecoder.encode(new byte[]{1, 3, 4, 0, 5}));
        // A function-6 frame sent in answer to a function-3 read.
        exchange(read(0, 1), 30, ByteValueDecoder.encode(new byte[]{1, 6, 0, 5, 0}));
        // Only two bytes, too short to be a frame.
        exchange(read(0, 1), 30, "0103");
        assertEquals(0, screen.packets.size());
    }
}
