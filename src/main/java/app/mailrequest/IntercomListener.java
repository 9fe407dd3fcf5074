/*
 * Turns the card config delivered by a ResponseParser exchange into a
 * ReaderProfile.InnerRangeMifareLegacyReaderProfile bound to the owning session's handler and
 * device name.
 */
package app.mailrequest;

import app.reader.CardConfig;
import reader.profile.ReaderProfile;

public final class IntercomListener extends DeviceSession.DeviceEventListener {

    public final DeviceSession session;

    public IntercomListener(DeviceSession session) {
        session.super();
        this.session = session;
    }

    @Override
    public void onCardConfig(CardConfig config) {
        new ReaderProfile.InnerRangeMifareLegacyReaderProfile(session.handler, session.deviceName, config);
    }

}
