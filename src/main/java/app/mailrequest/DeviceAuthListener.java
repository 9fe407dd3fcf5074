/*
 * Turns the card config delivered by a ResponseParser exchange into a
 * ConfigSession.RangeReaderConfig bound to the owning session's handler and device name.
 */
package app.mailrequest;

import app.reader.CardConfig;
import app.session.ConfigSession;

public final class DeviceAuthListener extends DeviceSession.DeviceEventListener {

    public final DeviceSession session;

    public DeviceAuthListener(DeviceSession session) {
        session.super();
        this.session = session;
    }

    @Override
    public void onCardConfig(CardConfig config) {
        new ConfigSession.RangeReaderConfig(session.handler, session.deviceName, config);
    }

}
