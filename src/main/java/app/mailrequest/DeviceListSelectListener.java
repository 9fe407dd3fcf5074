/*
 * Builds an UpgradeDevice.RestartingDevice from the EEPROM image list an AccessTransport exchange
 * delivers, passing the session's handler, device name and keypad type from getKeypadType.
 */
package app.mailrequest;

import app.access.EepromImage;
import app.access.UpgradeDevice;
import java.util.ArrayList;

public final class DeviceListSelectListener extends DeviceSession.DeviceListListener {

    public final DeviceSession session;

    public DeviceListSelectListener(DeviceSession session) {
        session.super();
        this.session = session;
    }

    @Override
    public void onImages(ArrayList<EepromImage> images) {
        new UpgradeDevice.RestartingDevice(session.handler, images, session.deviceName, session.getKeypadType());
    }

}
