/*
 * Array adapter for a DropDownSpinner's list that highlights the row whose text matches the
 * spinner's current text. updateColors builds a ripple colour list and a tint list from the
 * spinner's text colours and tint colour, and getView applies them to the matching row's
 * background while clearing every other row's. The lists are built only in updateColors, so it
 * must be called again after the spinner's colours change.
 */
package app.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

public final class TintedArrayAdapter extends ArrayAdapter<String> {

    public final DropDownSpinner spinner;
    /**
     * Uses the spinner's pressed text colour for the pressed state and transparent for all other
     * states; null when the spinner has no text colours.
     */
    public ColorStateList rippleColor;
    /**
     * Selected or hovered rows that are not pressed take their text colour combined with the tint
     * colour through ColorUtils.compositeColors, and all other states take the plain tint colour; null
     * when the tint colour is 0 or text colours are missing.
     */
    public ColorStateList tint;

    public TintedArrayAdapter(
            @NonNull DropDownSpinner spinner, @NonNull Context context, int resource, @NonNull String[] items) {
        super(context, resource, items);
        this.spinner = spinner;
        updateColors();
    }

    public final void updateColors() {
        ColorStateList textColors = spinner.textColors;
        // getColorForState falls back to 0, which is transparent, when no entry matches the
        // pressed state.
        int[] pressedState = {android.R.attr.state_pressed};
        rippleColor =
            textColors == null
                ? null
                : new ColorStateList(
                    new int[][] {pressedState, new int[0]},
                    new int[] {textColors.getColorForState(pressedState, 0), 0});
        tint =
            (spinner.tintColor == 0 || spinner.textColors == null)
                ? null
                : new ColorStateList(
                    new int[][] {
                            new int[] {android.R.attr.state_selected, -android.R.attr.state_pressed},
                            new int[] {android.R.attr.state_hovered, -android.R.attr.state_pressed},
                            new int[0]
                    },
                    new int[] {
                            ColorUtils.compositeColors(spinner.textColors.getColorForState(new int[]{android.R.attr.state_selected,
                                    -android.R.attr.state_pressed}, 0), spinner.tintColor),
                            ColorUtils.compositeColors(spinner.textColors.getColorForState(new int[]{android.R.attr.state_hovered,
                                    -android.R.attr.state_pressed}, 0), spinner.tintColor),
                            spinner.tintColor
                    });
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Row views may be recycled, so the background is set on every call, to null for rows that
        // do not match, which clears a highlight left over from an earlier row.
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Drawable tintDrawable = null;
            // The match is by text content, so rows with duplicate labels are all highlighted.
            if (spinner.getText().toString().contentEquals(textView.getText())) {
                if (spinner.tintColor != 0) {
                    tintDrawable = new ColorDrawable(spinner.tintColor);
                    // The tint and ripple are added only when rippleColor exists; otherwise the
                    // row gets the plain ColorDrawable.
                    if (rippleColor != null) {
                        DrawableCompat.setTintList(tintDrawable, tint);
                        tintDrawable = new RippleDrawable(rippleColor, tintDrawable, null);
                    }
                }
            }
            ViewCompat.setBackground(textView, tintDrawable);
        }
        return view;
    }
}
