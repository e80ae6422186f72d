package com.brisara.ydebms001;

import static com.brisara.ydebms001.AppDriver.UNIT_QUERY;
import static com.brisara.ydebms001.AppDriver.enter;
import static com.brisara.ydebms001.AppDriver.field;
import static com.brisara.ydebms001.AppDriver.read;
import static com.brisara.ydebms001.AppDriver.rowText;
import static com.brisara.ydebms001.AppDriver.rowView;
import static com.brisara.ydebms001.AppDriver.tap;
import static com.brisara.ydebms001.AppDriver.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import bms.BmsDevice;

/** Jobs 14 (settings 0x5a60-0x5a75) and 15 (cells), run from ScanActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private AppDriver d;
    private MainActivity main;
    private BmsDevice bms;

    @Before
    public void connect() {
        d = new AppDriver(true);
        main = d.connect();
        bms = d.bms.device;
    }

    // ---- job 14: settings ----

    /** Each bad entry for the row shows its notice, sends nothing and leaves the register as it was. */
    private void assertRefused(ListView list, int row, int register, int kept, String[][] bad) {
        // Each case is an {entry, expected notice} pair. The entry is also the assertion message,
        // so a failure names the case.
        for (String[] c : bad) {
            AlertDialog dialog = tap(list, row);
            d.sent.clear();
            enter(dialog, c[0]);
            assertEquals(c[0], c[1], AppDriver.snackbarText(main));
            assertEquals(c[0], Arrays.asList(), d.sent);
            assertEquals(c[0], kept, bms.get(register));
        }
    }

    private ListView showSettings() {
        d.sent.clear();
        // The 5 s wait gives the settings reads time to finish before the rows are checked.
        d.show(main.settingsFragment, 5_000);
        return main.settingsFragment.getView().findViewById(R.id.lv_settings);
    }

    @Test
    public void settingsReadInChunksThenANumberAndAChoiceAreWritten() {
        // All 22 registers start at 1, then a few get distinct values to tell the rows apart.
        for (int r = 0x5a60; r <= 0x5a75; r++) {
            bms.set(r, 1);
        }
        bms.set(0x5a60, 150);
        bms.set(0x5a64, 2);
        bms.set(0x5a6d, 77);
        bms.set(0x5a74, 30);
        bms.set(0x5a75, 0);
        ListView list = showSettings();
        // The 22 registers from 23136 (0x5a60) are read in chunks of 5, 7, 7 and 3: 23136, 23141,
        // 23148, 23155, ending at 23157 = 0x5a75.
        assertEquals(Arrays.asList(read(23136, 5), read(23141, 7), read(23148, 7), read(23155, 3)), d.sent);
        assertEquals(22, list.getAdapter().getCount());
        // Progress counts registers read, 22 here.
        assertEquals(22, main.progressBar.getProgress());
        assertEquals("Charge current", rowText(list, 0, R.id.tv_h_item_name));
        assertEquals("150", rowText(list, 0, R.id.tv_h_value));
        // Row 4 (0x5a64 = 2) shows a choice label. Row 20 (0x5a74 = 30) adds the unit A, and row
        // 21 (0x5a75 = 0) shows Quiet.
        assertEquals("Yes, with protection", rowText(list, 4, R.id.tv_h_value));
        assertEquals("77", rowText(list, 13, R.id.tv_h_value));
        assertEquals("30A", rowText(list, 20, R.id.tv_h_value));
        assertEquals("Quiet", rowText(list, 21, R.id.tv_h_value));

        // a number: the field shows the current value; OK writes it, the row shows the echo
        AlertDialog dialog = tap(list, 0);
        assertEquals("150", field(dialog).getText().toString());
        d.sent.clear();
        // OK sends one write frame of 275 to 23136. The row then shows the value the device
        // echoed.
        enter(dialog, "275");
        assertEquals(Arrays.asList(write(23136, 275)), d.sent);
        assertEquals(275, bms.get(0x5a60));
        assertEquals("275", rowText(list, 0, R.id.tv_h_value));
        assertEquals("Written successfully", AppDriver.snackbarText(main));

        // a choice: the tapped index is the value written
        dialog = tap(list, 4);
        ListView choices = dialog.getListView();
        // The choice row offers 3 options. Picking index 1 writes 1, and the row then shows Yes.
        assertEquals(3, choices.getCount());
        for (int i = 0; i < choices.getCount(); i++) {
            choices.getAdapter().getView(i, null, choices);
        }
        AppDriver.pick(dialog, 1);
        assertEquals(1, bms.get(0x5a64));
        assertEquals("Yes", rowText(list, 4, R.id.tv_h_value));
    }

    @Test
    public void settingsSignedRowsAndTheReadOnlySocRow() {
        bms.set(0x5a69, -5);      // battery temperature, unit ℃: read as signed
        bms.set(0x5a6a, -10);     // ambient temperature, signed flag
        bms.set(0x5a70, 65526);   // internal resistance, unsigned
        bms.set(0x5a72, 255);     // SOC: greyed, "88" and hex
        ListView list = showSettings();
        assertEquals("-5℃", rowText(list, 9, R.id.tv_h_value));
        assertEquals("-10", rowText(list, 10, R.id.tv_h_value));
        assertEquals("65526", rowText(list, 16, R.id.tv_h_value));
        assertEquals("SOC", rowText(list, 18, R.id.tv_h_item_name));
        assertEquals("88ff", rowText(list, 18, R.id.tv_h_value));
        assertEquals(Color.GRAY, rowView(list, 18, R.id.tv_h_value).getCurrentTextColor());

        // the SOC row opens no editor: a notice only, nothing sent
        d.sent.clear();
        // The SOC row is read only: after 500 ms no dialog has opened.
        tap(list, 18);
        AppDriver.idle(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("This item is read only", AppDriver.snackbarText(main));
        assertEquals(Arrays.asList(), d.sent);

        // a signed row's field shows the signed value, and a negative entry is written as 16 bits
        AlertDialog dialog = tap(list, 10);
        assertEquals("-10", field(dialog).getText().toString());
        // -20 is written as 65536 - 20 = 65516. It shows back as -20 because the row is signed.
        enter(dialog, "-20");
        assertEquals(65516, bms.get(0x5a6a));
        assertEquals("-20", rowText(list, 10, R.id.tv_h_value));
    }

    @Test
    public void settingsNumberDialogBoundsAndNotices() {
        bms.set(0x5a61, 40);
        ListView list = showSettings();
        // Empty text, letters and exponent form are not numbers. 32768 and -32767.5 fall outside
        // -32767 to 32767.
        String[][] bad = {
            {"", "Please enter a number"},
            {"abc", "Please enter a number"},
            {"1e3", "Please enter a number"},
            {"32768", "Please enter a value from -32767 to 32767"},
            {"-32767.5", "Please enter a value from -32767 to 32767"},
        };
        assertRefused(list, 1, 0x5a61, 40, bad);
        // the bounds themselves pass; a fraction is cut toward zero
        enter(tap(list, 1), "32767");
        assertEquals(32767, bms.get(0x5a61));
        // -12.9 is cut toward zero to -12 and stored as 65524, which is -12 & 0xffff.
        enter(tap(list, 1), "-12.9");
        assertEquals(-12 & 0xffff, bms.get(0x5a61));
    }

    // ---- job 15: cells ----

    private ListView showCells() {
        d.sent.clear();
        // The cells screen gets 8 s, as it reads more registers.
        d.show(main.cellFragment, 8_000);
        return main.cellFragment.getView().findViewById(R.id.list_view);
    }

    @Test
    public void cellsReadFlagsVoltagesAndCalibrationThenACalibrationIsWritten() {
        // Bit 0 of register 12 is cell 1 and bit 2 is cell 3. Bit 0 of register 13 is cell 17, so
        // each flag register covers 16 cells.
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
        // Reads go in order: 4 flag registers from 12, then 32 voltages (16..47) and 32
        // calibrations (272..303), each in chunks of 7, 7, 7, 7 and 4.
        assertEquals(Arrays.asList(read(12, 4),
                read(16, 7), read(23, 7), read(30, 7), read(37, 7), read(44, 4),
                read(272, 7), read(279, 7), read(286, 7), read(293, 7), read(300, 4)), d.sent);
        assertEquals(32, list.getAdapter().getCount());
        assertEquals(65, main.progressBar.getProgress());
        assertEquals("Cell 1", rowText(list, 0, R.id.item_name));
        assertEquals("Cell 32", rowText(list, 31, R.id.item_name));
        assertEquals("3.300V", rowText(list, 0, R.id.item_value));
        // Cell 32 holds 3300 + 31 = 3331 mV, shown as 3.331V. Calibrations are also divided by
        // 1000: -500 shows as -0.500 and 11 as 0.011.
        assertEquals("3.331V", rowText(list, 31, R.id.item_value));
        assertEquals("Balancing", rowText(list, 0, R.id.cell_balance));
        assertEquals("Off", rowText(list, 1, R.id.cell_balance));
        assertEquals("Balancing", rowText(list, 2, R.id.cell_balance));
        assertEquals("Balancing", rowText(list, 16, R.id.cell_balance));
        assertEquals("Off", rowText(list, 31, R.id.cell_balance));
        assertEquals("-0.500", rowText(list, 0, R.id.cell_calibration));
        assertEquals("0.011", rowText(list, 1, R.id.cell_calibration));
        // highest in red, lowest in blue, the others black
        assertEquals(Color.RED, rowView(list, 30, R.id.item_value).getCurrentTextColor());
        assertEquals(Color.BLUE, rowView(list, 4, R.id.item_value).getCurrentTextColor());
        assertEquals(Color.BLACK, rowView(list, 0, R.id.item_value).getCurrentTextColor());

        AlertDialog dialog = tap(list, 1);
        assertEquals("0.011", field(dialog).getText().toString());
        d.sent.clear();
        // -0.75 × 1000 = -750 is written as 64786 (-750 & 0xffff) to 273, which is 272 + row 1.
        enter(dialog, "-0.75");
        assertEquals(Arrays.asList(write(273, -750 & 0xffff)), d.sent);
        assertEquals(-750 & 0xffff, bms.get(273));
        assertEquals("-0.750", rowText(list, 1, R.id.cell_calibration));
        assertEquals("Written successfully", AppDriver.snackbarText(main));
    }

    @Test
    public void cellsUnreadValuesAndTheCalibrationDialogNotices() {
        bms.set(16, 3300);
        bms.set(273, 5);
        ListView list = showCells();
        // a cell reading 0 shows a dash text; the flag word read gives every cell a state
        assertEquals("--", rowText(list, 1, R.id.item_value));
        assertEquals("Off", rowText(list, 1, R.id.cell_balance));
        // The bounds apply after scaling by 1000, so 40 becomes 40000 and is refused.
        String[][] bad = {
            {"", "Please enter a number"},
            {"x", "Please enter a number"},
            {"40", "Please enter a value from -32768 to 32768"},   // 40000 once scaled
            {"40000", "Please enter a value from -32768 to 32768"},
            {"-32768.5", "Please enter a value from -32768 to 32768"},
        };
        assertRefused(list, 1, 273, 5, bad);
        // the value is scaled by 1000 and cut toward zero
        enter(tap(list, 1), "1.2349");
        assertEquals(1234, bms.get(273));
        assertEquals("1.234", rowText(list, 1, R.id.cell_calibration));
    }

    @Test
    public void withoutTheUnitAddressEachScreenAsksForItFirst() {
        bms.set(0x5a60, 12);
        bms.set(16, 3333);
        // With pendingCount at 0, each screen sends UNIT_QUERY before its reads. Afterwards
        // pendingCount is 1.
        main.pendingCount = 0;   // as a new MainActivity has it
        ListView settings = showSettings();
        assertEquals(Arrays.asList(UNIT_QUERY, read(23136, 5), read(23141, 7), read(23148, 7), read(23155, 3)), d.sent);
        assertEquals(1, main.pendingCount);
        assertEquals("12", rowText(settings, 0, R.id.tv_h_value));
        main.pendingCount = 0;
        ListView cells = showCells();
        // 12 frames: UNIT_QUERY plus the 11 cell reads, of which the first two are checked here.
        assertEquals(12, d.sent.size());
        assertEquals(Arrays.asList(UNIT_QUERY, read(12, 4), read(16, 7)), d.sent.subList(0, 3));
        assertEquals("3.333V", rowText(cells, 0, R.id.item_value));
    }
}
