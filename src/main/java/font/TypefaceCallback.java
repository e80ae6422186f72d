/*
 * Library remnant: takes a Typeface once it is loaded (UiTaskRunnable mode 1).
 */
package font;

import android.graphics.Typeface;

public interface TypefaceCallback {
    void apply(Typeface typeface);
}
