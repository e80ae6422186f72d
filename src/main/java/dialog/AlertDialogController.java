/*
 * Library remnant: an alert dialog's buttons with the message each one sends, the dialog and the
 * handler that dismisses it (appcompat's AlertController keeps these private). Only the members
 * ClickDispatcher kind 2 reads.
 */
package dialog;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class AlertDialogController {
    public View positiveButton;
    public Message positiveMessage;
    public View negativeButton;
    public Message negativeMessage;
    public View neutralButton;
    public Message neutralMessage;
    public Handler handler;
    public DialogInterface dialog;
}
