/*
 * Part of the BMS stand-in's host side: Robolectric's scanner shadow reports its scan results
 * only to scans whose filter list matches them, and an empty list matches nothing; on Android an
 * empty list means no filtering. This shadow gives the empty list its Android meaning, so that
 * the app's unfiltered scan sees the stand-in. Registered in robolectric.properties.
 */
package bms;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@Implements(BluetoothLeScanner.class)
public class BmsScannerShadow extends ShadowBluetoothLeScanner {
    @Implementation
    @Override
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        super.startScan(filters == null || filters.isEmpty() ? null : filters, settings, callback);
    }
}
