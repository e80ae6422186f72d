/*
 * One item-selected listener shared by three kinds of target, chosen by kind: 0 for a
 * TerminalFragment, 1 for a DropDownSpinner, and any other value for a SearchView. target is cast
 * to the matching type, so kind and target must agree or the cast fails.
 */
package app.ble.scan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.popup.DropDownPopup;
import app.popup.DropDownSpinner;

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
            case 1:
                // Only a real position makes the popup show its list selection again.
                if (position != -1) {
                    DropDownSpinner spinner = (DropDownSpinner) this.target;
                    DropDownPopup dropDownPopup = spinner.popup;
                    if (dropDownPopup != null) {
                        dropDownPopup.setListSelectionHidden(false);
                        return;
                    }
                    return;
                }
                return;
            default:
                SearchView searchView = (SearchView) this.target;
                searchView.onItemSelected(position);
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        int i = this.kind;
    }
}
