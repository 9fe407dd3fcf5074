/*
 * Card reader device whose only change is reporting device type 8; the handler, id and
 * configuration pass unchanged to CardReaderDevice.
 */
package intercom;

import app.cardreader.CardReaderDevice;
import app.mailrequest.DeviceSession;
import app.reader.CardConfig;

/**
 * The DSR intercom: a card reader device of product type 8.
 */
public final class IntercomDevice extends CardReaderDevice {
    public IntercomDevice(DeviceSession.MessageHandler handler, String id, CardConfig context) {
        super(handler, id, context);
    }

    @Override
    public int getDeviceType() {
        return 8;
    }
}
