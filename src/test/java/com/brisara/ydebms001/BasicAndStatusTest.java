package com.brisara.ydebms001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import bms.BmsDevice;
import protocol.ByteValueDecoder;

/** Jobs 13 (basic parameters, read only) and 21 (status flags of register 98), from ScanActivity. */
@RunWith(RobolectricTestRunner.class)
public class BasicAndStatusTest {

    /** Every frame a screen posts on the bus, as "function:start+count". */
    public static class Sent {
        final List<String> frames = new ArrayList<>();

        @Subscribe
        public void on(String hex) {
            byte[] b = ByteValueDecoder.decode(hex);
            frames.add((b[1] & 0xff) + ":" + ((b[2] & 0xff) << 8 | b[3] & 0xff) + "+" + ((b[4] & 0xff) << 8 | b[5] & 0xff));
        }
    }

    private AppDriver d;
    private MainActivity main;
    private BmsDevice bms;
    private final Sent sent = new Sent();

    @Before
    public void connect() {
        d = new AppDriver(true);
        main = d.connect();
        bms = d.bms.device;
        EventBus.getDefault().register(sent);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(sent);
    }

    private ListView show(androidx.fragment.app.Fragment screen) {
        sent.frames.clear();
        d.show(screen, 5_000);
        return screen.getView().findViewById(R.id.list_view);
    }

    /** Reads the screen again, as the refresh does, after the registers were changed. */
    private void reread(protocol.BatteryDataHandler screen) {
        AppDriver.idle(200);
        sent.frames.clear();
        screen.scheduleRefresh(10);
        AppDriver.idle(5_000);
    }

    // ---- job 13: basic parameters ----

    @Test
    public void basicParametersReadInTwoChunksAndShowScaledRows() {
        int[] seed = {5321, -100, 12345, 876, 999, 10, 321, 120, 65535, 1, 2, 0};
        for (int code = 0; code < seed.length; code++) {
            bms.set(code, seed[code]);
        }
        bms.set(12, 4444);   // past the last code: never asked for
        ListView list = show(main.fragmentTwo);
        assertEquals(Arrays.asList("3:0+7", "3:7+5"), sent.frames);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(12, main.progressBar.getProgress());
        String[] shown = {"53.21V", "-1.00A", "123.45Ah", "87.6%", "99.9%", "1.0%", "321cycles", "120min",
            "Unlimited", "Always effective", "Charging", "Normal"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals("row " + i, String.valueOf(i + 1), text(list, i, R.id.tv_list_index));
            assertEquals("row " + i, shown[i], text(list, i, R.id.tv_h_value));
        }
        assertEquals("Total voltage", text(list, 0, R.id.tv_h_item_name));

        // read only: a tap opens nothing and sends nothing
        AppDriver.idle(200);
        ShadowAlertDialog.reset();
        sent.frames.clear();
        shadowOf(list).performItemClick(0);
        AppDriver.idle(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList(), sent.frames);
    }

    @Test
    public void basicParametersLimitsAndStateLabels() {
        // {charge time, discharge time, mode, charge state, balance state} -> their texts
        Object[][] cases = {
            {65535, 90, 0, 0, 7, "No limit", "90min", "Normal", "Normal", "Balancing"},
            {65534, 65535, 5, 1, 0, "65534min", "Unlimited", "Free", "Balancing", "Normal"},
            {0, 0, 2, 3, 1, "0min", "0min", "Free", "Closed", "Balancing"},
        };
        ListView list = show(main.fragmentTwo);
        for (Object[] c : cases) {
            for (int i = 0; i < 5; i++) {
                bms.set(7 + i, (Integer) c[i]);
            }
            reread(main.fragmentTwo);
            assertEquals(Arrays.asList("3:0+7", "3:7+5"), sent.frames);
            for (int i = 0; i < 5; i++) {
                assertEquals(Arrays.toString(c), c[5 + i], text(list, 7 + i, R.id.tv_h_value));
            }
        }
    }

    // ---- job 21: status flags ----

    @Test
    public void statusFlagsShowTheBitsOfRegister98() {
        bms.set(97, 0xffff);
        bms.set(98, 1 | 1 << 2 | 1 << 11 | 1 << 15);
        bms.set(99, 0xffff);
        ListView list = show(main.scheduleFragment);
        assertEquals(Arrays.asList("3:98+1"), sent.frames);
        assertEquals(16, list.getAdapter().getCount());
        assertEquals(16, main.progressBar.getProgress());
        assertEquals("Cell over-voltage", text(list, 0, R.id.item_name));
        assertEquals("Alarm", text(list, 0, R.id.item_value));
        assertEquals(Color.RED, color(list, 0));
        assertEquals("Normal", text(list, 1, R.id.item_value));
        assertEquals(Color.BLUE, color(list, 1));
        assertEquals("Alarm", text(list, 2, R.id.item_value));
        assertEquals("Abnormal", text(list, 11, R.id.item_value));
        assertEquals("Normal", text(list, 12, R.id.item_value));
        assertEquals("Switch state", text(list, 15, R.id.item_name));
        assertEquals("Open", text(list, 15, R.id.item_value));
        assertEquals(Color.BLUE, color(list, 15));
    }

    @Test
    public void statusFlagsClearOnEachReadAndTheSwitchRowStaysBlue() {
        bms.set(98, 0xffff);
        ListView list = show(main.scheduleFragment);
        assertEquals("Fault", text(list, 12, R.id.item_value));
        bms.set(98, 1 << 12);
        reread(main.scheduleFragment);
        assertEquals(Arrays.asList("3:98+1"), sent.frames);
        for (int i = 0; i < 15; i++) {
            assertEquals("row " + i, i == 12 ? "Fault" : "Normal", text(list, i, R.id.item_value));
        }
        assertEquals("Closed", text(list, 15, R.id.item_value));
        assertEquals(Color.BLUE, color(list, 15));
    }

    @Test
    public void withoutTheUnitAddressEachScreenAsksForItFirst() {
        bms.set(0, 4800);
        bms.set(98, 1);
        main.pendingCount = 0;   // as a new MainActivity has it
        ListView basic = show(main.fragmentTwo);
        assertEquals(Arrays.asList("4:0+1", "3:0+7", "3:7+5"), sent.frames);
        assertEquals(1, main.pendingCount);
        assertEquals("48.00V", text(basic, 0, R.id.tv_h_value));
        main.pendingCount = 0;
        ListView status = show(main.scheduleFragment);
        assertEquals(Arrays.asList("4:0+1", "3:98+1"), sent.frames);
        assertEquals("Alarm", text(status, 0, R.id.item_value));
    }

    // ---- helpers ----

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static int color(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.item_value)).getCurrentTextColor();
    }
}
