/*
 * Lists eleven SettingItem3 settings, ids 99 to 109, and provides the dialogs and the write used
 * to change them. createView builds the rows and the shared labels and choices arrays, wires
 * ItemClickHandler mode 4 and a MessageHandler with mode 5, and queues the first request. Numeric
 * edits go from showEditDialog to InputDialogListener mode 1, and list picks go from
 * showChoiceDialog to InputClickListener. onPacket and scheduleRefresh post to the handler and do
 * nothing until createView has run.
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
import org.greenrobot.eventbus.EventBus;
import protocol.BatteryDataHandler;
import protocol.BatteryPacket;
import protocol.ByteValueDecoder;
import com.google.android.material.snackbar.Snackbar;

import com.brisara.ydebms001.MainActivity;

import app.settings.ItemClickHandler;

public class MiscParamFragment extends BaseFragment implements BatteryDataHandler
{
  /**
   * These arrays are static and rebuilt by every createView, so all instances share the most recently
   * created ones; they hold 12 and 9 entries.
   */
  public static CharSequence[] labels;
  public static CharSequence[] choices;
  public final ItemAdapter adapter = new ItemAdapter(this);
  public MessageHandler handler;
  public View view;
  public Toast toast;

  /**
   * Encodes the register id and raw value with the host activity's pendingCount and sends the
   * framed bytes on the EventBus; callers must already have scaled the value.
   */
  public static void writeValue(MiscParamFragment paramMiscParamFragment, int paramInt1, int paramInt2)
  {
    byte[] arrayOfByte = ByteValueDecoder.encodeWrite(((MainActivity)paramMiscParamFragment.i()).pendingCount, paramInt1, paramInt2);
    EventBus.getDefault().post(ByteValueDecoder.encode(arrayOfByte));
  }

  public static void showEditDialog(MiscParamFragment paramMiscParamFragment, SettingItem3 paramSettingItem3, int paramInt1, int paramInt2, String paramString)
  {
    int i = paramSettingItem3.value;
    // temperatures are signed 16-bit values
    if (paramSettingItem3.unit.equals("℃"))
      i = Integer.valueOf(i).shortValue();
    // A scale above 0 sets the decimals to its digit count minus one: scale 100 gives "%.2f", so
    // 1234 shows as 12.34, and scale 10 gives one decimal.
    int j = paramSettingItem3.scale;
    String str1;
    if (j > 0)
    {
      Object[] arrayOfObject = new Object[1];
      String str2 = "%." + (Integer.toString(j).length() - 1) + "f";
      arrayOfObject[0] = Float.valueOf(i * 1.0F / j);
      str1 = String.format(str2, arrayOfObject);
    }
    else
    {
      str1 = String.valueOf(i);
    }
    InputFilter[] arrayOfInputFilter = { new InputFilter.LengthFilter(100) };
    EditText localEditText = new EditText(paramMiscParamFragment.i());
    localEditText.setGravity(3);
    localEditText.setFilters(arrayOfInputFilter);
    localEditText.setHint(paramString);
    localEditText.setText(str1);
    AlertDialog.Builder localAlertBuilder = new AlertDialog.Builder(paramMiscParamFragment.i());
    String str3 = paramMiscParamFragment.n(2131755440);
    localAlertBuilder.setTitle(str3);
    localAlertBuilder.setView(localEditText);
    localAlertBuilder.setNegativeButton(paramMiscParamFragment.n(2131755102), new DismissClickListener(3));
    // InputDialogListener mode 1 applies these inclusive bounds to the number as typed, then
    // multiplies by scale before writing.
    localAlertBuilder.setPositiveButton(paramMiscParamFragment.n(2131755130), new InputDialogListener(paramMiscParamFragment, localEditText, paramSettingItem3, paramInt1, paramInt2, 1));
    localAlertBuilder.show();
  }

  public final void showChoiceDialog(SettingItem3 paramSettingItem3, CharSequence[] paramArrayOfCharSequence)
  {
    int i = paramSettingItem3.value;
    // The current value also serves as the selected index: a value of 9 with nine choices leaves
    // nothing checked, while 3 checks the fourth entry.
    int j = i >= paramArrayOfCharSequence.length ? -1 : i;
    AlertDialog.Builder localAlertBuilder = new AlertDialog.Builder(i());
    String str = n(2131755442);
    localAlertBuilder.setTitle(str);
    // The trailing 2 is a mode for InputClickListener, which receives the item and the options so
    // it can act on a selection.
    InputClickListener localInputClickListener = new InputClickListener(this, paramArrayOfCharSequence, paramSettingItem3, 2);
    localAlertBuilder.setSingleChoiceItems(paramArrayOfCharSequence, j, localInputClickListener);
    localAlertBuilder.show();
  }

  @Override
  public final View createView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup)
  {
    View localView = this.view = paramLayoutInflater.inflate(2131427385, paramViewGroup, false);
    labels = new CharSequence[] { n(2131755479), n(2131755483), n(2131755475), n(2131755478), n(2131755481), n(2131755485), n(2131755476), n(2131755477), n(2131755480), n(2131755482), n(2131755484), n(2131755474) };
    choices = new CharSequence[] { n(2131755060), n(2131755065), n(2131755070), n(2131755064), n(2131755067), n(2131755073), n(2131755063), n(2131755059), n(2131755068) };
    ListView localListView = (ListView)this.view.findViewById(2131230983);
    ItemAdapter localItemAdapter = this.adapter;
    localListView.setAdapter(localItemAdapter);
    localItemAdapter.items.clear();
    // Rows with scale 0, including 108 and 109, take whole numbers; 104 uses scale 10, and 105 and
    // 107 use scale 100.
    localItemAdapter.addChoice(new SettingItem3(99, n(2131755334), n(2131755557), 0));
    localItemAdapter.addChoice(new SettingItem3(100, n(2131755422), "", 0));
    localItemAdapter.addChoice(new SettingItem3(101, n(2131755421), "", 0));
    localItemAdapter.addChoice(new SettingItem3(102, n(2131755380), "", 0));
    localItemAdapter.addChoice(new SettingItem3(103, n(2131755379), n(2131755557), 0));
    localItemAdapter.addChoice(new SettingItem3(104, n(2131755362), n(2131755539), 10));
    localItemAdapter.addChoice(new SettingItem3(105, n(2131755356), n(2131755553), 100));
    localItemAdapter.addChoice(new SettingItem3(106, n(2131755416), n(2131755549), 0));
    localItemAdapter.addChoice(new SettingItem3(107, n(2131755366), n(2131755555), 100));
    localItemAdapter.addChoice(new SettingItem3(108, n(2131755391), "", 0));
    localItemAdapter.addChoice(new SettingItem3(109, n(2131755430), "", 0));
    localListView.setOnItemClickListener(new ItemClickHandler(4, this));
    this.toast = Toast.makeText(i(), n(2131755137), 0);
    this.handler = new MessageHandler(5, this);
    scheduleRefresh(10);
    return localView;
  }

  @Override
  public final void onPacket(BatteryPacket paramBatteryPacket)
  {
    // A failure while posting is shown as a snackbar on view instead of being thrown further.
    try
    {
      if (this.handler != null)
      {
        Message localMessage = new Message();
        localMessage.what = 1;
        localMessage.obj = paramBatteryPacket;
        this.handler.sendMessage(localMessage);
      }
    }
    catch (Exception localException)
    {
      Snackbar.make(this.view, localException.getMessage(), Snackbar.LENGTH_SHORT).show();
    }
  }

  @Override
  public final void scheduleRefresh(int paramInt)
  {
    if (this.handler != null)
      this.handler.sendEmptyMessageDelayed(2, paramInt);
  }
}
