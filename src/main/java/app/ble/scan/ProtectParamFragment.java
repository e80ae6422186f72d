/*
 * Lists eighteen ByteParam protection parameters and opens an edit dialog for them. createView builds
 * rows, wires ItemClickHandler mode 3, creates a MessageHandler with mode 4 and then queues the
 * first request. onPacket and scheduleRefresh post to that handler and do nothing before it exists.
 * showEditDialog formats the current value for editing and passes the confirmation to
 * InputDialogListener mode 0, which validates, scales and sends the write. view holds the
 * exception snackbar raised here and the messages shown by InputDialogListener.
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
import com.google.android.material.snackbar.Snackbar;

import app.settings.ItemClickHandler;

public class ProtectParamFragment extends BaseFragment implements BatteryDataHandler
{
  public final ItemAdapter adapter = new ItemAdapter(this);
  public int counter = 0;
  public MessageHandler handler;
  public View view;
  public Toast toast;

  /**
   * paramInt1 and paramInt2 are the inclusive minimum and maximum, in displayed units, that are
   * passed on to InputDialogListener; paramString becomes the field's hint.
   */
  public static void showEditDialog(ProtectParamFragment paramProtectParamFragment, ByteParam paramByteParam, int paramInt1, int paramInt2, String paramString)
  {
    int i = paramByteParam.firstValue;
    String str1 = paramProtectParamFragment.n(2131755544);
    // For rows whose unit equals that text, the stored value is read as a signed 16-bit number, so
    // 65526 shows as -10 before the division.
    if (paramByteParam.unit.equals(str1))
      i = Integer.valueOf(i).shortValue();
    int j = paramByteParam.divisor;
    String str2;
    if (j > 0)
    {
      Object[] arrayOfObject = new Object[1];
      // The number of decimals equals the divisor's digit count minus one: divisor 10 gives
      // "%.1f", so -10 shows as -1.0 and 253 as 25.3. A divisor of 0 falls through to the plain
      // integer.
      String str3 = "%." + (Integer.toString(j).length() - 1) + "f";
      arrayOfObject[0] = Float.valueOf(i * 1.0F / j);
      str2 = String.format(str3, arrayOfObject);
    }
    else
    {
      str2 = String.valueOf(i);
    }
    // The field caps input at 100 characters, and gravity 3 aligns the text to the left.
    InputFilter[] arrayOfInputFilter = { new InputFilter.LengthFilter(100) };
    EditText localEditText = new EditText(paramProtectParamFragment.i());
    localEditText.setGravity(3);
    localEditText.setFilters(arrayOfInputFilter);
    localEditText.setHint(paramString);
    localEditText.setText(str2);
    AlertDialog.Builder localAlertBuilder = new AlertDialog.Builder(paramProtectParamFragment.i());
    String str4 = paramProtectParamFragment.n(2131755440);
    localAlertBuilder.setTitle(str4);
    localAlertBuilder.setView(localEditText);
    localAlertBuilder.setNegativeButton(paramProtectParamFragment.n(2131755102), new DismissClickListener(2));
    localAlertBuilder.setPositiveButton(paramProtectParamFragment.n(2131755130), new InputDialogListener(paramProtectParamFragment, localEditText, paramByteParam, paramInt1, paramInt2, 0));
    localAlertBuilder.show();
  }

  @Override
  public final void onPacket(BatteryPacket paramBatteryPacket)
  {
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
  public final View createView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup)
  {
    View localView = paramLayoutInflater.inflate(2131427383, paramViewGroup, false);
    this.view = localView;
    ListView localListView = (ListView)localView.findViewById(2131230983);
    ItemAdapter localItemAdapter = this.adapter;
    localListView.setAdapter(localItemAdapter);
    localItemAdapter.items.clear();
    // Each row's second number is its first number plus 256, running from 80/336 to 97/353. All
    // rows use divisor 10 except the last, which has a different unit and divisor 0, so it is
    // edited as a whole number.
    localItemAdapter.addMeter(new ByteParam(80, 336, n(2131755338), n(2131755544), 10));
    localItemAdapter.addMeter(new ByteParam(81, 337, n(2131755346), n(2131755544), 10));
    localItemAdapter.addMeter(new ByteParam(82, 338, n(2131755347), n(2131755544), 10));
    localItemAdapter.addMeter(new ByteParam(83, 339, n(2131755348), n(2131755544), 10));
    localItemAdapter.addMeter(new ByteParam(84, 340, n(2131755349), n(2131755544), 10));
    localItemAdapter.addMeter(new ByteParam(85, 341, n(2131755350), n(2131755544), 10));
    localItemAdapter.addMeter(new ByteParam(86, 342, n(2131755351), n(2131755544), 10));
    localItemAdapter.addMeter(new ByteParam(87, 343, n(2131755352), n(2131755544), 10));
    localItemAdapter.addMeter(new ByteParam(88, 344, n(2131755353), n(2131755544), 10));
    localItemAdapter.addMeter(new ByteParam(89, 345, n(2131755339), n(2131755544), 10));
    localItemAdapter.addMeter(new ByteParam(90, 346, n(2131755340), n(2131755544), 10));
    localItemAdapter.addMeter(new ByteParam(91, 347, n(2131755341), n(2131755544), 10));
    localItemAdapter.addMeter(new ByteParam(92, 348, n(2131755342), n(2131755544), 10));
    localItemAdapter.addMeter(new ByteParam(93, 349, n(2131755343), n(2131755544), 10));
    localItemAdapter.addMeter(new ByteParam(94, 350, n(2131755344), n(2131755544), 10));
    localItemAdapter.addMeter(new ByteParam(95, 351, n(2131755345), n(2131755544), 10));
    localItemAdapter.addMeter(new ByteParam(96, 352, n(2131755415), n(2131755544), 10));
    localItemAdapter.addMeter(new ByteParam(97, 353, n(2131755360), n(2131755545), 0));
    localListView.setOnItemClickListener(new ItemClickHandler(3, this));
    this.toast = Toast.makeText(i(), n(2131755137), 0);
    this.handler = new MessageHandler(4, this);
    scheduleRefresh(10);
    return localView;
  }

  @Override
  public final void scheduleRefresh(int paramInt)
  {
    if (this.handler != null)
      this.handler.sendEmptyMessageDelayed(2, paramInt);
  }
}
