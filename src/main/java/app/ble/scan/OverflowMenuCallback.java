/*
 * Item callback of the overflow popup (toolbar_before_connect): each item shows its screen
 * through MainActivity.showFragment, which keeps the screens' state and applies its send gate.
 */
package app.ble.scan;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.brisara.ydebms001.MainActivity;
import com.brisara.ydebms001.R;

/**
 * Maps the id of a tapped overflow item to one of eleven screen fields that MainActivity holds and
 * hands that screen to showFragment. The field is read at click time, so the screen shown is
 * whichever instance the activity holds then.
 */
public final class OverflowMenuCallback implements PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;
    public final int kind;
    public final PopupMenu popup;

    public OverflowMenuCallback(MainActivity activity, int kind, PopupMenu popup) {
        this.activity = activity;
        this.kind = kind;
        this.popup = popup;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        Fragment target;
        int id = item.getItemId();
        if (id == R.id.menu_dashboard) {
            target = activity.cellVoltageFragment;
        } else if (id == R.id.menu_basic_params) {
            target = activity.paramFragment;
        } else if (id == R.id.menu_settings) {
            target = activity.settingsFragment;
        } else if (id == R.id.menu_cells) {
            target = activity.cellFragment;
        } else if (id == R.id.menu_protect_params) {
            target = activity.protectParamFragment;
        } else if (id == R.id.menu_misc_params) {
            target = activity.miscParamFragment;
        } else if (id == R.id.menu_param_list) {
            target = activity.paramListFragment;
        } else if (id == R.id.menu_option_list) {
            target = activity.optionListFragment;
        } else if (id == R.id.menu_switches) {
            target = activity.choiceListFragment;
        } else if (id == R.id.menu_status) {
            target = activity.infoFragment;
        } else if (id == R.id.menu_terminal) {
            target = activity.terminalFragment;
        } else {
            // An id outside the chain reports the click as not consumed, and the shown screen
            // stays as it is.
            return false;
        }
        // Switching goes only through showFragment, so the activity's send gate and kept screen
        // state also apply to switches made from this menu.
        activity.showFragment(target);
        // True tells PopupMenu the item was handled.
        return true;
    }
}
