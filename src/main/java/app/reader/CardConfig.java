/*
 * Extends ReaderConfig with card-reader state: the constructor rebuilds the base from a read
 * ReaderConfig, then adds the sectors and the decoded flags. Each sector block, sector key and the
 * UID sit in a two-slot array, with index 0 the saved copy and index 1 the working copy.
 * backupSettings copies slot 1 onto slot 0 and isDirty compares the two. saveFields and loadFields
 * move only slot 1 to and from the settings file.
 */
package app.reader;

import java.util.Arrays;

import codec.ByteTransform;
import device.protocol.SettingsWriter;

/**
 * Configuration of a card reader with MIFARE support (DSP, DSR and the framed reader profiles): the
 * reader settings plus the MIFARE sectors and the card-reader state the device reports.
 */
public final class CardConfig extends ReaderConfig {
    /** MIFARE sector profiles, the card UID and the key. */
    public final DeviceConfig sectors;

    /** The device asked for its password when the session opened. */
    public final boolean authRequired;

    public boolean locked;
    public boolean encrypted;
    public boolean verified;
    public boolean checksumEnabled;
    public boolean strictMode;
    public boolean desfire;
    public boolean payCard;
    public int profileCount;
    public int pinLength;
    /** Firmware version, major << 8 | minor. */
    public int version;

    /**
     * Takes the reader settings as read (the saved halves of base) and the card-reader state
     * flags: bit 0 locked, 1 encrypted, 2 verified, 3 checksum, 4 strict mode, 5 DESFire cards,
     * 6 pay cards.
     */
    public CardConfig(ReaderConfig base, DeviceConfig sectors, byte cardFlags, int profileCount, int pinLength, boolean authRequired) {
        // Each two-slot field of base contributes index 0 only, and the state counter is rebuilt
        // from base.isEnabled() instead of being shared.
        super(base.settingsStore, base.protocolFlags[0], base.cardTechFlags[0],
                new short[]{base.firstSetting, base.secondSetting}, base.cardNumber[0], base.cardKeys[0],
                base.siteCodeData[0], base.facilityData[0], base.accessData[0], base.doorState[0],
                base.capabilities, base.keypadFlags[0], base.keypadSettings[0], base.relayFlags[0],
                new byte[][]{base.credentialPairs[0].keyPair[0], base.credentialPairs[1].keyPair[0]},
                new state.Counter(base.isEnabled()), base.ledFlags[0], base.readTimeout[0], base.buzzerFlags[0],
                base.bypassFlags[0], base.sensorFlags[0], base.feedbackFlags[0]);
        // label and retries are not among the super arguments, so they are copied from base
        // afterwards.
        this.label = base.label;
        this.retries = base.retries;
        this.sectors = sectors;
        this.authRequired = authRequired;
        // Each mask tests one bit of cardFlags. For example, 0x23 (bits 0, 1 and 5) sets locked,
        // encrypted and desfire and leaves the rest false; bit 7 is never read.
        this.locked = (cardFlags & 1) != 0;
        this.encrypted = (cardFlags & 2) != 0;
        this.verified = (cardFlags & 4) != 0;
        this.checksumEnabled = (cardFlags & 8) != 0;
        this.strictMode = (cardFlags & 16) != 0;
        this.desfire = (cardFlags & 32) != 0;
        this.payCard = (cardFlags & 64) != 0;
        this.profileCount = profileCount;
        this.pinLength = pinLength;
        // Taken from the same base secondSetting passed to super above. For example, 0x0203 reads
        // as major 2 and minor 3.
        this.version = base.secondSetting;
    }

    public final boolean requiresAuth() {
        return authRequired;
    }

    /** The MIFARE sector configuration. */
    @Override
    public final SecurityLevel getSecurity() {
        return sectors;
    }

    /**
     * Also makes the sector blocks, sector keys and the UID the saved ones.
     */
    @Override
    public void backupSettings() {
        // The base settings are backed up first, then the sector data.
        super.backupSettings();
        for (DeviceConfig.Sector sector : sectors.sectors) {
            // Copies are made, not shared references, so later edits to slot 1 do not change the
            // saved slot.
            sector.blocks[0] = Arrays.copyOf(sector.blocks[1], sector.blocks[1].length);
            sector.keys[0] = Arrays.copyOf(sector.keys[1], sector.keys[1].length);
        }
        // The UID is backed up once for the whole sector set, after the per-sector loop.
        sectors.uids[0] = Arrays.copyOf(sectors.uids[1], sectors.uids[1].length);
    }

    @Override
    public boolean isDirty() {
        // Checks the base and the UID first and returns at the first difference. Arrays.equals
        // compares contents, so separate arrays with equal bytes count as unchanged.
        if (super.isDirty() || !Arrays.equals(sectors.uids[0], sectors.uids[1])) {
            return true;
        }
        for (DeviceConfig.Sector sector : sectors.sectors) {
            if (!Arrays.equals(sector.blocks[0], sector.blocks[1]) || !Arrays.equals(sector.keys[0], sector.keys[1])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Settings-file ids 40 to 44 hold the sector blocks of profiles 1 to 5, 45 the UID.
     */
    @Override
    public void saveFields(SettingsWriter serializer) {
        // The base fields are written before the sector ids, in the same order loadFields reads
        // them back.
        super.saveFields(serializer);
        for (int i = 0; i < sectors.sectors.length; i++) {
            serializer.putBytes((short) (40 + i), sectors.sectors[i].blocks[1]);
        }
        serializer.putBytes((short) 45, sectors.uids[1]);
    }

    @Override
    public void loadFields(ByteTransform transform) {
        super.loadFields(transform);
        for (int i = 0; i < sectors.sectors.length; i++) {
            DeviceConfig.Sector sector = sectors.sectors[i];
            // The current slot 1 array is passed along, and the result replaces slot 1 only. Slot
            // 0 is untouched, so after a load isDirty reports true whenever the loaded bytes
            // differ from the saved ones.
            sector.blocks[1] = transform.getBytes((short) (40 + i), sector.blocks[1]);
        }
        sectors.uids[1] = transform.getBytes((short) 45, sectors.uids[1]);
    }

    public final boolean hasDesfire() {
        return desfire;
    }

    public final boolean hasPayCard() {
        return payCard;
    }
}
