/*
 * Routes list-item clicks to one of ten behaviours chosen by the kind code given at construction,
 * with target holding the object that behaviour acts on. The settings-list kinds look up the
 * tapped item in their fragment's adapter list and open a dialog whose bounds, hint or choice
 * labels depend on the item's id or register address. The spinner and drop-down kinds pass the
 * selection on to the spinner's own click listener and then dismiss their popup. The scan kind
 * opens the main screen for a matching Bluetooth device, and any other kind hands the position to
 * a SearchView.
 */
package app.settings;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import com.brisara.ydebms001.MainActivity;
import com.brisara.ydebms001.R;
import com.brisara.ydebms001.ScanActivity;

import android.app.AlertDialog;
import com.google.android.material.snackbar.Snackbar;
import app.ble.scan.ChoiceListFragment;
import app.ble.scan.MenuParam;
import app.ble.scan.MiscParamFragment;
import app.ble.scan.SettingItem3;
import app.ble.scan.DismissClickListener;
import app.ble.scan.ParamItem;
import app.ble.scan.ParamListFragment;
import app.ble.scan.SettingItem;
import app.ble.scan.OptionListFragment;
import app.ble.scan.SettingItem2;
import app.ble.scan.ChoiceClickListener;
import app.ble.scan.SettingsFragment;
import app.ble.scan.ProtectParamFragment;
import app.ble.scan.ByteParam;
import app.ble.scan.CellData;
import app.ble.scan.CellFragment;
import app.ble.scan.InputClickListener;
import popup.SpinnerPopup;
import popup.DropDownMenu;

import java.util.ArrayList;

public final class ItemClickHandler implements AdapterView.OnItemClickListener
{
	/**
	 * Selects the switch branch in onItemClick; target must be of the type that branch casts it
	 * to, or the cast throws a ClassCastException.
	 */
	public final int kind;
	public final Object target;
	
	public ItemClickHandler(int i, Object obj) {
		kind = i;
		target = obj;
	}
	
	@Override
	public final void onItemClick(AdapterView adapterView, View view, int pos, long id)
	{
		// pos_ and view_ keep -1 and null for the forwarded click whenever no row position or view
		// can be found.
		int pos_ = -1;
		View view_ = null;
		
		switch (kind) {
			case 0:
			{
				DropDownSpinner spinner = (DropDownSpinner) target;
				Object selected;
				// A negative pos means the click did not come from a concrete row, so the
				// selection is read from the popup list instead, and it is null while the popup is
				// hidden.
				if (pos < 0) {
					SpinnerPopup popup = spinner.popup;
					selected = !popup.window.isShowing() ? null : popup.listView.getSelectedItem();
				} else {
					selected = spinner.getAdapter().getItem(pos);
				}
				// The spinner is updated before its listener runs, so the listener already sees
				// the new selection.
				DropDownSpinner.applySelection(spinner, selected);
				AdapterView.OnItemClickListener listener = spinner.getOnItemClickListener();
				SpinnerPopup popup = spinner.popup;
				if (listener != null) {
					if (view != null && pos >= 0) {
						view_ = view;
						pos_ = pos;
					} else {
						if (popup.window.isShowing()) {
							view_ = popup.listView.getSelectedView();
						}
						if (popup.window.isShowing()) {
							pos_ = popup.listView.getSelectedItemPosition();
						}
						id = !popup.window.isShowing() ? Long.MIN_VALUE : popup.listView.getSelectedItemId();
					}
					listener.onItemClick(popup.listView, view_, pos_, id);
				}
				// Dismissal comes after the listener call, so the popup list still reports its
				// selection while the listener runs.
				popup.dismiss();
				return;
			}
			case 1:
			{
				SettingsFragment fragment = (SettingsFragment) target;
				ArrayList items = fragment.adapter.items;
				SettingItem2 item = items.size() > pos ? (SettingItem2) items.get(pos) : null;
				// Items with this id only show a short notice instead of an editor.
				if (item.code == 23154) {
					Snackbar.make(fragment.rootView, fragment.getString(R.string.notice_read_only), Snackbar.LENGTH_SHORT).show();
				} else {
					String[] options = item.options;
					// Items that carry an options array get a single-choice list with nothing
					// pre-checked, and all others get a text field.
					if (options != null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
						String title = fragment.getString(2131755442);
						builder.setTitle(title);
						ChoiceClickListener selectListener = new ChoiceClickListener(fragment, item, 0);
						builder.setSingleChoiceItems(options, -1, selectListener);
						builder.show();
					} else {
						// a non-zero format shows the value as a signed 16-bit number
						String value = String.valueOf(item.signed == 0 ? item.selectedIndex : (int) Integer.valueOf(item.selectedIndex).shortValue());
						// Input is capped at 100 characters and the hint only shows the signed
						// 16-bit range; InputClickListener reads the field back when the positive
						// button is pressed.
						InputFilter[] filters = {new InputFilter.LengthFilter(100)};
						EditText text = new EditText(fragment.requireContext());
						text.setGravity(3);
						text.setFilters(filters);
						text.setHint("-32767~32767");
						text.setText(value);
						AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
						String title = fragment.getString(2131755440);
						builder.setTitle(title);
						builder.setView(text);
						builder.setNegativeButton(fragment.getString(R.string.dialog_cancel), new DismissClickListener(0));
						builder.setPositiveButton(fragment.getString(R.string.dialog_ok), new InputClickListener(fragment, text, item, 0));
						builder.show();
					}
				}
				return;
			}
			case 2:
			{
				CellFragment fragment = (CellFragment) target;
				ArrayList values = fragment.adapter.items;
				CellData item = values.size() > pos ? (CellData) values.get(pos) : null;
				if (item != null) {
					Object[] args = new Object[1];
					// The raw value is read as a signed 16-bit number and divided by 1000, so raw
					// 65036 becomes short -500 and shows as -0.500.
					float scaled = Integer.valueOf(item.rawValue).shortValue() * 1.0F / 1000;
					// The decimal count equals the number of zeros in the divisor: "1000" has 4
					// digits, minus 1 gives "%.3f".
					String format = "%." + (Integer.toString(1000).length() - 1) + "f";
					args[0] = scaled;
					String value = String.format(format, args);
					InputFilter[] filters = {new InputFilter.LengthFilter(100)};
					EditText text = new EditText(fragment.requireContext());
					text.setGravity(3);
					text.setFilters(filters);
					text.setHint("");
					text.setText(value);
					AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
					String title = fragment.getString(2131755440);
					builder.setTitle(title);
					builder.setView(text);
					builder.setNegativeButton(fragment.getString(R.string.dialog_cancel), new DismissClickListener(1));
					builder.setPositiveButton(fragment.getString(R.string.dialog_ok), new InputClickListener(fragment, text, item, 1));
					builder.show();
				}
				return;
			}
			case 3:
			{
				ProtectParamFragment fragment = (ProtectParamFragment) target;
				ArrayList items = fragment.adapter.items;
				ByteParam item = items.size() > pos ? (ByteParam) items.get(pos) : null;
				int address = item.secondAddress;
				// Register 353 gets bounds 0 to 16, registers 336 to 352 get a signed range with a
				// -50~150 hint, and all others get 1 to 65535.
				if (address == 353) {
					ProtectParamFragment.showEditDialog(fragment, item, 0, 16, "");
				} else if (address >= 336 && address <= 352) {
					ProtectParamFragment.showEditDialog(fragment, item, -32768, 32768, "-50~150");
				} else {
					ProtectParamFragment.showEditDialog(fragment, item, 1, 65535, "");
				}
				return;
			}
			case 4:
			{
				MiscParamFragment fragment = (MiscParamFragment) target;
				ArrayList items = fragment.adapter.items;
				SettingItem3 item = items.size() > pos ? (SettingItem3) items.get(pos) : null;
				int itemId = item.id;
				// Id 99 only shows a notice; 100 and 103 get narrow ranges, 101 and 102 pick from
				// the fragment's static label arrays, 104 allows 0, and the rest start at 1 (108 and
				// 109 take 0 after InputDialogListener's confirmation).
				if (itemId == 99) {
					Snackbar.make(fragment.view, fragment.getString(R.string.notice_read_only), Snackbar.LENGTH_SHORT).show();
				} else if (itemId == 100) {
					MiscParamFragment.showEditDialog(fragment, item, 1, 254, "1~254");
				} else if (itemId == 101) {
					fragment.showChoiceDialog(item, MiscParamFragment.labels);
				} else if (itemId == 102) {
					fragment.showChoiceDialog(item, MiscParamFragment.choices);
				} else if (itemId == 103) {
					MiscParamFragment.showEditDialog(fragment, item, 0, 32, "0~32");
				} else if (itemId != 104) {
					MiscParamFragment.showEditDialog(fragment, item, 1, 65535, "1~65535");
				} else {
					MiscParamFragment.showEditDialog(fragment, item, 0, 65535, "0~65535");
				}
				return;
			}
			case 5:
			{
				ParamListFragment fragment = (ParamListFragment) target;
				ArrayList items = fragment.adapter.items;
				ParamItem item = items.size() > pos ? (ParamItem) items.get(pos) : null;
				int itemId = item.id;
				// Bounds are passed as floats; id 140 gets a narrow fractional range, 141 a signed
				// range, and ids 110 and 111 share 1 to 65535 with the fallback.
				if (itemId >= 110 && itemId <= 111) {
					ParamListFragment.showEditDialog(fragment, item, 1.0F, 65535.0F, "");
				} else if (itemId >= 120 && itemId <= 135) {
					ParamListFragment.showEditDialog(fragment, item, -50.0F, 100.0F, "-50~100");
				} else if (itemId == 140) {
					ParamListFragment.showEditDialog(fragment, item, 0.0001F, 0.05F, "");
				} else if (itemId == 141) {
					ParamListFragment.showEditDialog(fragment, item, -32767.0F, 32768.0F, "");
				} else {
					ParamListFragment.showEditDialog(fragment, item, 1.0F, 65535.0F, "");
				}
				return;
			}
			case 6:
			{
				OptionListFragment fragment = (OptionListFragment) target;
				ArrayList items = fragment.adapter.items;
				SettingItem item = items.size() > pos ? (SettingItem) items.get(pos) : null;
				int itemId = item.id;
				// Ids 256 to 335 take a signed range, and every other id takes 1 to 65535.
				if (itemId >= 256 && itemId <= 335) {
					OptionListFragment.showOptionDialog(fragment, item, -32768, 32768);
				} else {
					OptionListFragment.showOptionDialog(fragment, item, 1, 65535);
				}
				return;
			}
			case 7:
			{
				ChoiceListFragment fragment = (ChoiceListFragment) target;
				ArrayList items = fragment.adapter.items;
				MenuParam item = items.size() > pos ? (MenuParam) items.get(pos) : null;
				int itemId = item.id;
				// Ids 4002 to 4005 offer a single label, while 4011 and 4012 offer two.
				if (itemId == 4002) {
					fragment.showChoiceDialog(item, new CharSequence[]{fragment.getString(2131755473)});
				} else if (itemId == 4003) {
					fragment.showChoiceDialog(item, new CharSequence[]{fragment.getString(2131755506)});
				} else if (itemId == 4004) {
					fragment.showChoiceDialog(item, new CharSequence[]{fragment.getString(2131755527)});
				} else if (itemId == 4005) {
					fragment.showChoiceDialog(item, new CharSequence[]{fragment.getString(2131755118)});
				} else if (itemId == 4011) {
					fragment.showChoiceDialog(item, new CharSequence[]{fragment.getString(2131755511), fragment.getString(2131755159)});
				} else if (itemId == 4012) {
					fragment.showChoiceDialog(item, new CharSequence[]{fragment.getString(2131755125), fragment.getString(2131755306)});
				} else if (itemId >= 4006 && itemId <= 4012 && itemId != 4011 && itemId != 4012) {
					int value = item.value;
					if (value == item.low || value == item.high) {
						fragment.showChoiceDialog(item, new CharSequence[]{fragment.getString(2131755123), fragment.getString(2131755305)});
					}
				}
				return;
			}
			case 8:
			{
				Log.i("ScanActivity", "Item Selected");
				ScanActivity activity = (ScanActivity) target;
				// Only a device that is LE only and whose name contains "YDE-" or whose address
				// starts with "82:96:" is opened; any other device gets a notice ending with its
				// address.
				String deviceName = activity.deviceAdapter.getItem(pos).getName();
				if (activity.deviceAdapter.getItem(pos).getType() == BluetoothDevice.DEVICE_TYPE_LE && ((deviceName != null && deviceName.contains("YDE-"))
						|| activity.deviceAdapter.getItem(pos).getAddress().startsWith("82:96:"))) {
					Intent intent = new Intent(activity, MainActivity.class);
					intent.putExtra("BLE_ADDRESS", activity.deviceAdapter.getItem(pos).getAddress());
					// Scanning stops and the list is swapped for the progress view before
					// MainActivity starts with the address in
					// the BLE_ADDRESS extra.
					activity.setScanning(false);
					activity.findViewById(R.id.devices).setVisibility(View.GONE);
					activity.progressBar.setVisibility(View.VISIBLE);
					activity.startActivity(intent);
				} else {
					Snackbar.make(activity.findViewById(R.id.devices), activity.getString(R.string.device_not_supported) + activity.deviceAdapter.getItem(pos).getAddress(), Snackbar.LENGTH_SHORT)
							.show();
				}
				return;
			}
			case 9:
			{
				DropDownMenu menu = (DropDownMenu) target;
				// Setting the selection first means the spinner's listener, invoked through
				// performItemClick with the adapter's id for that row, sees the new position.
				menu.spinner.setSelection(pos);
				AdapterView spinnerView = menu.spinner;
				if (spinnerView.getOnItemClickListener() != null) {
					spinnerView.performItemClick(view, pos, menu.adapter.getItemId(pos));
				}
				menu.dismiss();
				return;
			}
			default:
				return;
		}
	}
}
