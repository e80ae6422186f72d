/*
 * Library remnant: material's MaterialTextAppearance attributes as LineHeightTextView reads them,
 * index 1 android:lineHeight and index 2 lineHeight.
 */
package app.styleable;

public abstract class StyleableAttrs {
    public static final int[] textAppearance = {android.R.attr.letterSpacing, android.R.attr.lineHeight,
            com.google.android.material.R.attr.lineHeight};
}
