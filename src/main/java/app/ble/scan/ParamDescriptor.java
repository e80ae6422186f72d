/*
 * Holds a parameter's code, label, hint and size, which are fixed at construction. flags is the
 * only mutable field and starts at 0.
 */
package app.ble.scan;

public final class ParamDescriptor {
    public int flags;

    public final int code;
    public final String label;
    public final String hint;
    public final int size;

    public ParamDescriptor(int code, String label, String hint, int size) {
        this.code = code;
        this.label = label;
        this.flags = 0;
        this.hint = hint;
        this.size = size;
    }
}
