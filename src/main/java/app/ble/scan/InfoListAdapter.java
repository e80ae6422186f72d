/*
 * Adapter that shows InfoItem rows as a position number, a label and a coloured detail text. items
 * is not created here and must be assigned before the adapter is used; InfoFragment does this in
 * its constructor.
 */
package app.ble.scan;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class InfoListAdapter extends BaseAdapter {
    public ArrayList items;

    /**
     * Appends the item and notifies observers at once, so each call redraws attached views.
     */
    public final void addItem(InfoItem peripheralStatus) {
        this.items.add(peripheralStatus);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // Every text and colour is set on each call, so a recycled row never keeps the previous
        // item's look.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(2131427394, null);
        }
        String position = String.valueOf(i);
        TextView textView = (TextView) view.findViewById(2131230957);
        textView.setText(position);
        ((TextView) view.findViewById(2131231062)).setText(((InfoItem) this.items.get(i)).label);
        TextView textView2 = (TextView) view.findViewById(2131231265);
        int state = ((InfoItem) this.items.get(i)).state;
        int code = ((InfoItem) this.items.get(i)).code;
        // State 0 shows detailOn in blue. Any other state shows detailOff in red, except code 15,
        // which stays blue in both states.
        if (state == 0) {
            String detailOn = ((InfoItem) this.items.get(i)).detailOn;
            textView2.setTextColor(Color.BLUE);
            textView2.setText(detailOn);
        } else {
            String detailOff = ((InfoItem) this.items.get(i)).detailOff;
            if (code == 15) {
                textView2.setTextColor(Color.BLUE);
            } else {
                textView2.setTextColor(Color.RED);
            }
            textView2.setText(detailOff);
        }
        return view;
    }
}
