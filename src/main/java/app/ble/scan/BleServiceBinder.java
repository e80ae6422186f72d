/*
 * Binder that carries a BleService reference, so whoever holds the binder can reach the service
 * object directly.
 */
package app.ble.scan;

import android.os.Binder;

import com.brisara.ydebms001.BleService;

public final class BleServiceBinder extends Binder {
    public final BleService service;

    public BleServiceBinder(BleService service) {
        super();
        this.service = service;
    }
}
