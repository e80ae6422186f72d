/*
 * Shows sixteen status flags, codes 0 to 15, through InfoListAdapter, each with a label and a
 * detail text. The constructor builds the adapter and its list, so the adapter is usable before
 * any view exists. createView rebuilds the rows and starts a MessageHandler of kind 9.
 * scheduleRefresh and onPacket post what 2 and what 1 messages to that handler, and do nothing
 * before createView.
 */
package app.ble.scan;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import protocol.BatteryDataHandler;
import protocol.BatteryPacket;
import com.google.android.material.snackbar.Snackbar;

public class InfoFragment extends BaseFragment implements BatteryDataHandler {
    public final InfoListAdapter adapter;
    public final int requestCode;
    public View rootView;
    public MessageHandler messageHandler;
    public Toast toast;

    public InfoFragment() {
        InfoListAdapter infoListAdapter = new InfoListAdapter();
        infoListAdapter.items = new ArrayList();
        this.adapter = infoListAdapter;
        this.requestCode = 98;
    }

    @Override
    public final void scheduleRefresh(int i) {
        MessageHandler handler = this.messageHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(2, i);
        }
    }

    /**
     * The packet travels in obj of a what 1 message. Exceptions while posting go to a snackbar on
     * rootView.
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
        this.rootView = inflater.inflate(2131427393, container, false);
        ListView listView = (ListView) this.rootView.findViewById(2131230983);
        InfoListAdapter infoListAdapter = this.adapter;
        listView.setAdapter(infoListAdapter);
        // Clearing first stops rows from doubling when the view is created again, since the
        // adapter and its list live as long as the fragment.
        infoListAdapter.items.clear();
        infoListAdapter.notifyDataSetChanged();
        // Every flag shares the same state 0 text except code 15. Codes 0 to 10, 13 and 14 also
        // share the text for other states, while 11, 12 and 15 each have their own. The adapter
        // colours code 15 blue in every state.
        infoListAdapter.addItem(new InfoItem(getString(2131755104), 0, getString(2131755302), getString(2131755451)));
        infoListAdapter.addItem(new InfoItem(getString(2131755107), 1, getString(2131755302), getString(2131755451)));
        infoListAdapter.addItem(new InfoItem(getString(2131755331), 2, getString(2131755302), getString(2131755451)));
        infoListAdapter.addItem(new InfoItem(getString(2131755333), 3, getString(2131755302), getString(2131755451)));
        infoListAdapter.addItem(new InfoItem(getString(2131755115), 4, getString(2131755302), getString(2131755451)));
        infoListAdapter.addItem(new InfoItem(getString(2131755113), 5, getString(2131755302), getString(2131755451)));
        infoListAdapter.addItem(new InfoItem(getString(2131755152), 6, getString(2131755302), getString(2131755451)));
        infoListAdapter.addItem(new InfoItem(getString(2131755150), 7, getString(2131755302), getString(2131755451)));
        infoListAdapter.addItem(new InfoItem(getString(2131755114), 8, getString(2131755302), getString(2131755451)));
        infoListAdapter.addItem(new InfoItem(getString(2131755151), 9, getString(2131755302), getString(2131755451)));
        infoListAdapter.addItem(new InfoItem(getString(2131755502), 10, getString(2131755302), getString(2131755451)));
        infoListAdapter.addItem(new InfoItem(getString(2131755171), 11, getString(2131755302), getString(2131755156)));
        infoListAdapter.addItem(new InfoItem(getString(2131755508), 12, getString(2131755302), getString(2131755178)));
        infoListAdapter.addItem(new InfoItem(getString(2131755155), 13, getString(2131755302), getString(2131755451)));
        infoListAdapter.addItem(new InfoItem(getString(2131755492), 14, getString(2131755302), getString(2131755451)));
        infoListAdapter.addItem(new InfoItem(getString(2131755493), 15, getString(2131755127), getString(2131755304)));
        this.toast = Toast.makeText(getContext(), getString(2131755137), 0);
        // Created before scheduleRefresh so the first tick, 10 ms later, is not dropped.
        this.messageHandler = new MessageHandler(9, this);
        scheduleRefresh(10);
        return this.rootView;
    }
}
