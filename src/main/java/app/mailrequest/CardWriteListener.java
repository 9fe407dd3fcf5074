package app.mailrequest;

import app.reader.CardSettings;
import app.reader2.ReaderDevice;

/**
 * Creates the touch-keypad ReaderDevice from the settings returned by the ReaderFrame exchange.
 */
public final class CardWriteListener extends DeviceSession.FrameListener {

    public final DeviceSession session;

    public CardWriteListener(DeviceSession session) {
        session.super();
        this.session = session;
    }

    @Override
    public void onSettings(CardSettings settings) {
        new ReaderDevice.TouchKeypadDevice(session.handler, session.deviceName, settings);
    }

}
