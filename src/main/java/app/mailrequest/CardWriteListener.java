package app.mailrequest;

import app.reader.ReaderConfig;
import app.reader2.ReaderDevice;

/**
 * Creates the touch-keypad ReaderDevice from the settings returned by the ConfigWriteTransport exchange.
 */
public final class CardWriteListener extends DeviceSession.FrameListener {

    public final DeviceSession session;

    public CardWriteListener(DeviceSession session) {
        session.super();
        this.session = session;
    }

    @Override
    public void onConfigured(ReaderConfig settings) {
        new ReaderDevice.ReaderDevice23(session.handler, session.deviceName, settings);
    }

}
