/*
 * Dialog button handler whose mode picks one of three actions on target: confirming a
 * MiscParamFragment write, disconnecting and leaving MainActivity, or opening the location
 * settings screen.
 */
package app.ble.scan;

import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.brisara.ydebms001.BleService;
import com.brisara.ydebms001.MainActivity;
import com.brisara.ydebms001.ScanActivity;

public final class ConfirmClickListener
  implements DialogInterface.OnClickListener
{
  public final int mode;
  public final Object target;

  public ConfirmClickListener(int paramInt, Object paramObject)
  {
    this.mode = paramInt;
    this.target = paramObject;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    switch (this.mode)
    {
    case 0:
    {
      InputDialogListener localInputDialogListener = (InputDialogListener)this.target;
      // This is reached only after InputDialogListener has matched the text against its number
      // pattern. The value is truncated and written unscaled, which suits the scale-0 items that
      // use this path.
      int i = (int)Float.parseFloat(localInputDialogListener.input.getText().toString());
      int j = ((SettingItem3)localInputDialogListener.target).id;
      MiscParamFragment.writeValue((MiscParamFragment)localInputDialogListener.host, j, i);
      return;
    }
    case 1:
    {
      // The disconnect is attempted only when the service, the adapter and the GATT all exist;
      // otherwise a warning is logged or nothing happens. In every case the activity then sets
      // result 17 and finishes.
      if (MainActivity.bleService != null)
      {
        if (BleService.bluetoothAdapter != null)
        {
          BluetoothGatt localBluetoothGatt = BleService.bluetoothGatt;
          if (localBluetoothGatt != null)
            localBluetoothGatt.disconnect();
          else
            Log.w("BleService", "BluetoothAdapter not initialized");
        }
        else
        {
          Log.w("BleService", "BluetoothAdapter not initialized");
        }
      }
      MainActivity localMainActivity = (MainActivity)this.target;
      localMainActivity.setResult(17, new Intent(localMainActivity, ScanActivity.class));
      localMainActivity.finish();
      return;
    }
    default:
    {
      Intent localIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
      ((ScanButtonListener)this.target).activity.startActivityForResult(localIntent, 0);
      return;
    }
    }
  }
}
