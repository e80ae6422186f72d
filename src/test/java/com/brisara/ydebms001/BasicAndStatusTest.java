/*
 * Drives the basic-parameter and status screens end to end: each test starts connected on the
 * dashboard, seeds device registers with bms.set, switches screens and then checks both the exact
 * frames posted on the bus and the text and colour of the list rows. Clearing d.sent just before a
 * switch or a refresh means the assertions see only the frames that step caused. The reread helper
 * repeats a screen's read after the registers change, so one test can walk several cases on the
 * same screen.
 */
package com.brisara.ydebms001;

import static com.brisara.ydebms001.AppDriver.UNIT_QUERY;
import static com.brisara.ydebms001.AppDriver.read;
import static com.brisara.ydebms001.AppDriver.rowText;
import static com.brisara.ydebms001.AppDriver.rowView;
import static com.brisara.ydebms001.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import bms.BmsDevice;

/** Jobs 13 (basic parameters, read only) and 21 (status flags of register 98), from ScanActivity. */
@RunWith(RobolectricTestRunner.class)
public class BasicAndStatusTest {

    /**
     * All three are set again before each test by connect.
     */
    private AppDriver d;
    private MainActivity main;
    private BmsDevice bms;

    /**
     * A new AppDriver resets the app's static link state, so no test depends on another's order;
     * true means the agreement is already accepted.
     */
    @Before
    public void connect() {
        d = new AppDriver(true);
        main = d.connect();
        bms = d.bms.device;
    }

    /**
     * Five seconds leaves time for every chunked read to be answered before the rows are checked.
     */
    private ListView show(androidx.fragment.app.Fragment screen) {
        d.sent.clear();
        d.show(screen, 5_000);
        return screen.getView().findViewById(R.id.list_view);
    }

    /** Reads the screen again, as the refresh does, after the registers were changed. */
    private void reread(protocol.BatteryDataHandler screen) {
        // Waiting 200 ms first gets past the 150 ms send gate, which would otherwise hold the
        // refresh back.
        AppDriver.idle(200);
        d.sent.clear();
        screen.scheduleRefresh(10);
        AppDriver.idle(5_000);
    }

    // ---- job 13: basic parameters ----

    @Test
    public void basicParametersReadInTwoChunksAndShowScaledRows() {
        // Codes 0 to 11 map one to one to rows, e.g. 5321 shows as 53.21V, -100 as -1.00A, 876 as
        // 87.6% and 65535 as Unlimited.
        int[] seed = {5321, -100, 12345, 876, 999, 10, 321, 120, 65535, 1, 2, 0};
        for (int code = 0; code < seed.length; code++) {
            bms.set(code, seed[code]);
        }
        bms.set(12, 4444);   // past the last code: never asked for
        ListView list = show(main.paramFragment);
        // Registers 0-6 then 7-11 make twelve values, which match both the twelve rows and a
        // progress of 12.
        assertEquals(Arrays.asList(read(0, 7), read(7, 5)), d.sent);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(12, main.progressBar.getProgress());
        String[] shown = {"53.21V", "-1.00A", "123.45Ah", "87.6%", "99.9%", "1.0%", "321cycles", "120min",
            "Unlimited", "Always effective", "Charging", "Normal"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals("row " + i, String.valueOf(i + 1), rowText(list, i, R.id.tv_list_index));
            assertEquals("row " + i, shown[i], rowText(list, i, R.id.tv_h_value));
        }
        assertEquals("Total voltage", rowText(list, 0, R.id.tv_h_item_name));

        // read only: a tap opens nothing and sends nothing
        d.sent.clear();
        tap(list, 0);
        AppDriver.idle(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList(), d.sent);
    }

    @Test
    public void basicParametersLimitsAndStateLabels() {
        // {charge time, discharge time, mode, charge state, balance state} -> their texts
        Object[][] cases = {
            {65535, 90, 0, 0, 7, "No limit", "90min", "Normal", "Normal", "Balancing"},
            {65534, 65535, 5, 1, 0, "65534min", "Unlimited", "Free", "Balancing", "Normal"},
            {0, 0, 2, 3, 1, "0min", "0min", "Free", "Closed", "Balancing"},
        };
        ListView list = show(main.paramFragment);
        for (Object[] c : cases) {
            for (int i = 0; i < 5; i++) {
                bms.set(7 + i, (Integer) c[i]);
            }
            // Every refresh must send the same two chunked reads again, not only the first time.
            reread(main.paramFragment);
            assertEquals(Arrays.asList(read(0, 7), read(7, 5)), d.sent);
            for (int i = 0; i < 5; i++) {
                assertEquals(Arrays.toString(c), c[5 + i], rowText(list, 7 + i, R.id.tv_h_value));
            }
        }
    }

    // ---- job 21: status flags ----

    @Test
    public void statusFlagsShowTheBitsOfRegister98() {
        bms.set(97, 0xffff);
        // Bits 0, 2, 11 and 15 are set; the all-ones neighbours 97 and 99 must not show, since
        // only register 98 is read.
        bms.set(98, 1 | 1 << 2 | 1 << 11 | 1 << 15);
        bms.set(99, 0xffff);
        ListView list = show(main.infoFragment);
        assertEquals(Arrays.asList(read(98, 1)), d.sent);
        assertEquals(16, list.getAdapter().getCount());
        assertEquals(16, main.progressBar.getProgress());
        assertEquals("Cell over-voltage", rowText(list, 0, R.id.item_name));
        assertEquals("Alarm", rowText(list, 0, R.id.item_value));
        // A set flag is red and a clear one blue.
        assertEquals(Color.RED, color(list, 0));
        assertEquals("Normal", rowText(list, 1, R.id.item_value));
        assertEquals(Color.BLUE, color(list, 1));
        assertEquals("Alarm", rowText(list, 2, R.id.item_value));
        assertEquals("Abnormal", rowText(list, 11, R.id.item_value));
        assertEquals("Normal", rowText(list, 12, R.id.item_value));
        assertEquals("Switch state", rowText(list, 15, R.id.item_name));
        assertEquals("Open", rowText(list, 15, R.id.item_value));
        assertEquals(Color.BLUE, color(list, 15));
    }

    @Test
    public void statusFlagsClearOnEachReadAndTheSwitchRowStaysBlue() {
        bms.set(98, 0xffff);
        ListView list = show(main.infoFragment);
        assertEquals("Fault", rowText(list, 12, R.id.item_value));
        // Only bit 12 is left set, so every earlier flag must fall back to Normal on this read.
        bms.set(98, 1 << 12);
        reread(main.infoFragment);
        assertEquals(Arrays.asList(read(98, 1)), d.sent);
        for (int i = 0; i < 15; i++) {
            assertEquals("row " + i, i == 12 ? "Fault" : "Normal", rowText(list, i, R.id.item_value));
        }
        // Whether bit 15 is set or clear, the switch row stays blue.
        assertEquals("Closed", rowText(list, 15, R.id.item_value));
        assertEquals(Color.BLUE, color(list, 15));
    }

    @Test
    public void withoutTheUnitAddressEachScreenAsksForItFirst() {
        bms.set(0, 4800);
        bms.set(98, 1);
        // With a count of 0, the screen first posts the unit query, and the count is 1 afterwards.
        main.pendingCount = 0;   // as a new MainActivity has it
        ListView basic = show(main.paramFragment);
        assertEquals(Arrays.asList(UNIT_QUERY, read(0, 7), read(7, 5)), d.sent);
        assertEquals(1, main.pendingCount);
        assertEquals("48.00V", rowText(basic, 0, R.id.tv_h_value));
        // Reset again, because the first screen left the count at 1.
        main.pendingCount = 0;
        ListView status = show(main.infoFragment);
        assertEquals(Arrays.asList(UNIT_QUERY, read(98, 1)), d.sent);
        assertEquals("Alarm", rowText(status, 0, R.id.item_value));
    }

    private static int color(ListView list, int position) {
        return rowView(list, position, R.id.item_value).getCurrentTextColor();
    }
}
