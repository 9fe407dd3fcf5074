package app.mailrequest;

import app.reader.CardConfig;
import configsync.BaseReaderConfig;

/**
 * Product-type result listener that builds a BaseReaderConfig from the received card config.
 */
public final class DeviceSearchListener extends DeviceSession.DeviceEventListener {

    public final DeviceSession session;

    public DeviceSearchListener(DeviceSession session) {
        session.super();
        this.session = session;
    }

    @Override
    public void onCardConfig(CardConfig config) {
        new BaseReaderConfig(session.handler, session.deviceName, config);
    }

}
