/*
 * ArrayAdapter whose behaviour is chosen by its constructor. The List constructor sets mode 0,
 * which colours rows, and the array constructor sets mode 1, which reports positions as stable
 * ids. Every override switches on mode and otherwise falls back to plain ArrayAdapter behaviour.
 */
package app.ble.scan;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public final class ModeArrayAdapter extends ArrayAdapter {
    public final int mode;

    public ModeArrayAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.mode = 1;
    }

    public ModeArrayAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.mode = 0;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        switch (this.mode) {
            case 0:
                View dropDownView = super.getDropDownView(position, convertView, parent);
                TextView textView = (TextView) dropDownView;
                textView.setTextColor(Color.RED);
                textView.setTextSize(14.0f);
                return dropDownView;
            default:
                return super.getDropDownView(position, convertView, parent);
        }
    }

    @Override
    public final long getItemId(int position) {
        switch (this.mode) {
            case 1:
                return (long) position;
            default:
                return super.getItemId(position);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (this.mode) {
            case 0:
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextColor(Color.GRAY);
                return view;
            default:
                return super.getView(position, convertView, parent);
        }
    }

    @Override
    public final boolean hasStableIds() {
        switch (this.mode) {
            case 1:
                return true;
            default:
                return super.hasStableIds();
        }
    }
}
