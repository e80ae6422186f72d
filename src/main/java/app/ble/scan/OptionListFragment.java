/*
 * Shows five settings, ids 256, 257 and 269 to 271, and edits one at a time in a dialog. It
 * follows the same pattern as the other list fragments. createView fills the adapter, sends clicks
 * to ItemClickHandler kind 6 and starts a MessageHandler of kind 7. scheduleRefresh and onPacket
 * then post what 2 and what 1 messages to that handler.
 */
package app.ble.scan;

import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import android.app.AlertDialog;
import protocol.BatteryDataHandler;
import protocol.BatteryPacket;
import app.settings.ItemClickHandler;
import com.google.android.material.snackbar.Snackbar;

public class OptionListFragment extends BaseFragment implements BatteryDataHandler {
    public MessageHandler messageHandler;
    public final ItemAdapter adapter = new ItemAdapter(this);
    public View rootView;
    public Toast toast;

    /**
     * i and i2 go unchanged to InputDialogListener, along with the item and the field. The hint is
     * empty, and the current value is only formatted, not changed.
     */
    public static void showOptionDialog(OptionListFragment fragment, final SettingItem settingItem, final int i, final int i2) {
        int value = settingItem.value;
        // Values in this unit are signed 16-bit
        if (settingItem.unit.equals(fragment.getString(2131755544))) {
            value = (short) value;
        }
        int divisor = settingItem.divisor;
        String format;
        // The number of decimals is the divisor's digit count minus one, so divisor 100 turns a
        // value of 250 into 2.50. Divisor 0 shows the integer as is.
        if (divisor > 0) {
            format = String.format("%." + (Integer.toString(divisor).length() - 1) + "f", Float.valueOf((value * 1.0f) / divisor));
        } else {
            format = String.valueOf(value);
        }
        InputFilter[] filters = {new InputFilter.LengthFilter(100)};
        final EditText editText = new EditText(fragment.getContext());
        editText.setGravity(3);
        editText.setFilters(filters);
        editText.setHint("");
        editText.setText(format);
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        String title = fragment.getString(2131755441);
        builder.setTitle(title);
        builder.setView(editText);
        builder.setNegativeButton(fragment.getString(2131755102), new DismissClickListener(6));
        builder.setPositiveButton(fragment.getString(2131755130), new InputDialogListener(fragment, editText, i, i2, settingItem));
        builder.show();
    }

    @Override
    public final void scheduleRefresh(int i) {
        MessageHandler handler = this.messageHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(2, i);
        }
    }

    @Override
    public final void onPacket(BatteryPacket packet) {
        try {
            if (this.messageHandler != null) {
                Message message = new Message();
                message.what = 1;
                message.obj = packet;
                this.messageHandler.sendMessage(message);
            }
        } catch (Exception e) {
            Snackbar.make(this.rootView, e.getMessage(), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        this.rootView = inflater.inflate(2131427389, container, false);
        ListView listView = (ListView) this.rootView.findViewById(2131230983);
        ItemAdapter itemAdapter = this.adapter;
        listView.setAdapter(itemAdapter);
        itemAdapter.items.clear();
        // Ids 256 and 257 have divisor 0 and show integers, while 269 to 271 show two decimals.
        // None of these items uses the unit that showOptionDialog treats as signed.
        itemAdapter.addScaled(new SettingItem(256, getString(2131755040), getString(2131755552), 0));
        itemAdapter.addScaled(new SettingItem(257, getString(2131755041), getString(2131755552), 0));
        itemAdapter.addScaled(new SettingItem(269, getString(2131755112), getString(2131755541), 100));
        itemAdapter.addScaled(new SettingItem(270, getString(2131755149), getString(2131755541), 100));
        itemAdapter.addScaled(new SettingItem(271, getString(2131755332), getString(2131755563), 100));
        listView.setOnItemClickListener(new ItemClickHandler(6, this));
        this.toast = Toast.makeText(getContext(), getString(2131755137), 0);
        // Created before scheduleDelayed, which does nothing while the handler is null.
        this.messageHandler = new MessageHandler(7, this);
        scheduleRefresh(10);
        return this.rootView;
    }
}
