/*
 * Applies a line height taken from each text appearance style, on top of the normal appearance.
 * setTextAppearance reads the style and lets resolveDimensionPixelSize pick the first attribute
 * index that holds a pixel size, following theme references. A negative result leaves the current
 * line height unchanged.
 */
package app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import app.styleable.StyleableAttrs;
import com.google.android.material.resources.MaterialAttributes;

public final class LineHeightTextView extends AppCompatTextView {
    /**
     * Returns -1 for empty attrIndices or when no index resolves. It stops at the first
     * non-negative size, so earlier indices win.
     */
    public static int resolveDimensionPixelSize(Context context, TypedArray typedArray, int... attrIndices) {
        int result = -1;
        int index = 0;
        while (true) {
            if (index >= attrIndices.length || result >= 0) {
                return result;
            }
            int attrIndex = attrIndices[index];
            TypedValue typedValue = new TypedValue();
            // Type 2 is an attribute reference, which is resolved against the theme
            if (!typedArray.getValue(attrIndex, typedValue) || typedValue.type != 2) {
                // An unset index makes getValue false and yields the -1 default, so the loop moves
                // on to the next index.
                result = typedArray.getDimensionPixelSize(attrIndex, -1);
            } else {
                int[] themeAttrs = {typedValue.data};
                TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(themeAttrs);
                result = obtainStyledAttributes.getDimensionPixelSize(0, -1);
                obtainStyledAttributes.recycle();
            }
            index++;
        }
    }

    @Override
    public final void setTextAppearance(Context context, int i) {
        super.setTextAppearance(context, i);
        if (MaterialAttributes.resolveBoolean(context, 2130904132, true)) {
            TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(i, StyleableAttrs.textAppearance);
            // Index 1 wins over index 2 when both hold a size.
            int resolveDimensionPixelSize = resolveDimensionPixelSize(getContext(), obtainStyledAttributes, 1, 2);
            obtainStyledAttributes.recycle();
            if (resolveDimensionPixelSize >= 0) {
                setLineHeight(resolveDimensionPixelSize);
            }
        }
    }

    public LineHeightTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
