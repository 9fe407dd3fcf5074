package app.mailrequest;

import app.reader.ReaderConfig;
import app.reader2.ReaderDevice;

/**
 * Creates the ReaderDevice from the settings returned by the ConfigWriteTransport exchange.
 */
public final class CardReadListener extends DeviceSession.FrameListener {

    public final DeviceSession session;

    public CardReadListener(DeviceSession session) {
        session.super();
        this.session = session;
    }

    @Override
    public void onConfigured(ReaderConfig settings) {
        new ReaderDevice(session.handler, session.deviceName, settings);
    }

}
