/*
 * Builds a plain UpgradeDevice from the EEPROM image list an AccessTransport exchange delivers,
 * passing the session's handler, device name and a fixed final argument of 1.
 */
package app.mailrequest;

import app.access.EepromImage;
import app.access.UpgradeDevice;
import java.util.ArrayList;

public final class DeviceListUpdateListener extends DeviceSession.DeviceListListener {

    public final DeviceSession session;

    public DeviceListUpdateListener(DeviceSession session) {
        session.super();
        this.session = session;
    }

    @Override
    public void onImages(ArrayList<EepromImage> images) {
        new UpgradeDevice(session.handler, images, session.deviceName, 1);
    }

}
