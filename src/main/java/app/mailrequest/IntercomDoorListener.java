/*
 * Turns the card config delivered by a ResponseParser exchange into a
 * ReaderProfile.MifareRsReaderProfile bound to the owning session's handler and device name.
 */
package app.mailrequest;

import app.reader.CardConfig;
import reader.profile.ReaderProfile;

public final class IntercomDoorListener extends DeviceSession.DeviceEventListener {

    public final DeviceSession session;

    public IntercomDoorListener(DeviceSession session) {
        session.super();
        this.session = session;
    }

    @Override
    public void onCardConfig(CardConfig config) {
        new ReaderProfile.MifareRsReaderProfile(session.handler, session.deviceName, config);
    }

}
