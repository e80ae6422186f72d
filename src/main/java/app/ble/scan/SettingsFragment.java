/*
 * Shows the device's writable settings in a list and refreshes them from incoming battery data.
 * createView inflates the layout, attaches the shared ItemAdapter and adds one SettingItem2
 * for each command code from 0x5a60 to 0x5a75. It then installs the click handler and creates the
 * MessageHandler before asking for the first refresh. The BatteryDataHandler callbacks only post
 * messages to that handler, so nothing happens until createView has run.
 */
package app.ble.scan;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.brisara.ydebms001.R;

import app.settings.ItemClickHandler;
import protocol.BatteryDataHandler;
import protocol.BatteryPacket;
import com.google.android.material.snackbar.Snackbar;

public class SettingsFragment extends BaseFragment implements BatteryDataHandler
{
    /**
     * Null until createView runs; both callbacks check it, so data or refresh requests arriving earlier
     * are dropped.
     */
    public MessageHandler handler;
    /**
     * Created once with the fragment, in mode 1, so it outlives any view that createView builds.
     */
    public final ItemAdapter adapter;
    public Toast toast;
    public View rootView;

    public SettingsFragment()
    {
        adapter = new ItemAdapter(this);
    }

    @Override
    public final void scheduleRefresh(int delay)
    {
        // Posts message 2 after delay milliseconds; when there is no handler yet, the request is
        // ignored.
        Handler handler1 = handler;
        if(handler1 != null)
        {
            handler1.sendEmptyMessageDelayed(2, delay);
            return;
        } else
        {
            return;
        }
    }

    @Override
    public final void onPacket(BatteryPacket packet)
    {
        try
        {
            if(handler != null)
            {
                // Wraps the packet as message 1 with the packet in obj, so this call only queues
                // it and the handler does the processing.
                Message message = new Message();
                message.what = 1;
                message.obj = packet;
                handler.sendMessage(message);
                return;
            }
        }
        catch(Exception e)
        {
            // A failure while posting is shown as a snackbar with the exception message, which
            // needs rootView to exist already.
            Snackbar snackbarHelper = Snackbar.make(rootView, e.getMessage(), Snackbar.LENGTH_SHORT);
            snackbarHelper.show();
            return;
        }
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container)
    {
        // rootView is kept for the snackbars shown by onPacket and InputClickListener.
        rootView = inflater.inflate(R.layout.settings_list, container, false);
        ListView listView = (ListView)rootView.findViewById(R.id.lv_settings);
        // The adapter is a field of the fragment, so the rows left from an earlier call are cleared
        // before the rows below are appended.
        listView.setAdapter(adapter);
        adapter.items.clear();
        // Codes run one after another from 0x5a60. Rows with null options show numbers, and the
        // others show the option at the current index, so the order of each array fixes which
        // value each label stands for.
        adapter.addSetting(new SettingItem2(0x5a60, getString((int)R.string.item_current_ch), "", 0, null));
        adapter.addSetting(new SettingItem2(0x5a61, getString((int)R.string.item_current_dch), "", 0, null));
        adapter.addSetting(new SettingItem2(0x5a62, getString((int)R.string.item_restart_high), "", 0, null));
        adapter.addSetting(new SettingItem2(0x5a63, getString((int)R.string.item_restart_low), "", 0, null));
        adapter.addSetting(new SettingItem2(0x5a64, getString((int)R.string.item_current), "", 0, (new String[] {
            getString((int)R.string.item_n), getString((int)R.string.item_y), getString((int)R.string.item_y_p)
        })));
        adapter.addSetting(new SettingItem2(0x5a65, getString((int)R.string.item_balance1), "", 0, (new String[] {
            getString((int)R.string.item_n_off), getString((int)R.string.item_y_on)
        })));
        adapter.addSetting(new SettingItem2(0x5a66, getString((int)R.string.item_balance_mode), "", 0, (new String[] {
            getString((int)R.string.item_n), getString((int)R.string.item_balance_y), getString((int)R.string.item_balance_y_p)
        })));
        adapter.addSetting(new SettingItem2(0x5a67, getString((int)R.string.item_gps), "", 0, (new String[] {
            getString((int)R.string.item_n_off), getString((int)R.string.item_y_on)
        })));
        adapter.addSetting(new SettingItem2(0x5a68, getString((int)R.string.item_relay_violation), "", 0, (new String[] {
            getString((int)R.string.item_relay_1), getString((int)R.string.item_relay_2), getString((int)R.string.item_relay_3), getString((int)R.string.item_relay_4)
        })));
        adapter.addSetting(new SettingItem2(0x5a69, getString((int)R.string.item_battery_temperature), getString((int)R.string.item_unit_deg), 0, null));
        // A signed flag of 1 makes ItemAdapter read these values as signed 16-bit numbers, so
        // 65526 shows -10.
        adapter.addSetting(new SettingItem2(0x5a6a, getString((int)R.string.item_env_temperature), "", 1, null));
        adapter.addSetting(new SettingItem2(0x5a6b, getString((int)R.string.item_mos_temperature), "", 1, null));
        adapter.addSetting(new SettingItem2(0x5a6c, getString((int)R.string.item_level_battery), "", 0, null));
        adapter.addSetting(new SettingItem2(0x5a6d, getString((int)R.string.item_balance_work_condition), "", 0, null));
        adapter.addSetting(new SettingItem2(0x5a6e, getString((int)R.string.item_test), "", 0, (new String[] {
            getString((int)R.string.i0), getString((int)R.string.i1), getString((int)R.string.i2), getString((int)R.string.i3), getString((int)R.string.i4), getString((int)R.string.i5)
        })));
        adapter.addSetting(new SettingItem2(0x5a6f, getString((int)R.string.item_battery_current), "", 1, null));
        adapter.addSetting(new SettingItem2(0x5a70, getString((int)R.string.item_internal_res), "", 0, null));
        adapter.addSetting(new SettingItem2(0x5a71, getString((int)R.string.item_rated), "", 0, null));
        // This code, 0x5a72, is the row ItemAdapter shows greyed and in hex.
        adapter.addSetting(new SettingItem2(0x5a72, getString((int)R.string.item_soc), "", 0, null));
        adapter.addSetting(new SettingItem2(0x5a73, getString((int)R.string.item_charge_power), "", 0, (new String[] {
            getString((int)R.string.item_charge_power_i), getString((int)R.string.item_charge_power_ii), getString((int)R.string.item_charge_power_iii), getString((int)R.string.item_charge_power_iiii), getString((int)R.string.item_charge_power_iiiii), getString((int)R.string.item_charge_power_iiiiii), getString((int)R.string.item_charge_power_iiiiiii), getString((int)R.string.item_charge_power_iiiiiiii), getString((int)R.string.item_charge_power_iiiiiiiii)
        })));
        adapter.addSetting(new SettingItem2(0x5a74, getString((int)R.string.item_dis_current), getString((int)R.string.item_unit_current), 0, null));
        adapter.addSetting(new SettingItem2(0x5a75, getString((int)R.string.item_noice), "", 0, (new String[] {
            getString((int)R.string.item_quiet), getString((int)R.string.item_loud)
        })));
        listView.setOnItemClickListener(new ItemClickHandler(1, this));
        // Duration 0 is Toast.LENGTH_SHORT; the toast is only created here.
        toast = Toast.makeText(i(), getString((int)R.string.feature_not_supported), 0);
        // Created before scheduleRefresh, so the first request is not dropped by the null check
        // there.
        handler = new MessageHandler(2, this);
        // Asks for the first refresh 10 ms after the view is built.
        scheduleRefresh(10);
        return rootView;
    }
}
