/*
 * One item-selected listener shared by three kinds of target, chosen by kind: 0 for a
 * TerminalFragment; 1 (a list popup's DropDownSpinner) and any other value (a SearchView) reach
 * only what the library keeps private and do nothing.
 */
package app.ble.scan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

public final class SelectionListener implements AdapterView.OnItemSelectedListener {
    public final Object target;
    public final int kind;

    public SelectionListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        switch (this.kind) {
            // Copies the chosen history entry's text into the terminal's input field, the same
            // view ActionClickListener reads before sending.
            case 0:
                Object selectedItem = adapterView.getSelectedItem();
                String text = selectedItem.toString();
                ((TextView) ((TerminalFragment) this.target).rootView.findViewById(2131230920)).setText(text);
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
