/*
 * Shows 32 CellData rows through CellAdapter and routes packets and a first delayed request to a
 * MessageHandler built with mode 3. createView fills the adapter and creates the handler; until then,
 * onPacket and scheduleRefresh do nothing. An exception thrown while posting a packet is shown as a
 * snackbar on mRootView, which createView also sets.
 */
package app.ble.scan;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import protocol.BatteryDataHandler;
import protocol.BatteryPacket;
import com.google.android.material.snackbar.Snackbar;

import app.settings.ItemClickHandler;

public class CellFragment extends BaseFragment implements BatteryDataHandler
{
  public final CellAdapter adapter = new CellAdapter(this);
  public int counter = 0;
  public MessageHandler handler;
  public View mRootView;
  public Toast toast;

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
      Snackbar.make(this.mRootView, localException.getMessage(), Snackbar.LENGTH_SHORT).show();
    }
  }

  @Override
  public final void scheduleRefresh(int paramInt)
  {
    if (this.handler != null)
      this.handler.sendEmptyMessageDelayed(2, paramInt);
  }

  @Override
  public final View createView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup)
  {
    View localView = paramLayoutInflater.inflate(2131427381, paramViewGroup, false);
    this.mRootView = localView;
    ListView localListView = (ListView)localView.findViewById(2131230983);
    CellAdapter localCellAdapter = this.adapter;
    localListView.setAdapter(localCellAdapter);
    localCellAdapter.items.clear();
    int i = 0;
    while (i < 32)
    {
      // The addresses come from the 0-based index before it is incremented, so row 0 gets start 16
      // and end 272 and row 31 gets 47 and 303, while the label number is the 1-based count.
      int j = i + 16;
      int k = i + 272;
      Object[] arrayOfObject = new Object[1];
      i++;
      arrayOfObject[0] = Integer.valueOf(i);
      String str = o(2131755053, arrayOfObject);
      CellData localCellData = new CellData();
      localCellData.value = 0;
      localCellData.rawValue = 0;
      // A sign of -1 and a value of 0 make each row show a dash and the zero text until data fills
      // them in.
      localCellData.sign = -1;
      localCellData.startAddress = j;
      localCellData.endAddress = k;
      localCellData.name = str;
      localCellAdapter.items.add(localCellData);
      localCellAdapter.notifyDataSetChanged();
    }
    localListView.setOnItemClickListener(new ItemClickHandler(2, this));
    this.toast = Toast.makeText(i(), n(2131755137), 0);
    this.handler = new MessageHandler(3, this);
    // Unlike ParamFragment, this fragment queues the first request every time its view is created.
    scheduleRefresh(10);
    return localView;
  }
}
