package app.mailrequest;

import app.reader.ReaderConfig;
import app.reader2.ReaderDevice;

/**
 * Creates the ReaderDevice25 from the settings returned by the ConfigWriteTransport exchange.
 */
public final class CardKeyListener extends DeviceSession.FrameListener {

    public final DeviceSession session;

    public CardKeyListener(DeviceSession session) {
        session.super();
        this.session = session;
    }

    @Override
    public void onConfigured(ReaderConfig settings) {
        new ReaderDevice.ReaderDevice25(session.handler, session.deviceName, settings);
    }

}
