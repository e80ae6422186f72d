/*
 * Shows eleven MenuParam entries, ids 4002 to 4012, and lets the user pick among given options in
 * a single-choice dialog. As in the other list fragments, createView fills the adapter, sends
 * clicks to ItemClickHandler kind 7 and starts a MessageHandler of kind 8. scheduleRefresh and
 * onPacket post what 2 and what 1 messages to that handler, and do nothing before createView.
 */
package app.ble.scan;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import android.app.AlertDialog;
import protocol.BatteryDataHandler;
import protocol.BatteryPacket;
import app.settings.ItemClickHandler;
import com.google.android.material.snackbar.Snackbar;

public class ChoiceListFragment extends BaseFragment implements BatteryDataHandler {
    public final ItemAdapter adapter = new ItemAdapter(this);
    public View rootView;
    public MessageHandler messageHandler;
    public Toast toast;

    /**
     * charSequenceArr supplies the choices, and a tap goes to ChoiceClickListener kind 1, which
     * also receives menuParam. No choice is marked when the dialog opens, because checkedItem is
     * -1.
     */
    public final void showChoiceDialog(MenuParam menuParam, CharSequence[] charSequenceArr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String title = getString(2131755442);
        builder.setTitle(title);
        ChoiceClickListener listener = new ChoiceClickListener(this, menuParam, 1);
        builder.setSingleChoiceItems(charSequenceArr, -1, listener);
        builder.show();
    }

    @Override
    public final void scheduleRefresh(int i) {
        MessageHandler handler = this.messageHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(2, i);
        }
    }

    /**
     * Any exception while posting is shown on rootView through Snackbar instead of being
     * thrown.
     */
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
        this.rootView = inflater.inflate(2131427391, container, false);
        ListView listView = (ListView) this.rootView.findViewById(2131230983);
        ItemAdapter itemAdapter = this.adapter;
        listView.setAdapter(itemAdapter);
        itemAdapter.items.clear();
        // Each MenuParam gets an id, a title and two numbers passed unchanged. For 4002 to 4005
        // the two numbers are equal; from 4006 on, the second is 15 lower than the first.
        itemAdapter.addStatus(new MenuParam(4002, getString(2131755164), 11000, 11000));
        itemAdapter.addStatus(new MenuParam(4003, getString(2131755167), 15096, 15096));
        itemAdapter.addStatus(new MenuParam(4004, getString(2131755168), 19192, 19192));
        itemAdapter.addStatus(new MenuParam(4005, getString(2131755120), 23288, 23288));
        itemAdapter.addStatus(new MenuParam(4006, getString(2131755165), 27391, 27376));
        itemAdapter.addStatus(new MenuParam(4007, getString(2131755166), 31487, 31472));
        itemAdapter.addStatus(new MenuParam(4008, getString(2131755124), 35583, 35568));
        itemAdapter.addStatus(new MenuParam(4009, getString(2131755303), 39679, 39664));
        itemAdapter.addStatus(new MenuParam(4010, getString(2131755307), 43775, 43760));
        itemAdapter.addStatus(new MenuParam(4011, getString(2131755445), 47871, 47856));
        itemAdapter.addStatus(new MenuParam(4012, getString(2131755126), 51967, 51952));
        listView.setOnItemClickListener(new ItemClickHandler(7, this));
        this.toast = Toast.makeText(getContext(), getString(2131755137), 0);
        // Must be set before scheduleRefresh below, or the first tick is dropped.
        this.messageHandler = new MessageHandler(8, this);
        scheduleRefresh(10);
        return this.rootView;
    }
}
