/*
 * Supplies rows to a ListView for seven different parameter screens, using one adapter class whose
 * behaviour is chosen by the constructor overload. Each constructor sets mode from the owning
 * fragment's type. The mode decides which item type is expected in items, which row layout is
 * inflated and how a raw number is turned into text. Fragments fill the list through the add
 * methods, which append and notify the list, and the ListView then calls getCount, getItem,
 * getItemId and getView. getView casts both the stored items and owner back to the types for the
 * mode, so an item or owner of another type fails with a ClassCastException.
 */
package app.ble.scan;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisara.ydebms001.MainActivity;
import com.brisara.ydebms001.R;

import util.ListUtil;

import java.util.ArrayList;

public final class ItemAdapter extends BaseAdapter
{
    /**
     * Holds rows of mixed types in one raw list, and each adapter only renders the type its mode
     * expects: ParamDescriptor for 0, SettingItem2 for 1, ByteParam for 2, SettingItem3 for 3,
     * ParamItem for 4, SettingItem for 5 and MenuParam for 6. The add methods append, so a row's
     * position is its insertion order.
     */
    public final ArrayList items;
    /**
     * Read by getView, which casts it to the concrete fragment for the mode to resolve string
     * resources and to reach MainActivity through i().
     */
    public final androidx.fragment.app.Fragment owner;
    /**
     * Set once by the constructor: 0 ParamFragment, 1 SettingsFragment, 2 ProtectParamFragment, 3
     * MiscParamFragment, 4 ParamListFragment, 5 OptionListFragment, 6 ChoiceListFragment.
     */
    public final int mode;

    /**
     * Every constructor starts with an empty list, and only the owner's type decides the mode.
     */
    public ItemAdapter(ParamFragment _owner) {
        items = new ArrayList();
        mode = 0;
        owner = _owner;
    }

    public ItemAdapter(ChoiceListFragment choiceListFragment) {
        items = new ArrayList();
        mode = 6;
        owner = choiceListFragment;
    }

    /**
     * Each getFirst accessor returns null for an empty list and otherwise casts element 0, so
     * calling an accessor that does not match the mode's item type throws ClassCastException.
     */
    public SettingItem2 getFirstSetting() {
        return items.size() > 0 ? (SettingItem2)items.get(0) : null;
    }

    public ByteParam getFirstMeter() {
        return items.size() > 0 ? (ByteParam)items.get(0) : null;
    }

    public SettingItem3 getFirstChoice() {
        return items.size() > 0 ? (SettingItem3)items.get(0) : null;
    }

    public ParamItem getFirstLevel() {
        return items.size() > 0 ? (ParamItem)items.get(0) : null;
    }

    public SettingItem getFirstScaled() {
        return items.size() > 0 ? (SettingItem)items.get(0) : null;
    }

    /**
     * Guards only against an empty list; the last element is fetched through ListUtil.getFromEnd,
     * so with a single element it is the same one getFirstMeter returns.
     */
    public ByteParam getSecondMeter() {
        return items.size() > 0 ? (ByteParam)ListUtil.getFromEnd(items, 1) : null;
    }

    public ItemAdapter(OptionListFragment optionListFragment)
    {
        items = new ArrayList();
        mode = 5;
        owner = optionListFragment;
    }

    public ItemAdapter(ParamListFragment paramListFragment)
    {
        items = new ArrayList();
        mode = 4;
        owner = paramListFragment;
    }

    public ItemAdapter(SettingsFragment settingsFragment)
    {
        items = new ArrayList();
        mode = 1;
        owner = settingsFragment;
    }

    public ItemAdapter(ProtectParamFragment protectParamFragment)
    {
        items = new ArrayList();
        mode = 2;
        owner = protectParamFragment;
    }

    public ItemAdapter(MiscParamFragment miscParamFragment)
    {
        items = new ArrayList();
        mode = 3;
        owner = miscParamFragment;
    }

    /**
     * Every add method appends at the end and then calls notifyDataSetChanged so the attached
     * ListView asks again for the count and the views; the methods differ only in parameter type,
     * which matches the mode each belongs to.
     */
    public void addDetail(ParamDescriptor descriptor)
    {
        items.add(descriptor);
        notifyDataSetChanged();
    }

    public void addSetting(SettingItem2 item)
    {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addMeter(ByteParam item)
    {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addChoice(SettingItem3 item)
    {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addLevel(ParamItem item)
    {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addScaled(SettingItem item)
    {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addStatus(MenuParam item)
    {
        items.add(item);
        notifyDataSetChanged();
    }


    /**
     * Every mode, including unknown values, reports the list size, so an empty list shows no rows.
     */
    public final int getCount() {
        switch (mode) {
            case 0: // ParamFragment
                return items.size();
            case 1: // SettingsFragment
                return items.size();
            case 2: // ProtectParamFragment
                return items.size();
            case 3: // MiscParamFragment
                return items.size();
            case 4: // ParamListFragment
                return items.size();
            case 5: // OptionListFragment
                return items.size();
            case 6: // ChoiceListFragment
                return items.size();
            default:
                return items.size();
        }
    }

    /**
     * Returns the stored element unchanged for every mode; a position outside 0 to size-1 throws
     * IndexOutOfBoundsException from ArrayList.
     */
    public final Object getItem(int position) {
        switch (this.mode) {
            case 0: // ParamFragment
                return items.get(position);
            case 1: // SettingsFragment
                return items.get(position);
            case 2: // ProtectParamFragment
                return items.get(position);
            case 3: // MiscParamFragment
                return items.get(position);
            case 4: // ParamListFragment
                return items.get(position);
            case 5: // OptionListFragment
                return items.get(position);
            case 6: // ChoiceListFragment
                return items.get(position);
            default:
                return items.get(position);
        }
    }

    /**
     * Uses the position as the row id in every mode, so ids stay stable only while rows are not
     * removed or reordered.
     */
    public final long getItemId(int position) {
        switch (this.mode) {
            case 0: // ParamFragment
                return (long) position;
            case 1: // SettingsFragment
                return (long) position;
            case 2: // ProtectParamFragment
                return (long) position;
            case 3: // MiscParamFragment
                return (long) position;
            case 4: // ParamListFragment
                return (long) position;
            case 5: // OptionListFragment
                return (long) position;
            case 6: // ChoiceListFragment
                return (long) position;
            default:
                return (long) position;
        }
    }

    /**
     * Each branch reuses convertView when the ListView passes one and otherwise inflates the
     * mode's layout, then writes the 1-based row number, the item's name and its formatted value.
     * A reused view keeps the text and colours the previous row set, so any field a branch does
     * not overwrite carries over.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        String text;
        switch (this.mode) {
            case 0: // ParamFragment
                View view = convertView;
                if (view == null) {
                    // Inflating with a null parent means the layout parameters declared on the
                    // root of param_item are not applied.
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.param_item, null);
                }
                ((TextView) view.findViewById(R.id.tv_list_index)).setText(String.valueOf(position + 1));
                ((TextView) view.findViewById(R.id.tv_h_item_name)).setText(((ParamDescriptor) this.items.get(position)).label);
                // The hint is appended after the value text; the two unlimited cases below clear
                // it so only the unlimited label shows.
                String extra = ((ParamDescriptor) this.items.get(position)).hint;
                androidx.fragment.app.Fragment owner = this.owner;
                // Code 9 maps flags to a label: 0 gives item_effect_normal, 1 gives
                // item_always_effect, and any other value gives item_free.
                if (((ParamDescriptor) this.items.get(position)).code == 9) {
                    text = ((ParamDescriptor) this.items.get(position)).flags == 0 ? ((ParamFragment) owner).getString((int) R.string.item_effect_normal) : ((ParamDescriptor) this.items.get(position)).flags == 1 ? ((ParamFragment) owner).getString((int) R.string.item_always_effect) : ((ParamFragment) owner).getString((int) R.string.item_free);
                } else if (((ParamDescriptor) this.items.get(position)).code == 10) {
                    // Code 10 has four labels: 0 normal, 1 in balance, 2 in charging, and anything
                    // else, such as 3 or -1, item_close.
                    text = ((ParamDescriptor) this.items.get(position)).flags == 0 ? ((ParamFragment) owner).getString((int) R.string.item_normal) : ((ParamDescriptor) this.items.get(position)).flags == 1 ? ((ParamFragment) owner).getString((int) R.string.item_in_balance) : ((ParamDescriptor) this.items.get(position)).flags == 2 ? ((ParamFragment) owner).getString((int) R.string.item_in_charging) : ((ParamFragment) owner).getString((int) R.string.item_close);
                } else if (((ParamDescriptor) this.items.get(position)).code == 11) {
                    // Code 11 only tells 0 (normal) apart from every other value (in balance).
                    text = ((ParamDescriptor) this.items.get(position)).flags == 0 ? ((ParamFragment) owner).getString((int) R.string.item_normal) : ((ParamFragment) owner).getString((int) R.string.item_in_balance);
                } else if (((ParamDescriptor) this.items.get(position)).code == 7) {
                    // Code 7 treats 65535 and above as the no-limit marker: flags 120 prints 120
                    // plus the hint, while flags 65535 prints the item_no_limit string with no
                    // hint.
                    if (((ParamDescriptor) this.items.get(position)).flags < 65535) {
                        text = String.valueOf(((ParamDescriptor) this.items.get(position)).flags);
                    } else {
                        text = ((ParamFragment) owner).getString((int) R.string.item_no_limit);
                        extra = "";
                    }
                } else if (((ParamDescriptor) this.items.get(position)).code != 8) {
                    int value = ((ParamDescriptor) this.items.get(position)).flags;
                    if (((ParamDescriptor) this.items.get(position)).code == 1) {
                        // Code 1 takes the low 16 bits as a signed short: 65535 becomes -1 and
                        // 65436 becomes -100.
                        value = Integer.valueOf(value).shortValue();
                    }
                    if (((ParamDescriptor) this.items.get(position)).size > 0) {
                        // The number of decimals is the digit count of size minus one, so size 10
                        // gives one decimal and 1000 gives three; value 1234 with size 100 prints
                        // 12.34. String.format uses the default locale, so the separator may be a
                        // comma.
                        text = String.format("%." + (Integer.toString(((ParamDescriptor) this.items.get(position)).size).length() - 1) + "f", new Object[]{Float.valueOf((((float) value) * 1.0f) / ((float) ((ParamDescriptor) this.items.get(position)).size))});
                    } else {
                        // A size of zero or below shows the integer as is, which also avoids
                        // dividing by zero.
                        text = String.valueOf(value);
                    }
                } else if (((ParamDescriptor) this.items.get(position)).flags < 65535) {
                    text = String.valueOf(((ParamDescriptor) this.items.get(position)).flags);
                } else {
                    text = ((ParamFragment) owner).getString((int) R.string.item_unlimited);
                    extra = "";
                }
                ((TextView) view.findViewById(R.id.tv_h_value)).setText(text + extra);
                return view;
            case 1: // SettingsFragment
                View view2 = convertView;
                if (view2 == null) {
                    view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item, null);
                }
                ((TextView) view2.findViewById(R.id.tv_list_index)).setText(String.valueOf(position + 1));
                ((TextView) view2.findViewById(R.id.tv_h_item_name)).setText(((SettingItem2) this.items.get(position)).label);
                // A recycled row takes back the index column's own colours before the SOC row
                // greys it.
                ((TextView) view2.findViewById(R.id.tv_h_item_name)).setTextColor(((TextView) view2.findViewById(R.id.tv_list_index)).getTextColors());
                ((TextView) view2.findViewById(R.id.tv_h_value)).setTextColor(((TextView) view2.findViewById(R.id.tv_list_index)).getTextColors());
                // selectedIndex holds the setting's current value, used either as a number or as
                // an index into options.
                int value2 = ((SettingItem2) this.items.get(position)).selectedIndex;
                // Rows whose unit equals the localized amps string are read as signed 16-bit
                // before display.
                if (((SettingItem2) this.items.get(position)).unit.equals(((SettingsFragment) this.owner).getString((int) R.string.item_unit_amps))) {
                    value2 = Integer.valueOf(value2).shortValue();
                }
                // With options present, the value must be a valid index from 0 to
                // options.length-1; a value of 3 on a three-entry array throws
                // ArrayIndexOutOfBoundsException.
                if (((SettingItem2) this.items.get(position)).options != null) {
                    text = ((SettingItem2) this.items.get(position)).options[value2];
                } else {
                    // When signed is 0 the value shows unchanged; any other signed flag takes the
                    // low 16 bits as a short, so 65526 shows -10, and value2 keeps that signed
                    // number for the hex text below.
                    if (((SettingItem2) this.items.get(position)).signed == 0) {
                        text = String.valueOf(value2);
                    } else {
                        int value3 = Integer.valueOf(value2).shortValue();
                        text = String.valueOf(value3);
                        value2 = value3;
                    }
                    // 23154 is 0x5a72, the code SettingsFragment gives the item_soc row: that row
                    // is greyed and shown as "88" followed by lowercase hex, so 255 shows 88ff.
                    if (((SettingItem2) this.items.get(position)).code == 23154) {
                        ((TextView) view2.findViewById(R.id.tv_h_item_name)).setTextColor(Color.GRAY);
                        ((TextView) view2.findViewById(R.id.tv_h_value)).setTextColor(Color.GRAY);
                        text = "88" + Integer.toHexString(value2);
                    }
                }
                ((TextView) view2.findViewById(R.id.tv_h_value)).setText(text + ((SettingItem2) this.items.get(position)).unit);
                return view2;
            case 2: // ProtectParamFragment
                View view3 = convertView;
                if (view3 == null) {
                    view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.protect_param_item, null);
                }
                ((TextView) view3.findViewById(R.id.tv_list_index)).setText(String.valueOf(position + 1));
                ((TextView) view3.findViewById(R.id.tv_h_item_name)).setText(((ByteParam) this.items.get(position)).title);
                // ProtectParamFragment rows show value in the main column and secondValue in
                // tv_secondary, both converted by the same rule.
                int value4 = ((ByteParam) this.items.get(position)).firstValue;
                if (((ByteParam) this.items.get(position)).unit.equals(((ProtectParamFragment) this.owner).getString((int) R.string.item_unit_amps))) {
                    // Only amps rows are scaled: the value is read as a signed short and divided
                    // by divisor, with as many decimals as the divisor's digit count minus one, so
                    // value 65486 with divisor 10 prints -5.0. Rows with other units print the raw
                    // integer and ignore divisor.
                    text = String.format("%." + (Integer.toString(((ByteParam) this.items.get(position)).divisor).length() - 1) + "f", new Object[]{Float.valueOf((((float) Integer.valueOf(value4).shortValue()) * 1.0f) / ((float) ((ByteParam) this.items.get(position)).divisor))});
                } else {
                    text = String.valueOf(value4);
                }
                ((TextView) view3.findViewById(R.id.tv_h_value)).setText(text + ((ByteParam) this.items.get(position)).unit);
                // The secondary value repeats the same conversion but is shown without the unit.
                int value5 = ((ByteParam) this.items.get(position)).secondValue;
                if (((ByteParam) this.items.get(position)).unit.equals(((ProtectParamFragment) this.owner).getString((int) R.string.item_unit_amps))) {
                    text = String.format("%." + (Integer.toString(((ByteParam) this.items.get(position)).divisor).length() - 1) + "f", new Object[]{Float.valueOf((((float) Integer.valueOf(value5).shortValue()) * 1.0f) / ((float) ((ByteParam) this.items.get(position)).divisor))});
                } else {
                    text = String.valueOf(value5);
                }
                ((TextView) view3.findViewById(R.id.tv_secondary)).setText(text);
                return view3;
            case 3: // MiscParamFragment
                View view4 = convertView;
                if (view4 == null) {
                    view4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.misc_param_item, null);
                }
                ((TextView) view4.findViewById(R.id.tv_list_index)).setText(String.valueOf(position + 1));
                ((TextView) view4.findViewById(R.id.tv_h_item_name)).setText(((SettingItem3) this.items.get(position)).name);
                // Ids 101 and 102 index the static MiscParamFragment.labels and choices arrays; a
                // negative value, or one at or past the array length, shows item_data_error
                // instead of throwing.
                int id = ((SettingItem3) this.items.get(position)).id;
                androidx.fragment.app.Fragment owner2 = this.owner;
                if (id == 101) {
                    text = (((SettingItem3) this.items.get(position)).value >= MiscParamFragment.labels.length || ((SettingItem3) this.items.get(position)).value < 0) ? ((MiscParamFragment) owner2).getString((int) R.string.item_data_error) : MiscParamFragment.labels[((SettingItem3) this.items.get(position)).value].toString();
                } else if (((SettingItem3) this.items.get(position)).id == 102) {
                    text = (((SettingItem3) this.items.get(position)).value >= MiscParamFragment.choices.length || ((SettingItem3) this.items.get(position)).value < 0) ? ((MiscParamFragment) owner2).getString((int) R.string.item_data_error) : MiscParamFragment.choices[((SettingItem3) this.items.get(position)).value].toString();
                } else if (((SettingItem3) this.items.get(position)).scale > 0) {
                    text = String.format("%." + (Integer.toString(((SettingItem3) this.items.get(position)).scale).length() - 1) + "f", new Object[]{Float.valueOf((((float) ((SettingItem3) this.items.get(position)).value) * 1.0f) / ((float) ((SettingItem3) this.items.get(position)).scale))});
                } else {
                    text = String.valueOf(((SettingItem3) this.items.get(position)).value);
                }
                ((TextView) view4.findViewById(R.id.tv_h_value)).setText(text + ((SettingItem3) this.items.get(position)).unit);
                return view4;
            case 4: // ParamListFragment
                View view5 = convertView;
                if (view5 == null) {
                    view5 = LayoutInflater.from(parent.getContext()).inflate(R.layout.param_list_item, null);
                }
                ((TextView) view5.findViewById(R.id.tv_list_index)).setText(String.valueOf(position + 1));
                ((TextView) view5.findViewById(R.id.tv_h_item_name)).setText(((ParamItem) this.items.get(position)).title);
                // ParamListFragment rows treat amps rows and id 141 as signed 16-bit, then scale
                // by a positive divisor as in mode 0: value 65436 with divisor 10 prints -10.0.
                int value6 = ((ParamItem) this.items.get(position)).value;
                if (((ParamItem) this.items.get(position)).unit.equals(((ParamListFragment) this.owner).getString((int) R.string.item_unit_amps))) {
                    value6 = Integer.valueOf(value6).shortValue();
                } else if (((ParamItem) this.items.get(position)).id == 141) {
                    value6 = Integer.valueOf(value6).shortValue();
                }
                if (((ParamItem) this.items.get(position)).divisor > 0) {
                    text = String.format("%." + (Integer.toString(((ParamItem) this.items.get(position)).divisor).length() - 1) + "f", new Object[]{Float.valueOf((((float) value6) * 1.0f) / ((float) ((ParamItem) this.items.get(position)).divisor))});
                } else {
                    text = String.valueOf(value6);
                }
                ((TextView) view5.findViewById(R.id.tv_h_value)).setText(text + ((ParamItem) this.items.get(position)).unit);
                return view5;
            case 5: // OptionListFragment
                View view6 = convertView;
                if (view6 == null) {
                    view6 = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item, null);
                }
                ((TextView) view6.findViewById(R.id.tv_list_index)).setText(String.valueOf(position + 1));
                ((TextView) view6.findViewById(R.id.tv_h_item_name)).setText(((SettingItem) this.items.get(position)).title);
                // OptionListFragment rows reuse the settings_item layout and follow the mode 4
                // rule, without the id 141 case.
                int value7 = ((SettingItem) this.items.get(position)).value;
                if (((SettingItem) this.items.get(position)).unit.equals(((OptionListFragment) this.owner).getString((int) R.string.item_unit_amps))) {
                    value7 = Integer.valueOf(value7).shortValue();
                }
                if (((SettingItem) this.items.get(position)).divisor > 0) {
                    text = String.format("%." + (Integer.toString(((SettingItem) this.items.get(position)).divisor).length() - 1) + "f", new Object[]{Float.valueOf((((float) value7) * 1.0f) / ((float) ((SettingItem) this.items.get(position)).divisor))});
                } else {
                    text = String.valueOf(value7);
                }
                ((TextView) view6.findViewById(R.id.tv_h_value)).setText(text + ((SettingItem) this.items.get(position)).unit);
                return view6;
            // Mode 6, and any mode outside 0 to 5, lands here and expects MenuParam items.
            default: // ChoiceListFragment
                View view7 = convertView;
                if (view7 == null) {
                    view7 = LayoutInflater.from(parent.getContext()).inflate(R.layout.system_status_item, null);
                }
                ((TextView) view7.findViewById(R.id.tv_list_index)).setText(String.valueOf(position + 1));
                ((TextView) view7.findViewById(R.id.tv_h_item_name)).setText(((MenuParam) this.items.get(position)).title);
                TextView tvValue = (TextView) view7.findViewById(R.id.tv_h_value);
                // A recycled row takes back the index column's own colours; the switch rows below
                // then colour themselves.
                ((TextView) view7.findViewById(R.id.tv_h_item_name)).setTextColor(((TextView) view7.findViewById(R.id.tv_list_index)).getTextColors());
                tvValue.setTextColor(((TextView) view7.findViewById(R.id.tv_list_index)).getTextColors());
                MenuParam params = (MenuParam) this.items.get(position);
                int id2 = params.id;
                androidx.fragment.app.Fragment owner3 = this.owner;
                // Ids 4002 to 4005 show a fixed label whatever their values are.
                if (id2 == 4002) {
                    tvValue.setText(((ChoiceListFragment) owner3).getString((int) R.string.item_on));
                } else if (id2 == 4003) {
                    tvValue.setText(((ChoiceListFragment) owner3).getString((int) R.string.train));
                } else if (id2 == 4004) {
                    tvValue.setText(((ChoiceListFragment) owner3).getString((int) R.string.item_trickle));
                } else if (id2 == 4005) {
                    tvValue.setText(((ChoiceListFragment) owner3).getString((int) R.string.item_balance_process));
                } else {
                    int low = params.low;
                    int high = params.high;
                    int current = params.value;
                    // Id 4011 compares current with the two endpoints: equal to high shows
                    // item_unknown and equal to low shows item_balance, both in blue; any other
                    // value shows item_unknown in grey. If low equals high, the high case wins.
                    if (id2 == 4011) {
                        if (current == low || current == high) {
                            if (current == high) {
                                tvValue.setText(((ChoiceListFragment) owner3).getString((int) R.string.item_unknown));
                            } else {
                                tvValue.setText(((ChoiceListFragment) owner3).getString((int) R.string.item_balance));
                            }
                            ((TextView) view7.findViewById(R.id.tv_h_item_name)).setTextColor(Color.BLUE);
                            ((TextView) view7.findViewById(R.id.tv_h_value)).setTextColor(Color.BLUE);
                        } else {
                            tvValue.setText(((ChoiceListFragment) owner3).getString((int) R.string.item_unknown));
                            ((TextView) view7.findViewById(R.id.tv_h_item_name)).setTextColor(Color.GRAY);
                            ((TextView) view7.findViewById(R.id.tv_h_value)).setTextColor(Color.GRAY);
                        }
                    } else if (id2 >= 4006 && id2 <= 4012 && id2 != 4011) {
                        if (current == low || current == high) {
                            if (current == high) {
                                tvValue.setText(((ChoiceListFragment) owner3).getString((int) R.string.item_switch_on));
                            } else {
                                tvValue.setText(((ChoiceListFragment) owner3).getString((int) R.string.item_off));
                            }
                            ((TextView) view7.findViewById(R.id.tv_h_item_name)).setTextColor(Color.BLUE);
                            ((TextView) view7.findViewById(R.id.tv_h_value)).setTextColor(Color.BLUE);
                        } else {
                            tvValue.setText(((ChoiceListFragment) owner3).getString((int) R.string.item_switch_on));
                            ((TextView) view7.findViewById(R.id.tv_h_item_name)).setTextColor(Color.GRAY);
                            ((TextView) view7.findViewById(R.id.tv_h_value)).setTextColor(Color.GRAY);
                        }
                    }
                }
                return view7;
        }
    }
}
