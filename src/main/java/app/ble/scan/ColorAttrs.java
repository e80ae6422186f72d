/*
 * Theme attribute ids for the accent, primary and surface colours, in that order.
 */
package app.ble.scan;

import com.brisara.ydebms001.R;

public abstract class ColorAttrs {
    public static final int[] themeAttrs = {R.attr.colorAccent, R.attr.colorPrimary, R.attr.colorSurface};
    // StatCardView's attributes in the order description, icon, value (ascending ids, as
    // R.styleable.StatCardView holds them).
    public static final int[] statCardView = {R.attr.description, R.attr.iconSrc, R.attr.value};
}
