/*
 * Library remnant: a spinner's drop-down list (AppCompatSpinner keeps its own private). Only the
 * members ItemClickHandler kind 9 reads; dismiss comes from ListPopupWindow.
 */
package popup;

import android.content.Context;
import android.widget.ListAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.ListPopupWindow;

public class DropDownMenu extends ListPopupWindow {
    public Spinner spinner;
    public ListAdapter adapter;

    public DropDownMenu(Context context) {
        super(context);
    }
}
