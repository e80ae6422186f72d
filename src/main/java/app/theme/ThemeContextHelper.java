/*
 * Wraps a context in a ContextThemeWrapper that carries an overlay theme read from view attributes. The
 * overlay id comes from overlayThemeAttrs, with the default style taken into account. A second
 * read of themeAttrs, from the attribute set only, picks a style that is then forced on top of the
 * overlay.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeContextHelper {
    public static final int[] themeAttrs = {16842752, 2130904173};
    public static final int[] overlayThemeAttrs = {2130903806};

    public static Context wrapWithOverlay(Context baseContext, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        boolean alreadyThemed = true;
        int resourceIdEntry = 0;
        TypedArray typedArray = baseContext.obtainStyledAttributes(attributeSet, overlayThemeAttrs, defStyleAttr, defStyleRes);
        int resourceIdAttr = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        // A base context that is already a ContextThemeWrapper with the same id is returned as is, so
        // repeated calls do not nest wrappers.
        if (!(baseContext instanceof ContextThemeWrapper) || ((ContextThemeWrapper) baseContext).getThemeResId() != resourceIdAttr) {
            alreadyThemed = false;
        }
        if (resourceIdAttr == 0 || alreadyThemed) {
            return baseContext;
        }
        ContextThemeWrapper themedContext = new ContextThemeWrapper(baseContext, resourceIdAttr);
        TypedArray typedArray2 = baseContext.obtainStyledAttributes(attributeSet, themeAttrs);
        int resourceId1 = typedArray2.getResourceId(0, 0);
        int styleResId = typedArray2.getResourceId(1, 0);
        typedArray2.recycle();
        // The first theme attribute wins, the second one is the fallback
        if (resourceId1 != 0) {
            resourceIdEntry = resourceId1;
        } else if (styleResId != 0) {
            resourceIdEntry = styleResId;
        }
        if (resourceIdEntry != 0) {
            themedContext.getTheme().applyStyle(resourceIdEntry, true);
        }
        return themedContext;
    }
}
