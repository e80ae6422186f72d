/*
 * Opens a popup menu anchored to the given button and fills it from the toolbar_before_connect
 * menu. Item clicks go to an OverflowMenuCallback of kind 0. Each click builds a new popup.
 */
package app.ble.scan;

import android.view.View;
import android.widget.Button;

import com.brisara.ydebms001.MainActivity;
import com.brisara.ydebms001.R;

import java.util.concurrent.ArrayBlockingQueue;

import callbacks.PopupDismissCallback;

public final class OverflowMenuClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final Button anchor;

    @Override
    public final void onClick(View view) {

        androidx.appcompat.widget.PopupMenu popup = new androidx.appcompat.widget.PopupMenu(activity, anchor);
        popup.getMenuInflater().inflate(R.menu.toolbar_before_connect, popup.getMenu());
        popup.setOnMenuItemClickListener(new OverflowMenuCallback(activity, 0, popup));
        popup.setOnDismissListener(new PopupDismissCallback(2));
        popup.show();
    }

    public OverflowMenuClickListener(MainActivity activity, Button anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }
}
