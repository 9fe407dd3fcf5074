package app.mailrequest;

import app.reader.CardConfig;
import app.session.ConfigSession;

/**
 * Product-type result listener that builds a ConfigSession from the received card config.
 */
public final class DeviceSearchListener extends DeviceSession.DeviceEventListener {

    public final DeviceSession session;

    public DeviceSearchListener(DeviceSession session) {
        session.super();
        this.session = session;
    }

    @Override
    public void onCardConfig(CardConfig config) {
        new ConfigSession.BaseReaderConfig(session.handler, session.deviceName, config);
    }

}
