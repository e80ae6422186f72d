/*
 * Opens a popup menu anchored to the given button and fills it from the toolbar_before_connect
 * menu. Item clicks go to an OverflowMenuCallback of kind 0. Each click builds a new popup, and
 * nothing is shown if the helper reports it is already showing.
 */
package app.ble.scan;

import android.view.View;
import android.widget.Button;

import com.brisara.ydebms001.MainActivity;
import com.brisara.ydebms001.R;

import java.util.concurrent.ArrayBlockingQueue;

import callbacks.PopupDismissCallback;
import menu.PopupMenuHelper;
import menu.PopupMenuModel;
import support.PopupMenuInflater;

public final class OverflowMenuClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final Button anchor;

    @Override
    public final void onClick(View view) {
        ArrayBlockingQueue unused = MainActivity.charQueue;

        androidx.emoji2.text.q_2 popup = new androidx.emoji2.text.q_2(activity, anchor);
        new PopupMenuInflater(activity).inflate(R.menu.toolbar_before_connect, (PopupMenuModel) popup.a);
        popup.c = new OverflowMenuCallback(activity, 0, popup);
        popup.d = new PopupDismissCallback(2);

        PopupMenuHelper menuPopup = (PopupMenuHelper) popup.b;
        if (!menuPopup.isShowing()) {
            // Showing needs the helper's anchor; a null anchor fails with an exception instead of
            // placing the popup nowhere.
            if (menuPopup.anchor == null) {
                throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
            }
            menuPopup.show(0, 0, false, false);
        }
    }

    public OverflowMenuClickListener(MainActivity activity, Button anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }
}
