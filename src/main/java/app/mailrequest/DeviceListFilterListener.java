/*
 * Takes the EEPROM image list from an AccessTransport exchange and builds an
 * UpgradeDevice.RestartingDevice with the session's handler, device name and the keypad type from
 * getKeypadType.
 */
package app.mailrequest;

import app.access.EepromImage;
import app.access.UpgradeDevice;
import java.util.ArrayList;

public final class DeviceListFilterListener extends DeviceSession.DeviceListListener {

    public final DeviceSession session;

    public DeviceListFilterListener(DeviceSession session) {
        session.super();
        this.session = session;
    }

    @Override
    public void onImages(ArrayList<EepromImage> images) {
        new UpgradeDevice.RestartingDevice(session.handler, images, session.deviceName, session.getKeypadType());
    }

}
