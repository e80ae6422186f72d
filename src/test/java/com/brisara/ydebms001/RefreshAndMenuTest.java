package com.brisara.ydebms001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

import protocol.ByteValueDecoder;

/** Jobs 11 and 12: the refresh button and its throttle; the overflow menu that switches screens. */
@RunWith(RobolectricTestRunner.class)
public class RefreshAndMenuTest {

    private static String totalVoltage(MainActivity main) {
        // Text of the total-voltage card on the cell-voltage screen. Register 0 at 4800 shows as
        // 48.00V, and 5280 shows as 52.80V.
        return ((StatCardView) main.cellVoltageFragment.rootView.findViewById(R.id.stat_total_voltage)).valueView.getText().toString();
    }

    /** Opens the overflow popup and taps the item with the given id. */
    private static void pick(MainActivity main, int itemId) {
        // The 10 ms idle lets the switch caused by the click run before the caller checks.
        tap(openMenu(main), itemId);
        AppDriver.idle(10);
    }

    private static ListView openMenu(MainActivity main) {
        main.findViewById(R.id.btnSettings).performClick();
        AppDriver.idle(10);
        // The popup has its own window outside the activity's view tree, so every root that
        // WindowManagerGlobal knows is searched.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            ListView list = findList(windows.getRootView(name));
            if (list != null) {
                return list;
            }
        }
        // Fails the test here rather than with a null list later.
        throw new AssertionError("no popup menu");
    }

    private static void tap(ListView menu, int itemId) {
        // Items are found by MenuItem id, not by position, so the order of menu entries doesn't
        // matter to the tests.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                // The shadow's performItemClick calls the list's item-click listener as a tap
                // would.
                shadowOf(menu).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no such item");
    }

    private static ListView findList(View view) {
        // A ListView counts only if its adapter is non-empty and its first item is a MenuItem,
        // which skips other lists in the windows.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null
                && ((ListView) view).getAdapter().getCount() > 0 && ((ListView) view).getAdapter().getItem(0) instanceof MenuItem) {
            return (ListView) view;
        }
        // Depth-first search. The first match wins, and null means no popup list is under this
        // view.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void refreshRereadsTheShownScreen() {
        AppDriver driver = new AppDriver(true);
        MainActivity main = driver.connect();
        driver.bms.device.set(0, 4800);
        AppDriver.idle(300);
        main.findViewById(R.id.buttonChangeFragment).performClick();
        AppDriver.idle(2_000);
        assertEquals("48.00V", totalVoltage(main));
    }

    @Test
    public void refreshWithin200MsOfDataDuringAReadOnlyShowsTheWaitNotice() {
        AppDriver driver = new AppDriver(true);
        MainActivity main = driver.connect();
        // After 100 ms of this walk the progress bar is still short of its maximum, which shows
        // that a read is under way.
        main.cellVoltageFragment.scheduleRefresh(10);
        AppDriver.idle(100);
        assertTrue(main.progressBar.getProgress() < main.progressBar.getMax());
        // Last data 150 ms ago is within the 200 ms limit while the walk runs, so the tap only
        // shows message_wait.
        main.lastEventTime = ShadowSystem.currentTimeMillis() - 150;
        int index = main.cellVoltageFragment.lastIndex;
        main.findViewById(R.id.buttonChangeFragment).performClick();
        assertEquals(main.getString(R.string.message_wait), AppDriver.snackbarText(main));
        // a refresh would have begun the walk again
        assertTrue(main.cellVoltageFragment.lastIndex >= index);

        // Once the walk has ended, the same 150 ms gap no longer blocks the refresh, and the new
        // 4800 value is read.
        AppDriver.idle(2_000);
        driver.bms.device.set(0, 4800);
        main.lastEventTime = ShadowSystem.currentTimeMillis() - 150;
        main.findViewById(R.id.buttonChangeFragment).performClick();
        AppDriver.idle(2_000);
        assertEquals("48.00V", totalVoltage(main));
    }

    @Test
    public void menuSwitchesScreensKeepingTheirStateAndRefreshesOnReturn() {
        AppDriver driver = new AppDriver(true);
        // Set before connecting, so the dashboard first shows 52.80V.
        driver.bms.device.set(0, 5280);
        MainActivity main = driver.connect();
        Fragment dashboard = main.currentFragment;
        pick(main, R.id.menu_settings);
        AppDriver.idle(3_000);
        assertEquals(main.settingsFragment, main.currentFragment);
        assertTrue(main.settingsFragment.isVisible());
        // The screen that was left is hidden, not removed, which is how it keeps its state.
        assertTrue(dashboard.isHidden());

        driver.bms.device.set(0, 4800);
        pick(main, R.id.menu_dashboard);
        assertEquals(dashboard, main.currentFragment);
        assertFalse(dashboard.isHidden());
        // Right after switching back, the dashboard still shows its kept 52.80V. The refresh on
        // return then shows 48.00V within 2 s.
        assertEquals("52.80V", totalVoltage(main));
        AppDriver.idle(2_000);
        assertEquals("48.00V", totalVoltage(main));

        int[] items = {R.id.menu_basic_params, R.id.menu_cells, R.id.menu_protect_params, R.id.menu_misc_params,
                R.id.menu_param_list, R.id.menu_option_list, R.id.menu_switches, R.id.menu_status, R.id.menu_terminal};
        Fragment[] screens = {main.paramFragment, main.cellFragment, main.protectParamFragment, main.miscParamFragment,
                main.paramListFragment, main.optionListFragment, main.choiceListFragment, main.infoFragment, main.terminalFragment};
        // items and screens are parallel arrays: picking items[i] must make screens[i] current,
        // with its view created.
        for (int i = 0; i < items.length; i++) {
            pick(main, items[i]);
            AppDriver.idle(3_000);
            assertEquals(screens[i], main.currentFragment);
            assertNotNull(screens[i].getView());
        }
    }

    @Test
    public void aListScreenWhoseViewIsMadeAgainShowsEachRowOnce() {
        AppDriver driver = new AppDriver(true);
        MainActivity main = driver.connect();
        Fragment[] screens = {main.paramFragment, main.settingsFragment, main.cellFragment, main.protectParamFragment, main.miscParamFragment,
                main.paramListFragment, main.optionListFragment, main.choiceListFragment, main.infoFragment};
        for (Fragment screen : screens) {
            driver.show(screen, 3_000);
            // The settings screen holds its rows in lv_settings, and the others use list_view.
            int list = screen == main.settingsFragment ? R.id.lv_settings : R.id.list_view;
            int rows = ((ListView) screen.getView().findViewById(list)).getAdapter().getCount();
            // Detaching and attaching destroys and rebuilds the fragment's view while the fragment
            // object lives on. The row count after re-reading must equal the count before, so no
            // row is added twice.
            main.getSupportFragmentManager().beginTransaction().detach(screen).commitNow();
            main.getSupportFragmentManager().beginTransaction().attach(screen).commitNow();
            AppDriver.idle(3_000);
            assertEquals(screen.toString(), rows, ((ListView) screen.getView().findViewById(list)).getAdapter().getCount());
        }
    }

    @Test
    public void menuRefusesASwitchWithin150MsOfASend() {
        AppDriver driver = new AppDriver(true);
        MainActivity main = driver.connect();
        AppDriver.idle(300);
        ListView menu = openMenu(main);
        // A request frame posted on the default EventBus counts as a send. With the last event 100
        // ms back, inside the 150 ms limit, the switch is refused with wait_to_display.
        EventBus.getDefault().post(ByteValueDecoder.encode(ByteValueDecoder.buildRequest(1, 3, 0, 1)));
        main.lastEventTime = ShadowSystem.currentTimeMillis() - 100;
        tap(menu, R.id.menu_settings);
        assertNotEquals(main.settingsFragment, main.currentFragment);
        assertEquals(main.getString(R.string.wait_to_display), AppDriver.snackbarText(main));
        // At 150 ms the limit has passed, and the same tap now switches screens.
        main.lastEventTime = ShadowSystem.currentTimeMillis() - 150;
        tap(openMenu(main), R.id.menu_settings);
        assertEquals(main.settingsFragment, main.currentFragment);
    }
}
