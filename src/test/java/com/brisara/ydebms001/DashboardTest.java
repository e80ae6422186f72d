/*
 * Checks that the dashboard walks the BMS registers and fills its stat cards and voltage bars from
 * them. Each test starts from the registers written in seed, then connects through AppDriver. The
 * UI is read only after the dashboard has finished a walk. When a test changes a register, the
 * private refresh forces one more walk before the next check. Cards are found by view id and bars
 * by cell number.
 */
package com.brisara.ydebms001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ble.scan.CellVoltageFragment;
import app.ble.scan.VoltageBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bms.BmsDevice;

/** Job 10: the dashboard reads its register ranges from the BMS and fills its cards and bars. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private AppDriver driver;
    private BmsDevice bms;

    @Before
    public void seed() {
        driver = new AppDriver(true);
        bms = driver.bms.device;
        // Pairs of register and value, written before connect so that the first walk already reads
        // them. For example, register 1 holds 65036, which the current card shows as -5.00A: 65036
        // - 65536 = -500 hundredths. Registers 366 and 367 hold the high and low words of the
        // runtime: 1 * 65536 + 20000 = 85536 s, which is 23 h 45 min.
        int[][] registers = {
                {0, 5280}, {1, 65036}, {2, 10000}, {3, 856}, {4, 990}, {6, 12}, {7, 65535}, {8, 90},
                {9, 1}, {10, 0}, {11, 1}, {12, 0x0005},
                {96, 253}, {97, 2}, {98, 0x0021}, {99, 6}, {102, 2},
                {0x50, 251}, {0x51, 262}, {0x52, 300},
                {16, 3300}, {17, 3312}, {18, 3290}, {19, 3305}, {20, 3301}, {21, 3299},
                {366, 1}, {367, 20000}};
        for (int[] register : registers) {
            bms.set(register[0], register[1]);
        }
    }

    private String card(int id) {
        // The cast means the id must belong to a StatCardView inside the fragment's root view.
        return ((StatCardView) driver.main.cellVoltageFragment.rootView.findViewById(id)).valueView.getText().toString();
    }

    private VoltageBarView bar(int cell) {
        // Bars sit four to a row, so cell 5 is in row 5 / 4 = 1 at position 5 % 4 = 1.
        LinearLayout row = (LinearLayout) driver.main.cellVoltageFragment.mainLayout.getChildAt(cell / 4);
        return (VoltageBarView) row.getChildAt(cell % 4);
    }

    /** Lets the dashboard read the BMS once more, through its refresh. */
    private void refresh() {
        AppDriver.idle(300);
        // The 2 s idle that follows lets the whole scheduled walk run on the looper before the
        // test reads the UI.
        driver.main.cellVoltageFragment.scheduleRefresh(10);
        AppDriver.idle(2_000);
    }

    @Test
    public void dashboardShowsTheBmsRegisters() {
        MainActivity main = driver.connect();
        assertEquals(main.cellVoltageFragment, main.currentFragment);
        // 5280 hundredths of a volt show as 52.80V. Below, 856 and 990 are tenths of a percent.
        assertEquals("52.80V", card(R.id.stat_total_voltage));
        assertEquals("-5.00A", card(R.id.stat_current));
        assertEquals("100.00Ah", card(R.id.stat_remaining_capacity));
        assertEquals("85.6%", card(R.id.stat_soc));
        assertEquals("99.0%", card(R.id.stat_soh));
        assertEquals("12 cycles", card(R.id.stat_cycle_count));
        // Register 7 holds 65535, which shows as the unlimited text rather than as a number.
        assertEquals(main.getString(R.string.charge_time_unlimited), card(R.id.stat_charge_time));
        assertEquals("90", card(R.id.stat_discharge_time));
        assertEquals(main.getString(R.string.mode_always_on), card(R.id.stat_operating_mode));
        assertEquals(main.getString(R.string.state_normal), card(R.id.stat_charge_state));
        assertEquals(main.getString(R.string.state_balancing), card(R.id.stat_balance_state));
        assertEquals(main.getString(R.string.battery_type_sodium), card(R.id.stat_battery_type));
        assertEquals("6 cells", card(R.id.stat_cell_count));
        assertEquals(main.getString(R.string.runtime_hours_minutes, 23, 45), card(R.id.stat_runtime));
        // two temperature sensors: their own readings, and the MOS temperature
        assertEquals("25.1\u2103", card(R.id.statMaxCT));
        assertEquals("26.2\u2103", card(R.id.statMinCT));
        assertEquals("25.3\u2103", card(R.id.statMosCT));
        // Max and min come from cells 16 to 21, 3312 and 3290 mV, so the spread is 22 mV.
        assertEquals("3.312V", card(R.id.statMaxVT));
        assertEquals("3.290V", card(R.id.statMinVT));
        assertEquals("22mV", card(R.id.statDiffVT));
        // six bars in rows of four, scaled to battery type 2, cells 1 and 3 balancing
        assertEquals(2, main.cellVoltageFragment.mainLayout.getChildCount());
        assertEquals(3.312f, bar(1).voltage, 1e-6);
        assertEquals(2.0f, bar(1).minVoltage, 1e-6);
        assertEquals(3.6f, bar(1).maxVoltage, 1e-6);
        // Register 12 is 0x0005, with bits 0 and 2 set, so bars 0 and 2 are balancing.
        assertTrue(bar(0).balancing);
        assertFalse(bar(1).balancing);
        assertTrue(bar(2).balancing);
        assertEquals(main.progressBar.getMax(), main.progressBar.getProgress());
    }

    @Test
    public void alarmTextListsEachSetBitThenBalancing() {
        MainActivity main = driver.connect();
        // Register 98 is 0x0021, with bits 0 and 5 set, giving two alarm names in bit order.
        assertEquals(main.getString(R.string.alarm_cell_over_voltage) + ", " + main.getString(R.string.alarm_charge_high_temp)
                + ", " + main.getString(R.string.alarm_balancing), card(R.id.stat_alarms));
        // Once both the alarm bits and the balancing bits are cleared, only the none text remains
        // and bar 0 stops balancing.
        bms.set(98, 0);
        bms.set(12, 0);
        refresh();
        assertEquals(main.getString(R.string.alarm_none), card(R.id.stat_alarms));
        assertFalse(bar(0).balancing);
    }

    @Test
    public void runtimeTextSwitchesToDaysThenToDaysOnly() {
        MainActivity main = driver.connect();
        bms.set(366, 2);
        bms.set(367, 0);
        refresh();
        // 131072 s: 1 day, 12 hours
        assertEquals(main.getString(R.string.runtime_days_hours, 1, 12), card(R.id.stat_runtime));
        // 1400 * 65536 = 91750400 s, which is 1061 whole days with about 22 h left over, yet only
        // the days are shown.
        bms.set(366, 1400);
        refresh();
        assertEquals(main.getString(R.string.runtime_days, 1061), card(R.id.stat_runtime));
    }

    @Test
    public void batteryTypePicksTheBarsVoltageRange() {
        MainActivity main = driver.connect();
        // Each entry is a battery type followed by the bars' low and high ends in mV. The bars
        // hold volts, so 2500 becomes 2.5.
        int[][] ranges = {{0, 2500, 3650}, {3, 1800, 2700}, {4, 1000, 1400}, {9, 2500, 4200}};
        for (int[] range : ranges) {
            bms.set(102, range[0]);
            refresh();
            assertEquals(range[1] / 1000f, bar(0).minVoltage, 1e-6);
            assertEquals(range[2] / 1000f, bar(0).maxVoltage, 1e-6);
        }
    }

    @Test
    public void moreSensorsShowTheirMaxAndMin() {
        // Set before connect so that the first walk reads three sensors. Register 0x52 holds 300,
        // giving the 30.0 maximum.
        bms.set(97, 3);
        driver.connect();
        assertEquals("30.0\u2103", card(R.id.statMaxCT));
        assertEquals("0.0\u2103", card(R.id.statMinCT));
    }

    @Test
    public void aRoundWithStatesOutOfRangeShowsNothingNew() {
        MainActivity main = driver.connect();
        // The voltage change arrives in the same round as an out-of-range value in register 10,
        // later in register 9, so the card keeps 52.80V. Only once both registers are back in
        // range does 4800 show as 48.00V.
        bms.set(0, 4800);
        bms.set(10, 2);
        refresh();
        assertEquals("52.80V", card(R.id.stat_total_voltage));
        bms.set(10, 0);
        bms.set(9, 3);
        refresh();
        assertEquals("52.80V", card(R.id.stat_total_voltage));
        bms.set(9, 0);
        refresh();
        assertEquals("48.00V", card(R.id.stat_total_voltage));
    }

    @Test
    public void walkReadsEveryRangeThenTheCellsThatRegister99Adds() {
        // Ten cells need registers 16 to 25, which the walk reads after the fixed ranges.
        bms.set(99, 10);
        for (int cell = 0; cell < 10; cell++) {
            bms.set(16 + cell, 3200 + cell);
        }
        MainActivity main = driver.connect();
        CellVoltageFragment dashboard = main.cellVoltageFragment;
        // thirteen fixed ranges, then cells 16-19, 20-23 and 24-27
        assertEquals(16, dashboard.registerRanges.size());
        assertEquals(24, dashboard.registerRanges.get(15).start);
        assertEquals(16, dashboard.lastIndex);
        assertEquals(3, dashboard.mainLayout.getChildCount());
        // Bar 9 shows register 25, which holds 3200 + 9 = 3209 mV.
        assertEquals(3.209f, bar(9).voltage, 1e-6);
        // two spacers pad the last row of two bars
        assertEquals(4, ((ViewGroup) dashboard.mainLayout.getChildAt(2)).getChildCount());
    }
}
