/*
 * Library remnant: the list popup of a DropDownSpinner (ListPopupWindow keeps these private). Only
 * the members ItemClickHandler kind 0 reads.
 */
package popup;

import android.widget.ListView;
import android.widget.PopupWindow;

public class SpinnerPopup {
    public PopupWindow window;
    public ListView listView;

    public void dismiss() {
        window.dismiss();
    }
}
