/*
 * Keeps the reader's enabled flag as the device first reported it.
 */
package state;

import app.mailrequest.CardSettings;

/**
 * The enabled flag of a reader as it was read from the device (property 29, bit 0). It stays
 * fixed, so an edited flag can be compared with it.
 */
public final class Counter implements CardSettings.DeviceHandle {
    public final boolean initiallyEnabled;

    public Counter() {
        this(false);
    }

    public Counter(boolean enabled) {
        this.initiallyEnabled = enabled;
    }

    public Counter(byte flags) {
        // Only bit 0 counts: flags 0x03 gives true, and 0x02 gives false.
        this((flags & 1) != 0);
    }

    @Override
    public final boolean isOpen() {
        return initiallyEnabled;
    }
}
