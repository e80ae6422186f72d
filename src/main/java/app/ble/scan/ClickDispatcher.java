/*
 * Routes view clicks by kind to one of several targets: dialog buttons, a ClickAction, a picker, a
 * toolbar's expanded menu item, or a data refresh on the main activity. The kind given at
 * construction decides how target is cast, so a kind that does not match its target fails with
 * ClassCastException when the view is clicked.
 */
package app.ble.scan;

import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.brisara.ydebms001.MainActivity;
import com.brisara.ydebms001.R;

import protocol.BatteryDataHandler;
import dialog.AlertDialogController;
import com.google.android.material.snackbar.Snackbar;
import support.ClickAction;

public final class ClickDispatcher implements View.OnClickListener {

    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 2:
                Message obtain;
                AlertDialogController controller = (AlertDialogController) this.target;
                Message message;
                // Message.obtain copies the stored message for the clicked button, so the stored
                // one stays usable for later clicks. A button without a message sends nothing.
                if (view == controller.positiveButton && (message = controller.positiveMessage) != null) {
                    obtain = Message.obtain(message);
                } else if (view == controller.negativeButton && controller.negativeMessage != null) {
                    obtain = Message.obtain(controller.negativeMessage);
                } else if (view == controller.neutralButton && controller.neutralMessage != null) {
                    obtain = Message.obtain(controller.neutralMessage);
                } else {
                    obtain = null;
                }
                if (obtain != null) {
                    obtain.sendToTarget();
                }
                // Whatever button was pressed, message 1 carrying the dialog is sent to the
                // controller's handler after the button's own message.
                controller.handler.obtainMessage(1, controller.dialog).sendToTarget();
                break;
            case 3:
                ClickAction action = (ClickAction) this.target;
                action.perform();
                break;
            // Reached for any kind other than 0 to 3, wherever the label sits among the cases. It
            // collapses the toolbar's expanded menu item only if both the presenter and the item
            // exist.
            default:
                Toolbar toolbar = (Toolbar) this.target;
                toolbar.collapseActionView();
                break;
            case 1:
                // The material date picker's day/year toggle: MaterialCalendar keeps it private.
                return;
            case 0:
                MainActivity activity = (MainActivity) target;
                // Without a current fragment there is nothing to refresh, so the click is ignored.
                if (activity.currentFragment == null) return;

                // 检查进度条是否还未达到最大值
                if (activity.progressBar.getProgress() < activity.progressBar.getMax()) {
                    // 设置点击频率限制阈值，例如200毫秒
                    final long throttleThreshold = 200;

                    // 检查距离上次事件的时间是否小于阈值
                    if (System.currentTimeMillis() - activity.lastEventTime < throttleThreshold) {
                        // 如果在阈值时间内，显示提示信息
                        Snackbar.make(activity.rootView, activity.getString(R.string.message_wait), Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                }

                // 调用数据处理逻辑
                ((BatteryDataHandler) activity.currentFragment).scheduleRefresh(10);
                // The throttle applies only while the progress bar is below its maximum. For
                // example, if the last data broadcast set lastEventTime 150 ms ago, the click only
                // shows the wait message; at 250 ms it requests data with 10.
                break;
        }
    }

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
