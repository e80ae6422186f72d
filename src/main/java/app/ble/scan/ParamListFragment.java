/*
 * Shows a fixed list of 33 parameters, ids 110 to 142, and lets the user edit one in a dialog.
 * createView fills the shared ItemAdapter, sends item clicks to ItemClickHandler kind 5, and
 * creates a MessageHandler of kind 6 before scheduling its first message. From then on,
 * scheduleRefresh posts a delayed what 2 message and onPacket posts a what 1 message carrying a
 * BatteryPacket. Before createView the handler is null and both calls do nothing. showEditDialog
 * shows the current value scaled by the item's divisor and hands the entry to RangeInputListener.
 */
package app.ble.scan;

import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import android.app.AlertDialog;
import protocol.BatteryDataHandler;
import protocol.BatteryPacket;
import app.settings.ItemClickHandler;
import com.google.android.material.snackbar.Snackbar;

public class ParamListFragment extends BaseFragment implements BatteryDataHandler {
    public MessageHandler messageHandler;
    public final ItemAdapter adapter = new ItemAdapter(this);
    public View rootView;
    public Toast toast;

    /**
     * f2 and f3 go unchanged to RangeInputListener, and str becomes the field's hint. The item is
     * only formatted here, not changed.
     */
    public static void showEditDialog(ParamListFragment fragment, final ParamItem paramItem, final float f2, final float f3, String str) {
        int value = paramItem.value;
        String signedUnit = fragment.getString(2131755544);
        // Values in this unit and register 141 are signed 16-bit
        if (paramItem.unit.equals(signedUnit)) {
            // The cast keeps the low 16 bits as a signed number, so a stored 65535 shows as -1 and
            // 32768 as -32768.
            value = (short) value;
        } else if (141 == paramItem.id) {
            value = (short) value;
        }
        int i = paramItem.divisor;
        String format;
        // The number of decimals is the divisor's digit count minus one. Divisor 100 gives "%.2f",
        // so a value of 1234 shows as 12.34; divisor 10 gives one decimal and 10000 gives four. A
        // divisor of 0 skips scaling and shows the plain integer.
        if (i > 0) {
            format = String.format("%." + (Integer.toString(i).length() - 1) + "f", Float.valueOf((value * 1.0f) / i));
        } else {
            format = String.valueOf(value);
        }
        // Caps the typed text at 100 characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(100)};
        final EditText editText = new EditText(fragment.getContext());
        editText.setGravity(3);
        editText.setFilters(filters);
        editText.setHint(str);
        editText.setText(format);
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        String title = fragment.getString(2131755440);
        builder.setTitle(title);
        builder.setView(editText);
        builder.setNegativeButton(fragment.getString(2131755102), new DismissClickListener(5));
        builder.setPositiveButton(fragment.getString(2131755130), new RangeInputListener(fragment, editText, paramItem, f2, f3));
        builder.show();
    }

    /**
     * i is the delay in milliseconds; the empty message has what 2 and no payload.
     */
    @Override
    public final void scheduleRefresh(int i) {
        MessageHandler handler = this.messageHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(2, i);
        }
    }

    /**
     * Hands the packet to the handler as a what 1 message with the packet in obj. Any exception
     * while posting is shown as a snackbar on rootView instead of being thrown.
     */
    @Override
    public final void onPacket(BatteryPacket packet) {
        try {
            if (this.messageHandler != null) {
                Message message = new Message();
                message.what = 1;
                message.obj = packet;
                this.messageHandler.sendMessage(message);
            }
        } catch (Exception e) {
            Snackbar.make(this.rootView, e.getMessage(), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        this.rootView = inflater.inflate(2131427387, container, false);
        ListView listView = (ListView) this.rootView.findViewById(2131230983);
        ItemAdapter itemAdapter = this.adapter;
        listView.setAdapter(itemAdapter);
        itemAdapter.items.clear();
        // Divisors set the dialog format: 0 gives plain integers, 100 two decimals, 10 one decimal
        // and 10000 four. Ids 120 to 135 use the unit string that showEditDialog treats as signed,
        // and id 141 is treated as signed by its id alone.
        itemAdapter.addLevel(new ParamItem(110, getString(2131755336), getString(2131755552), 0));
        itemAdapter.addLevel(new ParamItem(111, getString(2131755337), getString(2131755552), 0));
        itemAdapter.addLevel(new ParamItem(112, getString(2131755375), getString(2131755552), 0));
        itemAdapter.addLevel(new ParamItem(113, getString(2131755376), getString(2131755552), 0));
        itemAdapter.addLevel(new ParamItem(114, getString(2131755377), getString(2131755552), 0));
        itemAdapter.addLevel(new ParamItem(115, getString(2131755378), getString(2131755552), 0));
        itemAdapter.addLevel(new ParamItem(116, getString(2131755410), getString(2131755563), 100));
        itemAdapter.addLevel(new ParamItem(117, getString(2131755411), getString(2131755563), 100));
        itemAdapter.addLevel(new ParamItem(118, getString(2131755412), getString(2131755563), 100));
        itemAdapter.addLevel(new ParamItem(119, getString(2131755413), getString(2131755563), 100));
        itemAdapter.addLevel(new ParamItem(120, getString(2131755382), getString(2131755544), 10));
        itemAdapter.addLevel(new ParamItem(121, getString(2131755383), getString(2131755544), 10));
        itemAdapter.addLevel(new ParamItem(122, getString(2131755384), getString(2131755544), 10));
        itemAdapter.addLevel(new ParamItem(123, getString(2131755385), getString(2131755544), 10));
        itemAdapter.addLevel(new ParamItem(124, getString(2131755395), getString(2131755544), 10));
        itemAdapter.addLevel(new ParamItem(125, getString(2131755396), getString(2131755544), 10));
        itemAdapter.addLevel(new ParamItem(126, getString(2131755397), getString(2131755544), 10));
        itemAdapter.addLevel(new ParamItem(127, getString(2131755398), getString(2131755544), 10));
        itemAdapter.addLevel(new ParamItem(128, getString(2131755403), getString(2131755544), 10));
        itemAdapter.addLevel(new ParamItem(129, getString(2131755404), getString(2131755544), 10));
        itemAdapter.addLevel(new ParamItem(130, getString(2131755405), getString(2131755544), 10));
        itemAdapter.addLevel(new ParamItem(131, getString(2131755406), getString(2131755544), 10));
        itemAdapter.addLevel(new ParamItem(132, getString(2131755370), getString(2131755544), 10));
        itemAdapter.addLevel(new ParamItem(133, getString(2131755371), getString(2131755544), 10));
        itemAdapter.addLevel(new ParamItem(134, getString(2131755368), getString(2131755544), 10));
        itemAdapter.addLevel(new ParamItem(135, getString(2131755369), getString(2131755544), 10));
        itemAdapter.addLevel(new ParamItem(136, getString(2131755386), getString(2131755541), 0));
        itemAdapter.addLevel(new ParamItem(137, getString(2131755399), getString(2131755541), 0));
        itemAdapter.addLevel(new ParamItem(138, getString(2131755387), getString(2131755556), 0));
        itemAdapter.addLevel(new ParamItem(139, getString(2131755400), getString(2131755556), 0));
        itemAdapter.addLevel(new ParamItem(140, getString(2131755355), getString(2131755553), 10000));
        itemAdapter.addLevel(new ParamItem(141, getString(2131755381), getString(2131755541), 0));
        itemAdapter.addLevel(new ParamItem(142, getString(2131755402), getString(2131755541), 0));
        listView.setOnItemClickListener(new ItemClickHandler(5, this));
        // One toast is built here and kept in the field for later use.
        this.toast = Toast.makeText(getContext(), getString(2131755137), 0);
        // The handler must exist before scheduleRefresh, which otherwise drops the request. The
        // first tick fires after 10 ms.
        this.messageHandler = new MessageHandler(6, this);
        scheduleRefresh(10);
        return this.rootView;
    }
}
