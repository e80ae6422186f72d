package com.brisara.ydebms001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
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

/**
 * Jobs 16 (protection parameters), 17 (misc settings 99-109) and 18 (parameter list 110-142),
 * run from ScanActivity against the BMS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectMiscParamTest {

    /** Records the frames the screens post on the bus, as "start x count" for function 3. */
    public static class Bus {
        final List<String> frames = new ArrayList<>();

        @Subscribe
        public void on(String hex) {
            frames.add(hex);
        }

        List<String> reads() {
            List<String> reads = new ArrayList<>();
            for (String hex : frames) {
                if (hex.startsWith("0103")) {
                    reads.add(Integer.parseInt(hex.substring(4, 8), 16) + "x" + Integer.parseInt(hex.substring(8, 12), 16));
                }
            }
            return reads;
        }
    }

    private AppDriver d;
    private MainActivity main;
    private BmsDevice device;
    private final Bus bus = new Bus();

    @Before
    public void connect() {
        d = new AppDriver(true);
        device = d.bms.device;
        main = d.connect();
    }

    @After
    public void stopRecording() {
        if (EventBus.getDefault().isRegistered(bus)) {
            EventBus.getDefault().unregister(bus);
        }
    }

    /** Connects, seeds the registers given as pairs (register, value), records and shows the screen. */
    private ListView open(Fragment screen, int... seeds) {
        for (int i = 0; i < seeds.length; i += 2) {
            device.set(seeds[i], seeds[i + 1]);
        }
        EventBus.getDefault().register(bus);
        d.show(screen, 5_000);
        return screen.getView().findViewById(R.id.list_view);
    }

    private static String cell(ListView list, int row, int id) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String value(ListView list, int row) {
        return cell(list, row, R.id.tv_h_value);
    }

    /** Taps a row; returns the dialog it opened, or null when none opened. */
    private static AlertDialog tap(ListView list, int row) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).performItemClick(row);
        AppDriver.idle(10);
        AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
        return after == before ? null : after;
    }

    private static EditText field(AlertDialog dialog) {
        return findEdit(dialog.getWindow().getDecorView());
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row, types the text and presses OK; returns the notice shown afterwards. */
    private String enter(ListView list, int row, String text) {
        AppDriver.idle(3_000); // the last notice has gone
        AlertDialog dialog = tap(list, row);
        field(dialog).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(500);
        return AppDriver.snackbarText(main);
    }

    private int writes() {
        int n = 0;
        for (String hex : bus.frames) {
            n += hex.startsWith("0106") ? 1 : 0;
        }
        return n;
    }

    // ---- job 16: protection parameters ----

    @Test
    public void protectionRowsShowBothRegistersAndAnEditWritesTheSecond() {
        ListView list = open(main.fragmentFive, 80, 65526, 336, 253, 97, 3, 353, 7);
        assertEquals("-1.0℃", value(list, 0));
        assertEquals("25.3", cell(list, 0, R.id.tv_secondary));
        assertEquals("3pcs", value(list, 17));
        assertEquals("7", cell(list, 17, R.id.tv_secondary));

        assertEquals("Written successfully", enter(list, 0, "-5.5"));
        assertEquals(65481, device.get(336));
        assertEquals(65526, device.get(80));
        assertEquals("-5.5", cell(list, 0, R.id.tv_secondary));
    }

    @Test
    public void protectionReadsFirstBlockInFivesThenSecondBlockUpToSevenAndStops() {
        open(main.fragmentFive);
        assertEquals(List.of("80x5", "85x5", "90x5", "95x3", "336x5", "341x7", "348x6"), bus.reads());
        assertEquals(36, main.progressBar.getMax());
        assertEquals(36, main.progressBar.getProgress());
    }

    @Test
    public void protectionDialogShowsTheSignedScaledValueAndChecksItsBounds() {
        ListView list = open(main.fragmentFive, 80, 65526, 81, 400, 97, 3, 353, 9);
        AlertDialog dialog = tap(list, 0);
        assertEquals("-1.0", field(dialog).getText().toString());
        dialog.dismiss();
        assertEquals("Please enter a value from 0 to 16", enter(list, 17, "17"));
        assertEquals("Please enter a number", enter(list, 17, ""));
        assertEquals("Please enter a value from -32768 to 32768", enter(list, 0, "40000"));
        assertEquals("Please enter a number", enter(list, 0, ".5"));
        assertEquals(0, writes());
        assertEquals(9, device.get(353));
        // the entry is scaled by the divisor and truncated toward zero
        enter(list, 1, "12.34");
        assertEquals(123, device.get(337));
        assertEquals("12.3", cell(list, 1, R.id.tv_secondary));
    }

    // ---- job 17: misc settings 99-109 ----

    @Test
    public void miscRowsShowTheirRegistersAndAnEditWrites() {
        ListView list = open(main.fragmentSeven, 99, 16, 100, 5, 101, 3, 102, 1, 104, 255, 105, 1234, 107, 5, 109, 2);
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
        open(main.fragmentSeven);
        assertEquals(List.of("99x5", "104x6"), bus.reads());
        assertEquals(11, main.progressBar.getMax());
        assertEquals(11, main.progressBar.getProgress());
    }

    @Test
    public void cellCountRowIsReadOnly() {
        ListView list = open(main.fragmentSeven, 99, 16);
        assertNull(tap(list, 0));
        assertEquals("This item is read only", AppDriver.snackbarText(main));
        assertEquals(0, writes());
    }

    @Test
    public void baudAndBatteryTypeArePickedFromTheirLists() {
        ListView list = open(main.fragmentSeven, 101, 3, 102, 9);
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
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            choices.getAdapter().getView(i, null, choices);
        }
        shadowOf(choices).performItemClick(5);
        AppDriver.idle(500);
        assertFalse(dialog.isShowing());
        assertEquals(5, device.get(101));
        assertEquals("19200", value(list, 2));
    }

    @Test
    public void miscDialogsCheckTheirBoundsAndScale() {
        ListView list = open(main.fragmentSeven, 100, 5, 103, 4, 104, 7, 105, 1234);
        AlertDialog dialog = tap(list, 6);
        assertEquals("12.34", field(dialog).getText().toString());
        dialog.dismiss();
        assertEquals("Please enter a value from 1 to 254", enter(list, 1, "0"));
        assertEquals("Please enter a value from 1 to 254", enter(list, 1, "255"));
        assertEquals("Please enter a value from 0 to 32", enter(list, 4, "33"));
        assertEquals("Please enter a number", enter(list, 4, ""));
        assertEquals("Please enter a value from 1 to 65535", enter(list, 6, "-1"));
        assertEquals("Please enter a number", enter(list, 6, "1e3"));
        assertEquals(0, writes());
        assertEquals(5, device.get(100));

        enter(list, 6, "3.2");
        assertEquals(320, device.get(105));
        assertEquals("3.20V", value(list, 6));
        enter(list, 5, "0");
        assertEquals(0, device.get(104));
    }

    @Test
    public void resetCountersTakeZeroOnlyAfterConfirmation() {
        ListView list = open(main.fragmentSeven, 108, 4, 109, 6);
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
        assertEquals("Please enter a value from 1 to 65535", enter(list, 10, "-1"));
    }

    // ---- job 18: parameter list 110-142 ----

    @Test
    public void parameterRowsShowSignedScaledValuesAndAnEditWrites() {
        ListView list = open(main.fragmentNine, 110, 3650, 116, 28000, 120, 65436, 140, 35, 141, 65535, 142, 7);
        assertEquals("3650mV", value(list, 0));
        assertEquals("280.00Ah", value(list, 6));
        assertEquals("-10.0℃", value(list, 10));
        assertEquals("0.0035V", value(list, 30));
        assertEquals("-1A", value(list, 31));
        assertEquals("7A", value(list, 32));

        assertEquals("Written successfully", enter(list, 10, "-12.5"));
        assertEquals(65411, device.get(120));
        assertEquals("-12.5℃", value(list, 10));
    }

    @Test
    public void parameterListReadsFiveThenSevensAndStopsAfter142() {
        open(main.fragmentNine);
        assertEquals(List.of("110x5", "115x7", "122x7", "129x7", "136x7"), bus.reads());
        assertEquals(33, main.progressBar.getMax());
        assertEquals(33, main.progressBar.getProgress());
    }

    @Test
    public void parameterDialogsCheckFloatBounds() {
        ListView list = open(main.fragmentNine, 120, 10, 140, 35, 141, 65535);
        AlertDialog dialog = tap(list, 31);
        assertEquals("-1", field(dialog).getText().toString());
        dialog.dismiss();
        assertEquals("Please enter a value from -50.0 to 100.0", enter(list, 10, "-50.5"));
        assertEquals("Please enter a value from 1.0E-4 to 0.05", enter(list, 30, "0.06"));
        assertEquals("Please enter a value from -32767.0 to 32768.0", enter(list, 31, "-32768"));
        assertEquals("Please enter a number", enter(list, 0, ""));
        assertEquals("Please enter a number", enter(list, 0, "1e3"));
        assertEquals(0, writes());
        assertEquals(35, device.get(140));

        enter(list, 30, "0.0001");
        assertEquals(1, device.get(140));
        enter(list, 0, "3.9");
        assertEquals(3, device.get(110));
    }
}
