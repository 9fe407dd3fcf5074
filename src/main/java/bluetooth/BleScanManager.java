/*
 * One scanner, shared through Holder.INSTANCE, serves as its own ScanCallback. start stops any
 * running scan, resets the list and begins a low-latency scan; each result is then filtered, added
 * to found, and a copy of found is posted to the LiveData. stop ends the scan but keeps found and
 * results, and release clears both. A null scanner field marks the scan as stopped, and
 * onScanResult drops any result that arrives after that.
 */
package bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.mailrequest.DeviceSession;

/**
 * Scans for devices over BLE and publishes the devices of the known products,
 * recognized by the prefix of their name, in the order they were found.
 */
@SuppressLint("MissingPermission")
public final class BleScanManager extends ScanCallback
{
    public BluetoothLeScanner scanner;
    public MutableLiveData<List<Beacon>> results;
    /**
     * Kept in discovery order; onScanResult checks addresses against it, so each device appears
     * once per scan.
     */
    public final ArrayList<Beacon> found = new ArrayList<>();

    public static final class Holder
    {
        public static final BleScanManager INSTANCE = new BleScanManager();
    }

    /** A device seen by the scan */
    public static final class Beacon
    {
        public final BluetoothDevice device;
        public final String name;

        public Beacon(final BluetoothDevice device, final String name)
        {
            this.device = device;
            this.name = name;
        }

        public BluetoothDevice getDevice()
        {
            return this.device;
        }

        public String getName()
        {
            return this.name;
        }
    }

    /**
     * Starts a new scan; the list of devices found so far is posted to results after each new one.
     * @return false if Bluetooth is off or missing
     */
    public boolean start(final Context context, final MutableLiveData<List<Beacon>> results)
    {
        // Ends any scan already running, so only one scan uses this callback at a time.
        this.stop();

        final BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        final BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;

        // With Bluetooth off or no adapter, the method returns before found or results are
        // touched, so the earlier list stays.
        if(scanner == null) return false;

        this.found.clear();
        this.results = results;
        this.scanner = scanner;

        // An empty list is posted first, so observers drop the devices of an earlier scan.
        results.postValue(Collections.<Beacon>emptyList());
        // A null filter list scans for every device; all filtering happens in onScanResult.
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), this);

        return true;
    }

    public void stop()
    {
        final BluetoothLeScanner scanner = this.scanner;

        // Cleared before stopScan, so results delivered late see a null scanner and are dropped.
        this.scanner = null;

        if(scanner != null)
        {
            try
            {
                scanner.stopScan(this);
            }
            catch(final IllegalStateException e)
            {
                // Bluetooth was turned off, the scan is over anyway
            }
        }
    }

    /** Stops the scan and forgets the devices and the list they were posted to */
    public void release()
    {
        this.stop();
        this.found.clear();
        this.results = null;
    }

    @Override
    public void onScanResult(final int callbackType, final ScanResult result)
    {
        final BluetoothDevice device = result.getDevice();
        // The name in the advertisement takes precedence over the name the system has cached for
        // the device.
        final String name = result.getScanRecord() != null && result.getScanRecord().getDeviceName() != null
            ? result.getScanRecord().getDeviceName()
            : device.getName();

        // Unnamed devices, and those for which getDeviceType returns 1, are not listed.
        if(this.scanner == null || name == null || DeviceSession.getDeviceType(name) == 1) return;

        for(final Beacon beacon: this.found)
            if(beacon.device.getAddress().equals(device.getAddress())) return;

        this.found.add(new Beacon(device, name));

        // Posts a new list each time, so observers never hold the list that later results change.
        if(this.results != null) this.results.postValue(new ArrayList<>(this.found));
    }

    @Override
    public void onBatchScanResults(final List<ScanResult> results)
    {
        // Batched results go through the same filter and duplicate check one at a time.
        for(final ScanResult result: results)
            this.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
    }
}
