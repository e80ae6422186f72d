/*
 * Checks the protection, misc and parameter-list screens of MainActivity. The BMS is connected in
 * connect; open then seeds registers, clears the recorded frames and shows one screen. So reads
 * and writes cover only that screen's traffic. Edits go through tap and AppDriver.enter, and each
 * step compares the returned notice, the rows' text, the BMS's register values and the frame
 * counts.
 */
package com.brisara.ydebms001;

import static com.brisara.ydebms001.AppDriver.field;
import static com.brisara.ydebms001.AppDriver.read;
import static com.brisara.ydebms001.AppDriver.rowText;
import static com.brisara.ydebms001.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import bms.BmsDevice;

/**
 * Jobs 16 (protection parameters), 17 (misc settings 99-109) and 18 (parameter list 110-142),
 * run from ScanActivity against the BMS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectMiscParamTest {

    private AppDriver d;
    private MainActivity main;
    private BmsDevice device;

    @Before
    public void connect() {
        d = new AppDriver(true);
        device = d.bms.device;
        main = d.connect();
    }

    /** Connects, seeds the registers given as pairs (register, value), records and shows the screen. */
    private ListView open(Fragment screen, int... seeds) {
        // Seeds must come in pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < seeds.length; i += 2) {
            device.set(seeds[i], seeds[i + 1]);
        }
        // Seeding happens after connect, so the screen's own walk is what reads these values.
        d.sent.clear();
        d.show(screen, 5_000);
        return screen.getView().findViewById(R.id.list_view);
    }

    private static String value(ListView list, int row) {
        return rowText(list, row, R.id.tv_h_value);
    }

    /** Taps the row, types the text and presses OK; returns the notice shown afterwards. */
    private String enter(ListView list, int row, String text) {
        // Waits until the last notice has gone so that snackbarText returns the notice from this
        // entry.
        AppDriver.idle(3_000); // the last notice has gone
        AppDriver.enter(tap(list, row), text);
        return AppDriver.snackbarText(main);
    }

    /** The function-3 reads of unit 1 posted since the screen was opened. */
    private List<String> reads() {
        List<String> reads = new ArrayList<>();
        for (String hex : d.sent) {
            // Reads start with unit 1 and function 3 as hex, 0103. Writes start with 0106 and are
            // counted by writes.
            if (hex.startsWith("0103")) {
                reads.add(hex);
            }
        }
        return reads;
    }

    private int writes() {
        int n = 0;
        for (String hex : d.sent) {
            n += hex.startsWith("0106") ? 1 : 0;
        }
        return n;
    }

    // ---- job 16: protection parameters ----

    @Test
    public void protectionRowsShowBothRegistersAndAnEditWritesTheSecond() {
        // Row 0 pairs register 80 with 336, and row 17 pairs 97 with 353. 65526 read signed is -10
        // tenths, shown as -1.0℃, and 253 in 336 is 25.3.
        ListView list = open(main.protectParamFragment, 80, 65526, 336, 253, 97, 3, 353, 7);
        assertEquals("-1.0℃", value(list, 0));
        assertEquals("25.3", rowText(list, 0, R.id.tv_secondary));
        assertEquals("3pcs", value(list, 17));
        assertEquals("7", rowText(list, 17, R.id.tv_secondary));

        // -5.5 becomes -55, stored as 65536 - 55 = 65481 in 336. Register 80 keeps its value.
        assertEquals("Written successfully", enter(list, 0, "-5.5"));
        assertEquals(65481, device.get(336));
        assertEquals(65526, device.get(80));
        assertEquals("-5.5", rowText(list, 0, R.id.tv_secondary));
    }

    @Test
    public void protectionReadsFirstBlockInFivesThenSecondBlockUpToSevenAndStops() {
        open(main.protectParamFragment);
        // 80 to 97 is 18 registers and 336 to 353 is another 18, making 36 rows, which the
        // progress bar reaches.
        assertEquals(List.of(read(80, 5), read(85, 5), read(90, 5), read(95, 3), read(336, 5), read(341, 7), read(348, 6)), reads());
        assertEquals(36, main.progressBar.getMax());
        assertEquals(36, main.progressBar.getProgress());
    }

    @Test
    public void protectionDialogShowsTheSignedScaledValueAndChecksItsBounds() {
        ListView list = open(main.protectParamFragment, 80, 65526, 81, 400, 97, 3, 353, 9);
        AlertDialog dialog = tap(list, 0);
        assertEquals("-1.0", field(dialog).getText().toString());
        dialog.dismiss();
        // Row 17 takes 0 to 16 and row 0 takes -32768 to 32768. None of the bad entries writes
        // anything, and 353 keeps 9.
        assertEquals("Please enter a value from 0 to 16", enter(list, 17, "17"));
        assertEquals("Please enter a number", enter(list, 17, ""));
        assertEquals("Please enter a value from -32768 to 32768", enter(list, 0, "40000"));
        assertEquals("Please enter a number", enter(list, 0, ".5"));
        assertEquals(0, writes());
        assertEquals(9, device.get(353));
        // the entry is scaled by the divisor and truncated toward zero
        enter(list, 1, "12.34");
        // 12.34 times 10 is 123.4, truncated to 123.
        assertEquals(123, device.get(337));
        assertEquals("12.3", rowText(list, 1, R.id.tv_secondary));
    }

    // ---- job 17: misc settings 99-109 ----

    @Test
    public void miscRowsShowTheirRegistersAndAnEditWrites() {
        // Row 5 is 104, where 255 tenths give 25.5%. Row 6 is 105, where 1234 hundredths give
        // 12.34V. Row 8 is 107, where 5 hundredths give 0.05kWh.
        ListView list = open(main.miscParamFragment, 99, 16, 100, 5, 101, 3, 102, 1, 104, 255, 105, 1234, 107, 5, 109, 2);
        assertEquals("16cells", value(list, 0));
        assertEquals("5", value(list, 1));
        assertEquals("9600", value(list, 2));
        assertEquals("Li-ion", value(list, 3));
        assertEquals("25.5%", value(list, 5));
        assertEquals("12.34V", value(list, 6));
        assertEquals("0.05kWh", value(list, 8));
        assertEquals("2", value(list, 10));

        assertEquals("Written successfully", enter(list, 1, "17"));
        assertEquals(17, device.get(100));
        assertEquals("17", value(list, 1));
    }

    @Test
    public void miscReadsFiveThenTheRestAndStopsAfter109() {
        open(main.miscParamFragment);
        // 99 to 109 is 11 rows, read as 5 and then 6.
        assertEquals(List.of(read(99, 5), read(104, 6)), reads());
        assertEquals(11, main.progressBar.getMax());
        assertEquals(11, main.progressBar.getProgress());
    }

    @Test
    public void cellCountRowIsReadOnly() {
        ListView list = open(main.miscParamFragment, 99, 16);
        // The cell-count row opens no dialog, only the read-only notice.
        assertNull(tap(list, 0));
        assertEquals("This item is read only", AppDriver.snackbarText(main));
        assertEquals(0, writes());
    }

    @Test
    public void baudAndBatteryTypeArePickedFromTheirLists() {
        ListView list = open(main.miscParamFragment, 101, 3, 102, 9);
        // Battery type 9 has no name, so the row shows the error text and nothing is checked among
        // the 9 types.
        assertEquals("Data error", value(list, 3));

        AlertDialog dialog = tap(list, 3);
        ListView choices = dialog.getListView();
        assertEquals(9, choices.getAdapter().getCount());
        assertEquals(ListView.INVALID_POSITION, choices.getCheckedItemPosition());
        dialog.dismiss();

        dialog = tap(list, 2);
        choices = dialog.getListView();
        assertEquals(12, choices.getAdapter().getCount());
        assertEquals(3, choices.getCheckedItemPosition());
        // Builds every row view of the baud list before picking one.
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            choices.getAdapter().getView(i, null, choices);
        }
        // Picking position 5 closes the dialog at once, writes 5 and shows 19200.
        AppDriver.pick(dialog, 5);
        assertFalse(dialog.isShowing());
        assertEquals(5, device.get(101));
        assertEquals("19200", value(list, 2));
    }

    @Test
    public void miscDialogsCheckTheirBoundsAndScale() {
        ListView list = open(main.miscParamFragment, 100, 5, 103, 4, 104, 7, 105, 1234);
        AlertDialog dialog = tap(list, 6);
        assertEquals("12.34", field(dialog).getText().toString());
        dialog.dismiss();
        // Row 1 is register 100 with 1 to 254, row 4 is 103 with 0 to 32, and row 6 is 105 with 1
        // to 65535. Exponent notation is refused.
        assertEquals("Please enter a value from 1 to 254", enter(list, 1, "0"));
        assertEquals("Please enter a value from 1 to 254", enter(list, 1, "255"));
        assertEquals("Please enter a value from 0 to 32", enter(list, 4, "33"));
        assertEquals("Please enter a number", enter(list, 4, ""));
        assertEquals("Please enter a value from 1 to 65535", enter(list, 6, "-1"));
        assertEquals("Please enter a number", enter(list, 6, "1e3"));
        assertEquals(0, writes());
        assertEquals(5, device.get(100));

        // 3.2 V in hundredths is 320.
        enter(list, 6, "3.2");
        assertEquals(320, device.get(105));
        assertEquals("3.20V", value(list, 6));
        enter(list, 5, "0");
        assertEquals(0, device.get(104));
    }

    @Test
    public void resetCountersTakeZeroOnlyAfterConfirmation() {
        ListView list = open(main.miscParamFragment, 108, 4, 109, 6);
        // Zero on row 9, register 108, asks for confirmation before any write. No writes nothing;
        // Yes writes 0.
        enter(list, 9, "0");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reset this value to zero?", shadowOf(confirm).getTitle().toString());
        assertEquals(0, writes());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(500);
        assertEquals(0, writes());
        assertEquals(4, device.get(108));

        enter(list, 9, "0");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(500);
        assertEquals(0, device.get(108));
        assertEquals("0", value(list, 9));

        // any other value is written at once
        enter(list, 10, "5");
        assertEquals(5, device.get(109));
        // -1 is below row 10's range of 1 to 65535.
        assertEquals("Please enter a value from 1 to 65535", enter(list, 10, "-1"));
    }

    // ---- job 18: parameter list 110-142 ----

    @Test
    public void parameterRowsShowSignedScaledValuesAndAnEditWrites() {
        // 116 holds 28000 hundredths, 280.00Ah. 120 holds 65436, which is -100 tenths signed,
        // -10.0℃. 140 holds 35 ten-thousandths, 0.0035V. 141 holds 65535, which reads as -1.
        ListView list = open(main.paramListFragment, 110, 3650, 116, 28000, 120, 65436, 140, 35, 141, 65535, 142, 7);
        assertEquals("3650mV", value(list, 0));
        assertEquals("280.00Ah", value(list, 6));
        assertEquals("-10.0℃", value(list, 10));
        assertEquals("0.0035V", value(list, 30));
        assertEquals("-1A", value(list, 31));
        assertEquals("7A", value(list, 32));

        assertEquals("Written successfully", enter(list, 10, "-12.5"));
        // -12.5 becomes -125, stored as 65536 - 125 = 65411.
        assertEquals(65411, device.get(120));
        assertEquals("-12.5℃", value(list, 10));
    }

    @Test
    public void parameterListReadsFiveThenSevensAndStopsAfter142() {
        open(main.paramListFragment);
        // 110 to 142 is 33 registers, read as 5 followed by four reads of 7.
        assertEquals(List.of(read(110, 5), read(115, 7), read(122, 7), read(129, 7), read(136, 7)), reads());
        assertEquals(33, main.progressBar.getMax());
        assertEquals(33, main.progressBar.getProgress());
    }

    @Test
    public void parameterDialogsCheckFloatBounds() {
        ListView list = open(main.paramListFragment, 120, 10, 140, 35, 141, 65535);
        AlertDialog dialog = tap(list, 31);
        assertEquals("-1", field(dialog).getText().toString());
        dialog.dismiss();
        assertEquals("Please enter a value from -50.0 to 100.0", enter(list, 10, "-50.5"));
        // Float bounds print in Java's float form, so 0.0001 shows as 1.0E-4. On row 31, -32768 is
        // one below the low end.
        assertEquals("Please enter a value from 1.0E-4 to 0.05", enter(list, 30, "0.06"));
        assertEquals("Please enter a value from -32767.0 to 32768.0", enter(list, 31, "-32768"));
        assertEquals("Please enter a number", enter(list, 0, ""));
        assertEquals("Please enter a number", enter(list, 0, "1e3"));
        assertEquals(0, writes());
        assertEquals(35, device.get(140));

        // 0.0001 at row 30's scale of ten-thousandths is 1. On row 0, 3.9 is truncated to 3.
        enter(list, 30, "0.0001");
        assertEquals(1, device.get(140));
        enter(list, 0, "3.9");
        assertEquals(3, device.get(110));
    }
}
