package com.brisara.ydebms001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

/** Jobs 14 (settings 0x5a60-0x5a75) and 15 (cells), run from ScanActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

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

    // ---- job 14: settings ----

    private ListView showSettings() {
        sent.frames.clear();
        d.show(main.fragmentThree, 5_000);
        return main.fragmentThree.getView().findViewById(R.id.lv_settings);
    }

    @Test
    public void settingsReadInChunksThenANumberAndAChoiceAreWritten() {
        for (int r = 0x5a60; r <= 0x5a75; r++) {
            bms.set(r, 1);
        }
        bms.set(0x5a60, 150);
        bms.set(0x5a64, 2);
        bms.set(0x5a6d, 77);
        bms.set(0x5a74, 30);
        bms.set(0x5a75, 0);
        ListView list = showSettings();
        assertEquals(Arrays.asList("3:23136+5", "3:23141+7", "3:23148+7", "3:23155+3"), sent.frames);
        assertEquals(22, list.getAdapter().getCount());
        assertEquals(22, main.progressBar.getProgress());
        assertEquals("Charge current", text(list, 0, R.id.tv_h_item_name));
        assertEquals("150", text(list, 0, R.id.tv_h_value));
        assertEquals("Yes, with protection", text(list, 4, R.id.tv_h_value));
        assertEquals("77", text(list, 13, R.id.tv_h_value));
        assertEquals("30A", text(list, 20, R.id.tv_h_value));
        assertEquals("Quiet", text(list, 21, R.id.tv_h_value));

        // a number: the field shows the current value; OK writes it, the row shows the echo
        AlertDialog dialog = tap(list, 0);
        assertEquals("150", field(dialog).getText().toString());
        sent.frames.clear();
        enter(dialog, "275");
        assertEquals(Arrays.asList("6:23136+275"), sent.frames);
        assertEquals(275, bms.get(0x5a60));
        assertEquals("275", text(list, 0, R.id.tv_h_value));
        assertEquals("Written successfully", AppDriver.snackbarText(main));

        // a choice: the tapped index is the value written
        dialog = tap(list, 4);
        ListView choices = dialog.getListView();
        assertEquals(3, choices.getCount());
        for (int i = 0; i < choices.getCount(); i++) {
            choices.getAdapter().getView(i, null, choices);
        }
        shadowOf(choices).performItemClick(1);
        AppDriver.idle(500);
        assertEquals(1, bms.get(0x5a64));
        assertEquals("Yes", text(list, 4, R.id.tv_h_value));
    }

    @Test
    public void settingsSignedRowsAndTheReadOnlySocRow() {
        bms.set(0x5a69, -5);      // battery temperature, unit ℃: read as signed
        bms.set(0x5a6a, -10);     // ambient temperature, signed flag
        bms.set(0x5a70, 65526);   // internal resistance, unsigned
        bms.set(0x5a72, 255);     // SOC: greyed, "88" and hex
        ListView list = showSettings();
        assertEquals("-5℃", text(list, 9, R.id.tv_h_value));
        assertEquals("-10", text(list, 10, R.id.tv_h_value));
        assertEquals("65526", text(list, 16, R.id.tv_h_value));
        assertEquals("SOC", text(list, 18, R.id.tv_h_item_name));
        assertEquals("88ff", text(list, 18, R.id.tv_h_value));
        assertEquals(Color.GRAY, ((TextView) row(list, 18).findViewById(R.id.tv_h_value)).getCurrentTextColor());

        // the SOC row opens no editor: a notice only, nothing sent
        ShadowAlertDialog.reset();
        sent.frames.clear();
        shadowOf(list).performItemClick(18);
        AppDriver.idle(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("This item is read only", AppDriver.snackbarText(main));
        assertEquals(Arrays.asList(), sent.frames);

        // a signed row's field shows the signed value, and a negative entry is written as 16 bits
        AlertDialog dialog = tap(list, 10);
        assertEquals("-10", field(dialog).getText().toString());
        enter(dialog, "-20");
        assertEquals(65516, bms.get(0x5a6a));
        assertEquals("-20", text(list, 10, R.id.tv_h_value));
    }

    @Test
    public void settingsNumberDialogBoundsAndNotices() {
        bms.set(0x5a61, 40);
        ListView list = showSettings();
        String[][] bad = {
            {"", "Please enter a number"},
            {"abc", "Please enter a number"},
            {"1e3", "Please enter a number"},
            {"32768", "Please enter a value from -32767 to 32767"},
            {"-32767.5", "Please enter a value from -32767 to 32767"},
        };
        for (String[] c : bad) {
            AlertDialog dialog = tap(list, 1);
            sent.frames.clear();
            enter(dialog, c[0]);
            assertEquals(c[0], c[1], AppDriver.snackbarText(main));
            assertEquals(c[0], Arrays.asList(), sent.frames);
            assertEquals(c[0], 40, bms.get(0x5a61));
        }
        // the bounds themselves pass; a fraction is cut toward zero
        enter(tap(list, 1), "32767");
        assertEquals(32767, bms.get(0x5a61));
        enter(tap(list, 1), "-12.9");
        assertEquals(-12 & 0xffff, bms.get(0x5a61));
    }

    // ---- job 15: cells ----

    private ListView showCells() {
        sent.frames.clear();
        d.show(main.fragmentFour, 8_000);
        return main.fragmentFour.getView().findViewById(R.id.list_view);
    }

    @Test
    public void cellsReadFlagsVoltagesAndCalibrationThenACalibrationIsWritten() {
        bms.set(12, 0b101);          // cells 1 and 3 balancing, 2 not
        bms.set(13, 1);              // cell 17 balancing
        for (int i = 0; i < 32; i++) {
            bms.set(16 + i, 3300 + i);
            bms.set(272 + i, 10 + i);
        }
        bms.set(16 + 4, 3150);       // cell 5 lowest
        bms.set(16 + 30, 3420);      // cell 31 highest
        bms.set(272, -500);          // cell 1 calibration -0.500
        ListView list = showCells();
        assertEquals(Arrays.asList("3:12+4",
                "3:16+7", "3:23+7", "3:30+7", "3:37+7", "3:44+4",
                "3:272+7", "3:279+7", "3:286+7", "3:293+7", "3:300+4"), sent.frames);
        assertEquals(32, list.getAdapter().getCount());
        assertEquals(65, main.progressBar.getProgress());
        assertEquals("Cell 1", text(list, 0, R.id.item_name));
        assertEquals("Cell 32", text(list, 31, R.id.item_name));
        assertEquals("3.300V", text(list, 0, R.id.item_value));
        assertEquals("3.331V", text(list, 31, R.id.item_value));
        assertEquals("Balancing", text(list, 0, R.id.cell_balance));
        assertEquals("Off", text(list, 1, R.id.cell_balance));
        assertEquals("Balancing", text(list, 2, R.id.cell_balance));
        assertEquals("Balancing", text(list, 16, R.id.cell_balance));
        assertEquals("Off", text(list, 31, R.id.cell_balance));
        assertEquals("-0.500", text(list, 0, R.id.cell_calibration));
        assertEquals("0.011", text(list, 1, R.id.cell_calibration));
        // highest in red, lowest in blue, the others black
        assertEquals(Color.RED, ((TextView) row(list, 30).findViewById(R.id.item_value)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((TextView) row(list, 4).findViewById(R.id.item_value)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) row(list, 0).findViewById(R.id.item_value)).getCurrentTextColor());

        AlertDialog dialog = tap(list, 1);
        assertEquals("0.011", field(dialog).getText().toString());
        sent.frames.clear();
        enter(dialog, "-0.75");
        assertEquals(Arrays.asList("6:273+" + (-750 & 0xffff)), sent.frames);
        assertEquals(-750 & 0xffff, bms.get(273));
        assertEquals("-0.750", text(list, 1, R.id.cell_calibration));
        assertEquals("Written successfully", AppDriver.snackbarText(main));
    }

    @Test
    public void cellsUnreadValuesAndTheCalibrationDialogNotices() {
        bms.set(16, 3300);
        bms.set(273, 5);
        ListView list = showCells();
        // a cell reading 0 shows a dash text; the flag word read gives every cell a state
        assertEquals("--", text(list, 1, R.id.item_value));
        assertEquals("Off", text(list, 1, R.id.cell_balance));
        String[][] bad = {
            {"", "Please enter a number"},
            {"x", "Please enter a number"},
            {"40000", "Please enter a value from -32768 to 32768"},
            {"-32768.5", "Please enter a value from -32768 to 32768"},
        };
        for (String[] c : bad) {
            AlertDialog dialog = tap(list, 1);
            sent.frames.clear();
            enter(dialog, c[0]);
            assertEquals(c[0], c[1], AppDriver.snackbarText(main));
            assertEquals(c[0], Arrays.asList(), sent.frames);
            assertEquals(c[0], 5, bms.get(273));
        }
        // the value is scaled by 1000 and cut toward zero
        enter(tap(list, 1), "1.2349");
        assertEquals(1234, bms.get(273));
        assertEquals("1.234", text(list, 1, R.id.cell_calibration));
    }

    @Test
    public void withoutTheUnitAddressEachScreenAsksForItFirst() {
        bms.set(0x5a60, 12);
        bms.set(16, 3333);
        main.pendingCount = 0;   // as a new MainActivity has it
        ListView settings = showSettings();
        assertEquals(Arrays.asList("4:0+1", "3:23136+5", "3:23141+7", "3:23148+7", "3:23155+3"), sent.frames);
        assertEquals(1, main.pendingCount);
        assertEquals("12", text(settings, 0, R.id.tv_h_value));
        main.pendingCount = 0;
        ListView cells = showCells();
        assertEquals(12, sent.frames.size());
        assertEquals(Arrays.asList("4:0+1", "3:12+4", "3:16+7"), sent.frames.subList(0, 3));
        assertEquals("3.333V", text(cells, 0, R.id.item_value));
    }

    // ---- helpers ----

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Taps a row once the send gate is past; returns the dialog it opens. */
    private static AlertDialog tap(ListView list, int position) {
        AppDriver.idle(200);
        ShadowAlertDialog.reset();
        shadowOf(list).performItemClick(position);
        AppDriver.idle(10);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types the text into the dialog's field and presses OK; the reply has time to come. */
    private static void enter(AlertDialog dialog, String value) {
        field(dialog).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(500);
    }

    private static EditText field(AlertDialog dialog) {
        return find(dialog.getWindow().getDecorView());
    }

    private static EditText find(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText inner = find(((ViewGroup) view).getChildAt(i));
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }
}
