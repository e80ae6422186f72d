/*
 * Sends the value picked in a choice dialog to the device and then closes the dialog. Mode 0
 * expects a SettingItem2 payload on a SettingsFragment; any other mode expects a MenuParam on a
 * ChoiceListFragment. Both paths encode the command and value with MainActivity's pendingCount,
 * frame the bytes and post them on the EventBus.
 */
package app.ble.scan;

import android.content.DialogInterface;

import com.brisara.ydebms001.MainActivity;

import protocol.ByteValueDecoder;
import org.greenrobot.eventbus.EventBus;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final androidx.fragment.app.Fragment owner;
    public final Object payload;
    public final int mode;

    public ChoiceClickListener(androidx.fragment.app.Fragment owner, Object payload, int ord) {
        this.mode = ord;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                // The tapped index itself is the written value, so options must be listed in the
                // device's value order: tapping the second entry writes 1.
                int command = ((SettingItem2)this.payload).code;
                byte[] settingsData = ByteValueDecoder.encodeWrite(
                    ((MainActivity)((SettingsFragment)this.owner).i()).pendingCount,
                    command,
                    which
                );
                EventBus.getDefault().post(ByteValueDecoder.encode(settingsData));
                dialog.dismiss();
                break;
            default:
                MenuParam menuItem = (MenuParam)this.payload;
                ChoiceListFragment fragment = (ChoiceListFragment)this.owner;

                int commandCode;
                int value;

                // Index 0 writes the item's low value and index 1 its high value; any other index,
                // such as a button code, closes the dialog without sending.
                if (which == 0) {
                    commandCode = menuItem.id;
                    value = menuItem.low;
                } else if (which == 1) {
                    commandCode = menuItem.id;
                    value = menuItem.high;
                } else {
                    dialog.dismiss();
                    return;
                }

                int pendingCount = ((MainActivity)fragment.i()).pendingCount;
                byte[] menuData = ByteValueDecoder.encodeWrite(pendingCount, commandCode, value);
                EventBus.getDefault().post(ByteValueDecoder.encode(menuData));
                dialog.dismiss();
        }
    }
}
