/*
 * Library remnant: holds the font callback that UiTaskRunnable mode 1 hands a Typeface to.
 */
package core;

public class TypefaceHolder {
    public Object callback;
}
