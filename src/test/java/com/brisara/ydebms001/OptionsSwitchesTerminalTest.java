/*
 * Checks three screens of MainActivity: the option list, the switch list and the hex terminal. It
 * also checks raw notification text that reaches the terminal. Each test seeds registers and calls
 * start, which connects and clears the recorded frames. It then shows the screen through AppDriver
 * and compares d.sent with frames built by AppDriver.read and write. Rows are checked through
 * their value text, dialogs through AppDriver's tap, enter and pick, and the terminal through its
 * log view, history adapter and spinner. Tests also check the register values held by the BMS
 * after each write.
 */
package com.brisara.ydebms001;

import static com.brisara.ydebms001.AppDriver.enter;
import static com.brisara.ydebms001.AppDriver.field;
import static com.brisara.ydebms001.AppDriver.pick;
import static com.brisara.ydebms001.AppDriver.read;
import static com.brisara.ydebms001.AppDriver.rowText;
import static com.brisara.ydebms001.AppDriver.tap;
import static com.brisara.ydebms001.AppDriver.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ble.scan.ChoiceListFragment;
import app.ble.scan.OptionListFragment;
import app.ble.scan.TerminalFragment;
import bms.BmsDevice;
import protocol.ByteValueDecoder;

/** Jobs 19 (option list), 20 (switches) and 22 (terminal), and job 9's raw text to the terminal. */
@RunWith(RobolectricTestRunner.class)
public class OptionsSwitchesTerminalTest {

    private AppDriver d;
    private BmsDevice bms;
    private MainActivity main;

    @Before
    public void connect() {
        // Connecting is left to start, so tests can seed the BMS first.
        d = new AppDriver(true);
        bms = d.bms.device;
    }

    /** Connects; the frames are recorded from here on. */
    private void start() {
        main = d.connect();
        // Clearing after connect drops the dashboard's frames, so d.sent holds only what the shown
        // screen sends.
        d.sent.clear();
    }

    private static String value(ListView list, int position) {
        return rowText(list, position, R.id.tv_h_value);
    }

    /** The labels of the choice dialog. */
    private static List<String> choices(AlertDialog dialog) {
        // Each label is read from a fresh row view built by the adapter, so the dialog's items
        // must be TextViews.
        ListView list = dialog.getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return labels;
    }

    // ---- job 19: option list 256, 257, 269-271 ----

    @Test
    public void optionListReadsItsIdsAndWritesAWholeNumber() {
        // 258 is seeded but is not one of the list's ids, and the expected reads skip it.
        int[][] seeds = {{256, 3301}, {257, 3152}, {258, 4444}, {269, 250}, {270, 65436}, {271, 12345}};
        for (int[] seed : seeds) {
            bms.set(seed[0], seed[1]);
        }
        start();
        OptionListFragment screen = main.optionListFragment;
        d.show(screen, 5_000);
        ListView list = screen.rootView.findViewById(R.id.list_view);
        // one id at a time, each by its own id; the count asked shrinks from min(7, left) and the
        // read stops after the last id
        assertEquals(List.of(read(256, 1), read(257, 5), read(269, 4), read(270, 3), read(271, 2)), d.sent);
        // 250 shows as 2.50A, 65436 read unsigned as 654.36A, and 12345 as 123.45Ah.
        assertEquals(List.of("3301mV", "3152mV", "2.50A", "654.36A", "123.45Ah"), values(list, 5));
        assertEquals(5, main.progressBar.getProgress());
        assertEquals(5, main.progressBar.getMax());

        AlertDialog dialog = tap(list, 1);
        assertEquals(main.getString(R.string.dialog_edit_option), shadowOf(dialog).getTitle());
        assertEquals("3152", field(dialog).getText().toString());
        enter(dialog, "3200");
        // The sixth frame, after the five reads, is the write of 3200 to 257. The row then updates
        // and the success notice shows.
        assertEquals(write(257, 3200), d.sent.get(5));
        assertEquals(3200, bms.get(257));
        assertEquals("3200mV", value(list, 1));
        assertEquals(main.getString(R.string.notice_write_ok), AppDriver.snackbarText(main));

        // a scaled row prefills two decimals but takes the whole number, unscaled
        dialog = tap(list, 4);
        assertEquals("123.45", field(dialog).getText().toString());
        enter(dialog, "-300");
        // -300 is written in its 16-bit form, 65536 - 300 = 65236, which the row then shows
        // unsigned as 652.36Ah.
        assertEquals(65236, bms.get(271));
        assertEquals("652.36Ah", value(list, 4));
    }

    @Test
    public void optionDialogTakesWholeNumbersFromMinus32768To32768() {
        bms.set(256, 3301);
        start();
        OptionListFragment screen = main.optionListFragment;
        d.show(screen, 5_000);
        ListView list = screen.rootView.findViewById(R.id.list_view);
        int sent = d.sent.size();
        String whole = main.getString(R.string.notice_enter_integer);
        // Each pair is an input and the notice it must bring up. 99999999999 is beyond int range
        // and counts as not whole.
        String[][] bad = {{"", whole}, {"abc", whole}, {"3.5", whole}, {"99999999999", whole},
                {"32769", main.getString(R.string.notice_out_of_range, -32768, 32768)},
                {"-32769", main.getString(R.string.notice_out_of_range, -32768, 32768)}};
        for (String[] input : bad) {
            enter(tap(list, 0), input[0]);
            assertEquals(input[0], input[1], AppDriver.snackbarText(main));
        }
        // None of the bad inputs sent a frame or changed register 256.
        assertEquals(sent, d.sent.size());
        assertEquals(3301, bms.get(256));

        // Both ends of the range are accepted, 32768 included. A leading plus sign parses as well.
        enter(tap(list, 0), "32768");
        assertEquals(write(256, 32768), d.sent.get(sent));
        assertEquals(32768, bms.get(256));
        enter(tap(list, 0), "+7");
        assertEquals(7, bms.get(256));
        assertEquals("7mV", value(list, 0));
    }

    // ---- job 20: switches 4002-4012 ----

    @Test
    public void switchesShowTheirStatesAndWriteThePickedOption() {
        bms.set(4006, 27376);   // high: on
        bms.set(4007, 31487);   // low: off
        bms.set(4008, 5);       // neither
        bms.set(4011, 47871);   // low of 4011
        bms.set(4012, 51952);   // high of 4012
        start();
        ChoiceListFragment screen = main.choiceListFragment;
        d.show(screen, 5_000);
        ListView list = screen.rootView.findViewById(R.id.list_view);
        List<String> expected = new ArrayList<>();
        int[] ids = {4002, 4003, 4004, 4005, 4006, 4007, 4008, 4009, 4010, 4011, 4012};
        for (int i = 0; i < ids.length; i++) {
            // The count asked is 1 for the first id, then the number of ids left plus one, capped
            // at 7. So i = 1 gives min(7, 11) = 7 and i = 10 gives 2.
            expected.add(read(ids[i], i == 0 ? 1 : Math.min(7, ids.length - i + 1)));
        }
        assertEquals(expected, d.sent);
        // 4008-4010 hold neither of their values, which shows as On (in grey)
        assertEquals(List.of("On", "Train", "Trickle", "Balance process", "On", "Off", "On", "On", "On",
                "Balance", "On"), values(list, 11));
        assertEquals(11, main.progressBar.getProgress());

        // an off switch offers Close (its low) and Open (its high)
        AlertDialog dialog = tap(list, 5);
        assertEquals(main.getString(R.string.dialog_choose_option), shadowOf(dialog).getTitle());
        assertEquals(List.of("Close", "Open"), choices(dialog));
        pick(dialog, 1);
        // Picking Open writes 31472 as the twelfth frame, after the eleven reads. The success
        // notice shows and the dialog closes.
        assertEquals(write(4007, 31472), d.sent.get(11));
        assertEquals(31472, bms.get(4007));
        assertEquals(main.getString(R.string.notice_command_sent), AppDriver.snackbarText(main));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // the reply changes no row; the next read shows the new state
        AppDriver.idle(200);
        // The forced refresh reads 4007 again, and it now shows On.
        screen.scheduleRefresh(10);
        AppDriver.idle(5_000);
        assertEquals("On", value(list, 5));
    }

    @Test
    public void switchDialogsOfferEachRowsOwnOptions() {
        bms.set(4008, 5);
        start();
        ChoiceListFragment screen = main.choiceListFragment;
        d.show(screen, 5_000);
        ListView list = screen.rootView.findViewById(R.id.list_view);
        int sent = d.sent.size();

        // an action row offers its one action, which writes its value
        AlertDialog dialog = tap(list, 1);
        assertEquals(List.of("Restore"), choices(dialog));
        pick(dialog, 0);
        assertEquals(write(4003, 15096), d.sent.get(sent));
        assertEquals(15096, bms.get(4003));

        // Row 9 is 4011. Start writes 47871, the value seeded as 4011's low in the test above.
        dialog = tap(list, 9);
        assertEquals(List.of("Start", "Stop"), choices(dialog));
        pick(dialog, 0);
        assertEquals(47871, bms.get(4011));

        // a switch in neither state opens no dialog
        assertNull(tap(list, 6));
        // Exactly the two picks were written.
        assertEquals(sent + 2, d.sent.size());
    }

    private static List<String> values(ListView list, int count) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            shown.add(value(list, i));
        }
        return shown;
    }

    // ---- job 22: terminal, and job 9's raw text ----

    private static String log(TerminalFragment terminal) {
        // Removes each bracketed hh:mm:ss stamp so the log can be compared as fixed text.
        return terminal.logView.getText().toString().replaceAll("\\[\\d\\d:\\d\\d:\\d\\d\\]", "");
    }

    private static void send(TerminalFragment terminal, String text) {
        ((EditText) terminal.rootView.findViewById(R.id.et_command)).setText(text);
        terminal.rootView.findViewById(R.id.btn_send).performClick();
        // The 500 ms idle lets the reply come back and be logged before the test checks.
        AppDriver.idle(500);
    }

    @Test
    public void terminalSendsTypedHexWithItsCrcAndLogsBothWays() {
        // These are the two words the read returns; they appear as 12 34 and 00 AB in the reply.
        bms.set(0x60, 0x1234);
        bms.set(0x61, 0x00AB);
        start();
        TerminalFragment terminal = main.terminalFragment;
        d.show(terminal, 1_000);
        // Showing the terminal sends nothing by itself.
        assertEquals(List.of(), d.sent);

        // Spaces and the dash are dropped, as the SEND line shows, and the frame sent equals the
        // read the helper builds.
        send(terminal, "01 03 00-60 00 02");
        String reply = ByteValueDecoder.encode(new byte[]{1, 3, 4, 0x12, 0x34, 0x00, (byte) 0xAB});
        assertEquals(List.of(read(0x60, 2)), d.sent);
        assertEquals("SEND>010300600002\nRECV>" + reply + "\n", log(terminal));

        // A function 6 frame writes 0x0102 to register 0x61.
        send(terminal, "010600610102");
        assertEquals(0x0102, bms.get(0x61));
        send(terminal, "01 03 00-60 00 02");
        // History keeps entries as typed, newest first, and holds a repeated entry only once.
        assertEquals(List.of("01 03 00-60 00 02", "010600610102"), history(terminal));

        // the spinner puts a past entry back in the field
        terminal.historySpinner.setSelection(1);
        AppDriver.idle(100);
        assertEquals("010600610102", ((EditText) terminal.rootView.findViewById(R.id.et_command)).getText().toString());

        // what is not hex is neither sent nor logged, but kept in the history
        int count = d.sent.size();
        String before = log(terminal);
        // Empty and non-hex input leave both the frames and the log unchanged.
        send(terminal, "");
        send(terminal, "zz");
        assertEquals(count, d.sent.size());
        assertEquals(before, log(terminal));

        terminal.rootView.findViewById(R.id.btn_clear_log).performClick();
        // Clear empties both the log and the history.
        assertEquals("", terminal.logView.getText().toString());
        assertEquals(0, terminal.historyAdapter.getCount());
    }

    private static List<String> history(TerminalFragment terminal) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < terminal.historyAdapter.getCount(); i++) {
            entries.add((String) terminal.historyAdapter.getItem(i));
        }
        return entries;
    }

    private void notification(String text) {
        // Puts the text where the service's receiver reads it, then broadcasts the data-available
        // action to this package only.
        BleService.receivedData = text;
        main.sendBroadcast(new Intent("com.cypress.academy.ble101_robot.ACTION_DATA_AVAILABLE").setPackage(main.getPackageName()));
        AppDriver.idle(10);
    }

    @Test
    public void rawTextThatDoesNotParseReachesOnlyTheShownTerminal() {
        for (int r = 0; r < 10; r++) {
            bms.set(0x70 + r, 0x0100 + r);
        }
        start();
        TerminalFragment terminal = main.terminalFragment;
        d.show(terminal, 1_000);
        // a 25-byte reply comes in two notifications: the first alone does not parse, yet is logged
        send(terminal, "0103007000 0A");
        String[] lines = log(terminal).split("\n");
        assertEquals(3, lines.length);
        assertEquals(40, lines[1].length() - "RECV>".length());
        assertTrue(lines[1].startsWith("RECV>0103140100"));
        assertEquals(10, lines[2].length() - "RECV>".length());

        // Raw text that is not a frame is still logged while the terminal is shown.
        notification("ABCD");
        assertTrue(log(terminal).endsWith("RECV>ABCD\n"));

        // With another screen shown, a new notification leaves the terminal's log unchanged.
        d.show(main.paramFragment, 1_000);
        String shown = terminal.logView.getText().toString();
        notification("EF01");
        assertEquals(shown, terminal.logView.getText().toString());
    }
}
