/*
 * Raw command terminal with a log view, a spinner of past inputs, and send and clear buttons.
 * createView wires the spinner to SelectionListener kind 0 and the buttons to ActionClickListener
 * actions 0 and 1, which use this fragment's public fields. It also starts a MessageHandler of
 * kind 10. scheduleRefresh and onPacket post what 2 and what 1 messages to that handler, and do
 * nothing before createView.
 */
package app.ble.scan;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import protocol.BatteryDataHandler;
import protocol.BatteryPacket;
import com.google.android.material.snackbar.Snackbar;

public class TerminalFragment extends BaseFragment implements BatteryDataHandler {
    public MessageHandler messageHandler;
    public ArrayList history;
    public View rootView;
    public ModeArrayAdapter historyAdapter;
    public Spinner historySpinner;
    public TextView logView;

    @Override
    public final void scheduleRefresh(int i) {
        MessageHandler handler2 = this.messageHandler;
        if (handler2 != null) {
            handler2.sendEmptyMessageDelayed(2, i);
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
        this.rootView = inflater.inflate(2131427395, container, false);
        this.logView = (TextView) this.rootView.findViewById(2131231255);
        // The adapter wraps this list directly, so its add and clear calls in ActionClickListener
        // change history too. Mode 0 colours the shown entry gray and the dropdown rows red.
        this.history = new ArrayList();
        this.historyAdapter = new ModeArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, this.history);
        this.historyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.historySpinner = (Spinner) this.rootView.findViewById(2131231176);
        this.historySpinner.setAdapter(this.historyAdapter);
        this.historySpinner.setOnItemSelectedListener(new SelectionListener(0, this));
        ((Button) this.rootView.findViewById(2131230828)).setOnClickListener(new ActionClickListener(this, 0));
        ((Button) this.rootView.findViewById(2131230823)).setOnClickListener(new ActionClickListener(this, 1));
        // Set before scheduleRefresh so the first tick, after 10 ms, is not dropped.
        this.messageHandler = new MessageHandler(10, this);
        scheduleRefresh(10);
        return this.rootView;
    }
}
