/*
 * The overflow popup's dismiss callback: closing the popup leaves the shown screen as it is.
 */
package callbacks;

import androidx.appcompat.widget.PopupMenu;

public final class PopupDismissCallback implements PopupMenu.OnDismissListener {
    public final int kind;

    public PopupDismissCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onDismiss(PopupMenu menu) {
    }
}
