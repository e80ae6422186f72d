/*
 * Click handler for the terminal's two buttons, chosen by action. Action 0 sends the typed hex
 * through the EventBus and records it; any other value clears the log and the history. It reads and
 * writes TerminalFragment's views and historyAdapter directly, so it only works after the
 * fragment's createView.
 */
package app.ble.scan;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import protocol.ByteValueDecoder;

public final class ActionClickListener implements View.OnClickListener {
    public final TerminalFragment owner;
    public final int action;

    public ActionClickListener(TerminalFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                TerminalFragment terminalFragment = this.owner;
                EditText editText = (EditText) terminalFragment.rootView.findViewById(2131230920);
                String input = editText.getText().toString();
                int i = 0;
                // Add the input to the history unless it is already there
                while (true) {
                    if (i >= terminalFragment.historyAdapter.getCount()) {
                        // Empty input is never added to the history.
                        if (input.length() > 0) {
                            ModeArrayAdapter historyAdapter = terminalFragment.historyAdapter;
                            historyAdapter.add(input);
                        }
                        break;
                    }
                    if (((String) terminalFragment.historyAdapter.getItem(i)).equals(input)) {
                        break;
                    }
                    i++;
                }
                // Spaces and dashes are stripped before decoding, so "01 02-0A" becomes "01020A".
                // The history keeps the raw text, while the log shows the stripped form.
                String withoutSpaces = input.replaceAll(" ", "");
                String hex = withoutSpaces.replaceAll("-", "");
                byte[] bytes = ByteValueDecoder.decode(hex);
                // Nothing is sent or logged when decoding gives null or no bytes. The bytes are
                // framed by ByteValueDecoder.encode before sending.
                if (bytes != null && bytes.length > 0) {
                    EventBus.getDefault().post(ByteValueDecoder.encode(bytes));
                    Date date = new Date();
                    String format = new SimpleDateFormat("HH:mm:ss").format(date);
                    String line = "[" + format + "]SEND>" + hex + "\n";
                    TextView textView = terminalFragment.logView;
                    textView.append(line);
                }
                return;
            default:
                TerminalFragment terminalFragment2 = this.owner;
                ((TextView) terminalFragment2.rootView.findViewById(2131231255)).setText("");
                terminalFragment2.historyAdapter.clear();
                return;
        }
    }
}
