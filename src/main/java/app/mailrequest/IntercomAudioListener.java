/*
 * Turns the card config delivered by a ResponseParser exchange into a
 * ReaderProfile.InnerRangeReaderProfile bound to the owning session's handler and device name.
 */
package app.mailrequest;

import app.reader.CardConfig;
import reader.profile.ReaderProfile;

public final class IntercomAudioListener extends DeviceSession.DeviceEventListener {

    public final DeviceSession session;

    public IntercomAudioListener(DeviceSession session) {
        session.super();
        this.session = session;
    }

    @Override
    public void onCardConfig(CardConfig config) {
        new ReaderProfile.InnerRangeReaderProfile(session.handler, session.deviceName, config);
    }

}
