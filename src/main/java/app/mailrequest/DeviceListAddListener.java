/*
 * Takes the EEPROM image list from an AccessTransport exchange and builds an
 * UpgradeDevice.LegacyDevice from the session's handler, the images and a product type that
 * getDeviceType derives from the Bluetooth device's own name.
 */
package app.mailrequest;

import android.bluetooth.BluetoothDevice;
import app.access.EepromImage;
import app.access.UpgradeDevice;
import java.util.ArrayList;

public final class DeviceListAddListener extends DeviceSession.DeviceListListener {

    public final DeviceSession session;
    public final BluetoothDevice device;

    public DeviceListAddListener(DeviceSession session, BluetoothDevice device) {
        session.super();
        this.session = session;
        this.device = device;
    }

    @Override
    public void onImages(ArrayList<EepromImage> images) {
        new UpgradeDevice.LegacyDevice(session.handler, images, DeviceSession.getDeviceType(device.getName()));
    }

}
