/*
 * Turns the card config delivered by a ResponseParser exchange into a
 * ConfigSession.LegacyReaderConfig bound to the owning session's handler and device name.
 */
package app.mailrequest;

import app.reader.CardConfig;
import app.session.ConfigSession;

public final class DeviceResetListener extends DeviceSession.DeviceEventListener {

    public final DeviceSession session;

    public DeviceResetListener(DeviceSession session) {
        session.super();
        this.session = session;
    }

    @Override
    public void onCardConfig(CardConfig config) {
        new ConfigSession.LegacyReaderConfig(session.handler, session.deviceName, config);
    }

}
