package app.mailrequest;

import app.reader.CardSettings;
import app.reader2.ReaderDevice;

/**
 * Creates the ReaderDevice.ProDevice from the settings returned by the ReaderFrame exchange.
 */
public final class CardKeyListener extends DeviceSession.FrameListener {

    public final DeviceSession session;

    public CardKeyListener(DeviceSession session) {
        session.super();
        this.session = session;
    }

    @Override
    public void onSettings(CardSettings settings) {
        new ReaderDevice.ProDevice(session.handler, session.deviceName, settings);
    }

}
