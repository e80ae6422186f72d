/*
 * Builds a list of twelve ParamDescriptor rows in ItemAdapter and forwards packets and delayed
 * requests to a MessageHandler created with mode 1. createView must run before the other two do
 * anything, since both drop their work while handler is null. onPacket posts each incoming
 * BatteryPacket as message what 1, and scheduleRefresh posts an empty message what 2 after the
 * delay. dataReceived links the two paths, so a view rebuilt after a packet has arrived does not
 * queue another first request.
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

public class ParamFragment extends BaseFragment implements BatteryDataHandler
{
  public Toast toast;
  public final ItemAdapter adapter = new ItemAdapter(this);
  public MessageHandler handler;
  /**
   * Set only by onPacket, and only once a handler exists, so packets arriving before createView runs
   * leave it false.
   */
  public boolean dataReceived = false;

  @Override
  public final View createView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup)
  {
    View localView = paramLayoutInflater.inflate(2131427377, paramViewGroup, false);
    ListView localListView = (ListView)localView.findViewById(2131230983);
    ItemAdapter localItemAdapter = this.adapter;
    localListView.setAdapter(localItemAdapter);
    localItemAdapter.items.clear();
    // Ids run 0 to 11 in list order; the last argument is 100 for the first three rows, 10 for the
    // next three, and 0 for the rest.
    localItemAdapter.addDetail(new ParamDescriptor(0, n(2131755418), n(2131755553), 100));
    localItemAdapter.addDetail(new ParamDescriptor(1, n(2131755364), n(2131755541), 100));
    localItemAdapter.addDetail(new ParamDescriptor(2, n(2131755365), n(2131755563), 100));
    localItemAdapter.addDetail(new ParamDescriptor(3, n(2131755363), n(2131755539), 10));
    localItemAdapter.addDetail(new ParamDescriptor(4, n(2131755361), n(2131755539), 10));
    localItemAdapter.addDetail(new ParamDescriptor(5, n(2131755354), n(2131755539), 10));
    localItemAdapter.addDetail(new ParamDescriptor(6, n(2131755358), n(2131755561), 0));
    localItemAdapter.addDetail(new ParamDescriptor(7, n(2131755420), n(2131755551), 0));
    localItemAdapter.addDetail(new ParamDescriptor(8, n(2131755419), n(2131755551), 0));
    localItemAdapter.addDetail(new ParamDescriptor(9, n(2131755390), "", 0));
    localItemAdapter.addDetail(new ParamDescriptor(10, n(2131755357), "", 0));
    localItemAdapter.addDetail(new ParamDescriptor(11, n(2131755359), "", 0));
    localListView.setOnItemClickListener(new EmptyItemClickListener());
    this.toast = Toast.makeText(i(), n(2131755137), 0);
    this.handler = new MessageHandler(1, this);
    // skip the initial request when data has already arrived
    if (!this.dataReceived)
      scheduleRefresh(10);
    return localView;
  }

  @Override
  public final void onPacket(BatteryPacket paramBatteryPacket)
  {
    if (this.handler != null)
    {
      this.dataReceived = true;
      Message localMessage = new Message();
      localMessage.what = 1;
      localMessage.obj = paramBatteryPacket;
      this.handler.sendMessage(localMessage);
    }
  }

  @Override
  public final void scheduleRefresh(int paramInt)
  {
    if (this.handler != null)
      this.handler.sendEmptyMessageDelayed(2, paramInt);
  }
}
