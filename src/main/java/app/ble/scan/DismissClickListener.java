/*
 * Closes a dialog when one of its buttons or items is clicked, for any of the seven mode values.
 */
package app.ble.scan;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener
{
    public final int mode;

    public DismissClickListener(int ord)
    {
        mode = ord;
    }


    public final void onClick(DialogInterface dialog, int which)
    {
        // Modes 0 to 6 dismiss the dialog; any other mode returns and leaves it open.
        switch(mode)
        {
        default:
            break;

        case 0:
            dialog.dismiss();
            break;

        case 1:
            dialog.dismiss();
            break;

        case 2:
            dialog.dismiss();
            break;

        case 3:
            dialog.dismiss();
            break;

        case 4:
            dialog.dismiss();
            break;

        case 5:
            dialog.dismiss();
            break;

        case 6:
            dialog.dismiss();
            break;
        }
    }

    private void ignoreClick(DialogInterface dialog, int which) {}
}
