/*
 * Turns the card config delivered by a ResponseParser exchange into a
 * ConfigSession.TouchMemoryReaderConfig bound to the owning session's handler and device name.
 */
package app.mailrequest;

import app.reader.CardConfig;
import app.session.ConfigSession;

public final class DeviceStatusListener extends DeviceSession.DeviceEventListener {

    public final DeviceSession session;

    public DeviceStatusListener(DeviceSession session) {
        session.super();
        this.session = session;
    }

    @Override
    public void onCardConfig(CardConfig config) {
        new ConfigSession.TouchMemoryReaderConfig(session.handler, session.deviceName, config);
    }

}
