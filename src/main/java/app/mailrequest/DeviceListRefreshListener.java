/*
 * Takes the EEPROM image list from an AccessTransport exchange and builds an
 * UpgradeDevice.BasicDevice from it with the session's handler and device name.
 */
package app.mailrequest;

import app.access.EepromImage;
import app.access.UpgradeDevice;
import java.util.ArrayList;

public final class DeviceListRefreshListener extends DeviceSession.DeviceListListener {

    public final DeviceSession session;

    public DeviceListRefreshListener(DeviceSession session) {
        session.super();
        this.session = session;
    }

    @Override
    public void onImages(ArrayList<EepromImage> images) {
        new UpgradeDevice.BasicDevice(session.handler, images, session.deviceName);
    }

}
