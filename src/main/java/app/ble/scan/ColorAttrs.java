/*
 * Theme attribute ids for the accent, primary and surface colours, in that order.
 */
package app.ble.scan;

import com.brisara.ydebms001.R;

public abstract class ColorAttrs {
    public static final int[] themeAttrs = {R.attr.colorAccent, R.attr.colorPrimary, R.attr.colorSurface};
}
