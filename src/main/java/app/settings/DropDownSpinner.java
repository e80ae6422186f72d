/*
 * Library remnant: the material drop-down text field (MaterialAutoCompleteTextView keeps these
 * private). Only the members ItemClickHandler kind 0 and TintedArrayAdapter reach.
 */
package app.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.AutoCompleteTextView;

import popup.SpinnerPopup;

public class DropDownSpinner extends AutoCompleteTextView {
    public SpinnerPopup popup;
    public ColorStateList textColors;
    public int tintColor;

    public DropDownSpinner(Context context) {
        super(context);
    }

    /** Shows the picked item as the text without filtering the list again. */
    public static void applySelection(DropDownSpinner spinner, Object selected) {
        spinner.setText(spinner.convertSelectionToString(selected), false);
    }
}
