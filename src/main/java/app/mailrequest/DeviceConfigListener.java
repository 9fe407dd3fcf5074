/*
 * Turns the card config delivered by a ResponseParser exchange into a
 * ConfigSession.FskReaderConfig bound to the owning session's handler and device name.
 */
package app.mailrequest;

import app.reader.CardConfig;
import app.session.ConfigSession;

public final class DeviceConfigListener extends DeviceSession.DeviceEventListener {

    public final DeviceSession session;

    public DeviceConfigListener(DeviceSession session) {
        session.super();
        this.session = session;
    }

    @Override
    public void onCardConfig(CardConfig config) {
        new ConfigSession.FskReaderConfig(session.handler, session.deviceName, config);
    }

}
