/*
 * Item click listener that does nothing, so taps on a list using it have no effect.
 */
package app.ble.scan;

import android.view.View;
import android.widget.AdapterView;

public final class EmptyItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
    }
}
