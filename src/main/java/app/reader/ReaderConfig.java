package app.reader;

import android.text.TextUtils;

import app.mailrequest.CardSettings;
import app.util.bytes.ByteArrays;
import app.util.bytes.ByteStrings;
import app.util.bytes.ByteStrings2;
import codec.ByteTransform;
import codec.CardTechService;
import device.protocol.MacAddress;
import device.protocol.SettingsWriter;
import state.CardFormatService;
import state.Counter;
import state.SessionFlag;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;

public class ReaderConfig implements CardSettings, CardSettings.ReaderInfo, CardSettings.TimingSettings, CardSettings.AccessSettings, CardSettings.ConfigView {
    public final MacAddress settingsStore;

    /**
     * Holds one credential as a saved/current pair: keyPair[0] is the array passed in, and
     * keyPair[1] is a separate copy. A null base leaves both halves null.
     */
    public static final class CredentialPair {
        public final byte[][] keyPair = new byte[2][];
        public CredentialPair(byte[] base) {
            this.keyPair[0] = base;
            if (base != null) {
                this.keyPair[1] = Arrays.copyOf(base, base.length);
            }
        }
    }
    public final short firstSetting, secondSetting;

    public final SettingsFlags capabilities;
    // In each pair index 1 holds the current value and index 0 the last saved one
    public final byte[] protocolFlags = new byte[2];
    public final byte[] doorState = new byte[2];
    public final byte[] cardTechFlags = new byte[2];
    public final byte[][] cardNumber = new byte[2][];
    public final byte[][] cardKeys = new byte[2][];
    public final byte[][] siteCodeData = new byte[2][];
    public final byte[][] facilityData = new byte[2][];
    public final byte[][] accessData = new byte[2][];
    public final byte[] keypadFlags = new byte[2];
    public final byte[] keypadSettings = new byte[2];
    public final byte[] relayFlags = new byte[2];
    public final byte[] sensorFlags = new byte[2];
    public final byte[] feedbackFlags = new byte[2];
    public final CredentialPair[] credentialPairs = new CredentialPair[2];
    public ConfigHolder configHolder;
    public final byte[] ledFlags = new byte[2];
    public final byte[] buzzerFlags = new byte[2];
    public final byte[] bypassFlags = new byte[2];
    public final byte[] readTimeout = new byte[2];
    public final CardFormatService cardFormatService = new CardFormatService();
    public final CardTechService cardTechService = new CardTechService();

    public final byte enabledFlag() {
        return (byte) (configHolder.isOpen() ? 1 : 0);
    }
    public String label;
    public int status;
    public int retries;
    public boolean modeEnabled;
    public boolean flagEnabled;
    public int level;
    public boolean toggleEnabled;
    public boolean powerEnabled;

    public ReaderConfig(MacAddress settingsStore,
                 byte protocolFlags,
                 byte cardTechFlags,
                 short[] featureIdentifiers,
                 byte[] cardNumberData,
                 byte[] cardKeys,
                 byte[] siteCodeData,
                 byte[] facilityData,
                 byte[] accessData,
                 byte doorState,
                 SettingsFlags sniffedCapabilities,
                 byte keypadFlags,
                 byte keypadSettings,
                 byte relayFlags,
                 byte[][] credentials,
                 Counter counter,
                 byte ledFlags,
                 byte readTimeout,
                 byte buzzerFlags,
                 byte bypassFlags,
                 byte sensorFlags,
                 byte feedbackFlags
    ) {
        this.settingsStore = settingsStore;
        this.configHolder = new ConfigHolder(counter);
        this.capabilities = sniffedCapabilities;
        // Missing identifiers default to 0, so an empty or one-element array is accepted.
        this.firstSetting = featureIdentifiers.length > 0 ? featureIdentifiers[0] : 0;
        this.secondSetting = featureIdentifiers.length > 1 ? featureIdentifiers[1] : 0;
        // Both halves start equal, so a freshly built config has no pending changes apart from the
        // enabled flag, which is checked against the counter.
        this.protocolFlags[0] = this.protocolFlags[1] = protocolFlags;
        this.cardTechFlags[0] = this.cardTechFlags[1] = cardTechFlags;
        this.doorState[0] = this.doorState[1] = doorState;
        this.cardNumber[0] = cardNumberData;
        // The current half is a copy, so edits to it never show through the caller's array. These
        // arrays must not be null.
        this.cardNumber[1] = Arrays.copyOf(cardNumberData, cardNumberData.length);
        this.cardKeys[0] = cardKeys;
        this.cardKeys[1] = Arrays.copyOf(cardKeys, cardKeys.length);
        this.siteCodeData[0] = siteCodeData;
        this.siteCodeData[1] = Arrays.copyOf(siteCodeData, siteCodeData.length);
        this.facilityData[0] = facilityData;
        this.facilityData[1] = Arrays.copyOf(facilityData, facilityData.length);
        this.accessData[0] = accessData;
        this.accessData[1] = Arrays.copyOf(accessData, accessData.length);
        this.keypadFlags[0] = this.keypadFlags[1] = keypadFlags;
        this.keypadSettings[0] = this.keypadSettings[1] = keypadSettings;
        this.relayFlags[0] = this.relayFlags[1] = relayFlags;
        this.sensorFlags[0] = this.sensorFlags[1] = sensorFlags;
        this.feedbackFlags[0] = this.feedbackFlags[1] = feedbackFlags;
        this.credentialPairs[0] = new CredentialPair(credentials[0]);
        this.credentialPairs[1] = new CredentialPair(credentials[1]);
        this.ledFlags[0] = this.ledFlags[1] = ledFlags;
        this.buzzerFlags[0] = this.buzzerFlags[1] = buzzerFlags;
        this.bypassFlags[0] = this.bypassFlags[1] = bypassFlags;
        this.readTimeout[0] = this.readTimeout[1] = readTimeout;
    }
    @Override
    public final boolean importFrom(File file) {
        return SettingsWriter.isValid(file);
    }
    public final String getFileExtension() {
        return ".properties";
    }

    @Override
    public final byte getKeypadOutput() {
        return this.keypadFlags[1];
    }

    @Override
    public final void setKeypadOutput(byte bits) {
        this.keypadFlags[1] = bits;
    }

    @Override
    public SecurityLevel getSecurity() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setDescription(String deviceIdentifier) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setName(String cardNumber) {
        // Always resets to four zero bytes first, so an empty or null input clears the number,
        // which getCardNumber then reports as "".
        this.cardNumber[1] = new byte[]{0, 0, 0, 0};
        if (!TextUtils.isEmpty(cardNumber)) {
            byte[] bytes = ByteStrings2.fromHex(cardNumber, '0');
            // Right-aligns the text bytes in the four-byte field. A longer result keeps only its
            // first four bytes, written from offset 0. For example, two bytes end up at offsets 2
            // and 3.
            int min = bytes.length < this.cardNumber[1].length ? bytes.length : this.cardNumber[1].length;
            System.arraycopy(bytes, 0, this.cardNumber[1], this.cardNumber[1].length - min, min);
        }
    }

    @Override
    public final void setLabel(String label) {
        this.label = label;
    }

    @Override
    public final void setLimit(int rawOpenDuration) {
        // Byte 2 of accessData holds the open duration. The value is truncated to a signed byte,
        // so values above 127 read back negative from getOpenDuration.
        this.accessData[1][2] = (byte) rawOpenDuration;
    }

    @Override
    public final ChannelSettings getChannel() {
        return new IndicatorState(this.cardKeys[1]);
    }

    @Override
    public final void setMuted(boolean enabled) {
        // Stored inverted: 1 means muted. isBuzzerEnabled treats 0 as enabled.
        this.buzzerFlags[1] = (byte) (enabled ? 0 : 1);
    }


    /**
     * Lists the output formats the device reported it supports. Order follows the checks below.
     */
    public final ArrayList getWiegandFormats() {
        final ArrayList list = new ArrayList();
        if (capabilities.wiegandAuto) {
            list.add(WiegandFormat.WIEGAND_AUTO);
        }
        if (capabilities.wiegand26) {
            list.add(WiegandFormat.WIEGAND_26);
        }
        if (capabilities.wiegand32) {
            list.add(WiegandFormat.WIEGAND_32);
        }
        if (capabilities.wiegand34) {
            list.add(WiegandFormat.WIEGAND_34);
        }
        if (capabilities.wiegand37) {
            list.add(WiegandFormat.WIEGAND_37);
        }
        if (capabilities.wiegand40) {
            list.add(WiegandFormat.WIEGAND_40);
        }
        if (capabilities.wiegand42) {
            list.add(WiegandFormat.WIEGAND_42);
        }
        if (capabilities.wiegand56) {
            list.add(WiegandFormat.WIEGAND_56);
        }
        if (capabilities.wiegand58) {
            list.add(WiegandFormat.WIEGAND_58);
        }
        if (capabilities.wiegand64) {
            list.add(WiegandFormat.WIEGAND_64);
        }
        if (capabilities.wiegand80) {
            list.add(WiegandFormat.WIEGAND_80);
        }
        if (capabilities.rsPro) {
            list.add(WiegandFormat.RS_PRO);
        }
        if (capabilities.rsInterface) {
            list.add(WiegandFormat.RS_INTERFACE);
        }
        if (capabilities.touchMemory26) {
            list.add(WiegandFormat.TOUCH_MEMORY_26);
        }
        if (capabilities.touchMemory40) {
            list.add(WiegandFormat.TOUCH_MEMORY_40);
        }
        if (capabilities.touchMemory48) {
            list.add(WiegandFormat.TOUCH_MEMORY_48);
        }
        if (capabilities.osdp) {
            list.add(WiegandFormat.OSDP);
        }
        return list;
    }

    public final ArrayList getCardTypes() {
        final ArrayList list = new ArrayList();
        if (capabilities.ask) {
            list.add(CardFeature.ASK);
        }
        if (capabilities.fsk) {
            list.add(CardFeature.FSK);
        }
        if (capabilities.mifare) {
            list.add(CardFeature.MIFARE);
        }
        if (capabilities.bluetooth) {
            list.add(CardFeature.BLUETOOTH);
        }
        if (capabilities.innerRange) {
            list.add(CardFeature.INNER_RANGE);
        }
        if (capabilities.cotag) {
            list.add(CardFeature.COTAG);
        }
        if (capabilities.nfc) {
            list.add(CardFeature.NFC);
        }
        if (capabilities.tag) {
            list.add(CardFeature.TAG);
        }
        return list;
    }


    @Override
    public final void setAutoReset(final boolean fail) {
        this.bypassFlags[1] = (byte) (fail ? 1 : 0);
    }


    @Override
    public final LegacyConfig getRelayConfig() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isLocked() {
        return this.ledFlags[1] == 1;
    }

    @Override
    public final byte getAddress() {
        return doorState[1];
    }

    public final boolean isBuzzerEnabled() {
        return this.buzzerFlags[1] == 0;
    }

    @Override
    public final ReaderInfo getDevice() {
        return this;
    }

    @Override
    public final void setTimeout(final int secondsTimeout) {
        this.readTimeout[1] = (byte) secondsTimeout;
    }

    @Override
    public final void setReversed(final boolean enabled) {
        this.ledFlags[1] = (byte) (enabled ? 1 : 0);
    }

    /**
     * Makes the current values the new saved baseline, after which hasPendingChanges returns false
     * until something is edited. Array fields get copied rather than shared, so later edits to
     * index 1 cannot alter index 0.
     */
    public void backupSettings() {
        this.protocolFlags[0] = this.protocolFlags[1];
        this.doorState[0] = doorState[1];
        this.cardTechFlags[0] = this.cardTechFlags[1];
        this.cardNumber[0] = Arrays.copyOf(this.cardNumber[1], this.cardNumber[1].length);
        this.cardKeys[0] = Arrays.copyOf(this.cardKeys[1], this.cardKeys[1].length);
        this.siteCodeData[0] = Arrays.copyOf(this.siteCodeData[1], this.siteCodeData[1].length);
        this.facilityData[0] = Arrays.copyOf(this.facilityData[1], this.facilityData[1].length);
        this.accessData[0] = Arrays.copyOf(this.accessData[1], this.accessData[1].length);
        this.keypadFlags[0] = this.keypadFlags[1];
        this.keypadSettings[0] = keypadSettings[1];
        this.relayFlags[0] = this.relayFlags[1];
        this.sensorFlags[0] = this.sensorFlags[1];
        // A credential half may be null when the constructor received null. In that case the saved
        // side keeps whatever it held before.
        if (this.credentialPairs[0].keyPair[1] != null) {
            this.credentialPairs[0].keyPair[0] = Arrays.copyOf(this.credentialPairs[0].keyPair[1], this.credentialPairs[0].keyPair[1].length);
        }
        if (this.credentialPairs[1].keyPair[1] != null) {
            this.credentialPairs[1].keyPair[0] = Arrays.copyOf(this.credentialPairs[1].keyPair[1], this.credentialPairs[1].keyPair[1].length);
        }
        // The enabled flag is not kept as a pair. Instead, a new holder is built around a Counter
        // seeded with the current flag, so that the counter's initial state becomes the saved
        // baseline that hasPendingChanges compares against.
        this.configHolder = new ConfigHolder(new Counter(this.configHolder.isOpen()));
        this.ledFlags[0] = ledFlags[1];
        this.readTimeout[0] = readTimeout[1];
        this.buzzerFlags[0] = buzzerFlags[1];
        this.bypassFlags[0] = bypassFlags[1];
        this.feedbackFlags[0] = feedbackFlags[1];
    }

    @Override
    public final EnumSet<AccessFeature> getFlags() {
        final EnumSet<AccessFeature> retVal = EnumSet.noneOf(AccessFeature.class);
        if ((this.accessData[1][1] & 1) > 0) {
            retVal.add(AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED);
        }
        return retVal;
    }

    @Override
    public final void setBaudRate(final byte mode) {
        this.protocolFlags[1] = mode;
        // Protocol modes 14, 13 and 4 force door state 5, unless the door state is already 4.
        if ((mode == 14 || mode == 13 || mode == 4) && !(this.doorState[1] == 4)) {
            this.setAddress((byte) 5);
        }
    }

    @Override
    public final void setSerial(String facilityCode) {
        // Three 0xFF bytes mark "no facility code", and getFacilityCode maps that back to "".
        // Input longer than three bytes is truncated.
        this.facilityData[1] = new byte[]{-1, -1, -1};
        if (!TextUtils.isEmpty(facilityCode)) {
            final byte[] bytes = ByteStrings.toBytes(facilityCode);
            System.arraycopy(bytes, 0, this.facilityData[1], 0, Math.min(bytes.length, 3));
        }
    }

    @Override
    public final String getFirmware() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getDescription() {
        return label;
    }

    @Override
    public final EnumSet<CardFeature> getTechnologyList() {
        // Each bit of cardTechFlags selects one card technology, from bit 0 (ASK) through bit 7
        // (TAG). The & 0x80 test still works on a negative byte, because the value widens with its
        // sign bit set.
        final byte cardTechValue = this.cardTechFlags[1];
        final EnumSet<CardFeature> retVal = EnumSet.noneOf(CardFeature.class);
        if ((cardTechValue & 1) > 0) {
            retVal.add(CardFeature.ASK);
        }
        if ((cardTechValue & 2) > 0) {
            retVal.add(CardFeature.FSK);
        }
        if ((cardTechValue & 4) > 0) {
            retVal.add(CardFeature.MIFARE);
        }
        if ((cardTechValue & 8) > 0) {
            retVal.add(CardFeature.BLUETOOTH);
        }
        if ((cardTechValue & 0x10) > 0) {
            retVal.add(CardFeature.INNER_RANGE);
        }
        if ((cardTechValue & 0x20) > 0) {
            retVal.add(CardFeature.COTAG);
        }
        if ((cardTechValue & 0x40) > 0) {
            retVal.add(CardFeature.NFC);
        }
        if ((cardTechValue & 0x80) > 0) {
            retVal.add(CardFeature.TAG);
        }
        return retVal;
    }

    @Override
    public final int getChecksum() {
        return this.retries;
    }

    @Override
    public final int getLimit() {
        return this.accessData[1][2];
    }

    @Override
    public final boolean isEnabled() {
        return configHolder.isOpen();
    }

    @Override
    public final boolean isOpen() {
        return configHolder.isOpen();
    }

    @Override
    public final Hook getHandler() {
        throw new UnsupportedOperationException();
    }

    /**
     * A reader reports no company profile among its settings, so it has none (0).
     */
    @Override
    public final int getProfileNumber() {
        return 0;
    }

    @Override
    public final String getName() {
        byte[] cardNumber = this.cardNumber[1];
        // An all-zero or all-0xFF number reads as "no card number" and yields "". This reads four
        // bytes, so the array needs at least four.
        int rawNumber = ByteArrays.readIntLe(0, cardNumber);
        return rawNumber != 0 && rawNumber != -1 ? ByteStrings2.toText(this.cardNumber[1]) : "";
    }

    @Override
    public final TimingSettings getStateTracker() {
        return this;
    }

    @Override
    public final Integer getPort() {
        final byte[] bytes = this.siteCodeData[1];
        // Site code format is {present flag, value}. Only a leading 1 counts as present. The value
        // is a signed byte, so 200 stored via setSiteCode reads back as -56.
        if (bytes.length >= 2 && bytes[0] == 1) {
            return (int) bytes[1];
        }
        return null;
    }

    @Override
    public final CardSettings.ConfigView getOutput() {
        return this;
    }

    @Override
    public final AccessSettings getSchedule() {
        return this;
    }

    @Override
    public final int getTimeout() {
        // Masked to 0..255, so a timeout set to 200 reads back as 200 rather than -56.
        return this.readTimeout[1] & 0xff;
    }

    @Override
    public final boolean isAutoReset() {
        return this.bypassFlags[1] == 1;
    }

    @Override
    public boolean isDirty() {
        // Reports pending changes when any current value (index 1) differs from its saved value
        // (index 0), or when the enabled flag differs from the counter's initial state. Byte
        // arrays are compared by content, so two separate arrays with equal bytes count as
        // unchanged.
        if (!(this.protocolFlags[1] != this.protocolFlags[0] ||
                this.doorState[1] != this.doorState[0] ||
                this.cardTechFlags[1] != this.cardTechFlags[0]
                ||
                !(Arrays.equals(this.cardNumber[1], this.cardNumber[0]) &&
                        Arrays.equals(this.cardKeys[1], this.cardKeys[0]) &&
                        Arrays.equals(this.siteCodeData[1], this.siteCodeData[0]) &&
                        Arrays.equals(this.facilityData[1], this.facilityData[0]) &&
                        Arrays.equals(this.accessData[1], this.accessData[0]))
                ||
                !(this.keypadFlags[0] == this.keypadFlags[1] &&
                        this.keypadSettings[0] == this.keypadSettings[1]

                ) ||
                !(this.relayFlags[0] == this.relayFlags[1] &&
                        this.sensorFlags[0] == this.sensorFlags[1] &&
                        this.feedbackFlags[0] == this.feedbackFlags[1]
                )
                ||
                !Arrays.equals(this.credentialPairs[0].keyPair[0], this.credentialPairs[0].keyPair[1]) ||
                !Arrays.equals(this.credentialPairs[1].keyPair[0], this.credentialPairs[1].keyPair[1])
        )) {
            // Only reached when every field checked above is unchanged. A differing enabled flag
            // or LED flag falls through to the final return true.
            if (!(this.configHolder.flagHolder.enabled != this.configHolder.device.isOpen())) {
                if (this.ledFlags[0] == this.ledFlags[1]) {
                    if (this.readTimeout[0] != this.readTimeout[1]) {
                        return true;
                    }
                    if (this.buzzerFlags[0] != this.buzzerFlags[1]) {
                        return true;
                    }

                    if (this.bypassFlags[0] != this.bypassFlags[1]) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public final void setVerbose(boolean enabled) {
        this.feedbackFlags[1] = (byte) (enabled ? 1 : 0);
    }

    @Override
    public final boolean isConnected() {
        return this.feedbackFlags[1] == 1;
    }

    @Override
    public final void exportFirmware(OutputStream outputStream) throws IOException {
        final SettingsWriter writer = new SettingsWriter();
        saveFields(writer);
        writer.writeTo(outputStream);
    }

    @Override
    public final void setPort(Integer siteCodeRaw) {
        // Null clears the site code to {0, 0}. Other values keep only their low byte.
        this.siteCodeData[1] = siteCodeRaw == null ? new byte[]{0, 0} : new byte[]{1, siteCodeRaw.byteValue()};
    }

    /**
     * Field ids must stay in step with loadFields. Optional fields are written only when the
     * device reports the matching capability, so files from other devices may lack them.
     */
    public void saveFields(SettingsWriter serializer) {
        serializer.putByte((short) 1, this.protocolFlags[1]);
        serializer.putByte((short) 2, this.cardTechFlags[1]);
        serializer.putBytes((short) 3, this.cardNumber[1]);
        serializer.putBytes((short) 4, this.cardKeys[1]);
        serializer.putBytes((short) 5, this.siteCodeData[1]);
        serializer.putBytes((short) 6, this.facilityData[1]);
        serializer.putBytes((short) 7, this.accessData[1]);
        serializer.putByte((short) 18, this.doorState[1]);
        // The keypad and credential fields, ids 19–22, exist only on OSDP-capable devices.
        if (capabilities.osdp) {
            serializer.putByte((short) 19, this.keypadFlags[1]);
            serializer.putByte((short) 20, this.keypadSettings[1]);
            serializer.putBytes((short) 21, this.credentialPairs[0].keyPair[1]);
            serializer.putBytes((short) 22, this.credentialPairs[1].keyPair[1]);
        }
        if (capabilities.hasEnabledSetting) {
            serializer.putByte((short) 25, enabledFlag());
        }
        if (capabilities.hasLedSetting) {
            serializer.putByte((short) 26, this.ledFlags[1]);
        }
        if (capabilities.hasBuzzerSetting) {
            serializer.putByte((short) 31, this.buzzerFlags[1]);
        }
        if (capabilities.hasBypassSetting) {
            serializer.putByte((short) 32, this.bypassFlags[1]);
        }
        if (capabilities.hasReadTimeoutSetting) {
            serializer.putByte((short) 28, this.readTimeout[1]);
        }
        if (capabilities.hasRelaySetting) {
            serializer.putByte((short) 30, this.relayFlags[1]);
        }
        if (capabilities.hasSensorSetting) {
            serializer.putByte((short) 33, this.sensorFlags[1]);
        }
        if (capabilities.hasFeedbackSetting) {
            serializer.putByte((short) 34, this.feedbackFlags[1]);
        }
    }

    @Override
    public final void loadFirmware(InputStream inputStream) throws IOException {
        loadFields(new SettingsWriter(inputStream).values);
    }

    /**
     * Each value falls back to the current one when its id is absent, so a partial file changes
     * only what it contains. Only index 1 is touched, so a load shows up as pending changes until
     * backupSettings is called.
     */
    public void loadFields(ByteTransform transform) {
        this.protocolFlags[1] = transform.getByte((short) 1, this.protocolFlags[1]);  // byte
        this.cardTechFlags[1] = transform.getByte((short) 2, this.cardTechFlags[1]);  // bit set
        this.cardNumber[1] = transform.getBytes((short) 3, this.cardNumber[1]);
        this.cardKeys[1] = transform.getBytes((short) 4, this.cardKeys[1]);
        this.siteCodeData[1] = transform.getBytes((short) 5, this.siteCodeData[1]);
        this.facilityData[1] = transform.getBytes((short) 6, this.facilityData[1]);
        this.accessData[1] = transform.getBytes((short) 7, this.accessData[1]);

        this.doorState[1] = transform.getByte((short) 18, this.doorState[1]);

        if (capabilities.osdp) {
            this.keypadFlags[1] = transform.getByte((short) 19, this.keypadFlags[1]);
            this.keypadSettings[1] = transform.getByte((short) 20, this.keypadSettings[1]);
            this.credentialPairs[0].keyPair[1] = transform.getBytes((short) 21, this.credentialPairs[0].keyPair[1]);
            this.credentialPairs[1].keyPair[1] = transform.getBytes((short) 22, this.credentialPairs[1].keyPair[1]);
        }

        if (capabilities.hasEnabledSetting) {
            // Only bit 0 of the stored byte is used for the enabled flag.
            this.configHolder.flagHolder.enabled = ByteArrays.isBitSet(transform.getByte((short) 25, this.enabledFlag()), 0);
        }    // 25

        if (capabilities.hasLedSetting) {
            this.ledFlags[1] = transform.getByte((short) 26, this.ledFlags[1]);    // 26
        }


        if (capabilities.hasBuzzerSetting) {
            this.buzzerFlags[1] = transform.getByte((short) 31, this.buzzerFlags[1]);
        }    // 31
        if (capabilities.hasBypassSetting) {
            this.bypassFlags[1] = transform.getByte((short) 32, this.bypassFlags[1]);
        }    // 32
        if (capabilities.hasReadTimeoutSetting) {
            this.readTimeout[1] = transform.getByte((short) 28, this.readTimeout[1]);

        }
        if (capabilities.hasRelaySetting) {
            this.relayFlags[1] = transform.getByte((short) 30, this.relayFlags[1]);
        }
        if (capabilities.hasSensorSetting) {
            this.sensorFlags[1] = transform.getByte((short) 33, this.sensorFlags[1]);
        }
        if (capabilities.hasFeedbackSetting) {
            this.feedbackFlags[1] = transform.getByte((short) 34, this.feedbackFlags[1]);
        }
    }

    @Override
    public final void setModeEnabled(boolean enabled) {
        this.modeEnabled = enabled;
    }

    @Override
    public final void setFlagEnabled(boolean enabled) {
        this.flagEnabled = enabled;
    }

    @Override
    public final void setLevel(int level) {
        this.level = level;
    }

    @Override
    public final void setToggleEnabled(boolean enabled) {
        this.toggleEnabled = enabled;
    }

    @Override
    public final void setPowerEnabled(boolean enabled) {
        this.powerEnabled = enabled;
    }

    @Override
    public final void setTechnologies(EnumSet<CardFeature> flags) {
        byte retVal = CardTechService.toFlags(flags);
        this.cardTechFlags[1] = retVal;
    }

    @Override
    public final void setLocked(boolean verified) {
        this.configHolder.flagHolder.enabled = verified;
    }

    @Override
    public final byte getBaudRate() {
        return this.protocolFlags[1];
    }

    @Override
    public final String getSerial() {
        if (Arrays.equals(this.facilityData[1], new byte[]{-1, -1, -1})) {
            return "";
        }
        return ByteStrings.extractText(this.facilityData[1], 0, 3);
    }

    @Override
    public final void setFlags(EnumSet<AccessFeature> set) {
        // Clears all access mode bits before setting them again, so modes left out of the set are
        // switched off.
        this.accessData[1][1] = 0;
        if (set.contains(AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED)) {
            this.accessData[1][1] |= 1;
        }
    }

    @Override
    public final void setAddress(byte type) {
        this.doorState[1] = type;
    }

    @Override
    public final void setRange(DoorType doorType) {
        // Mapping goes by ordinal: 0, or an unknown ordinal, gives type byte 1, while 1 and 2 give
        // type byte 2. Reordering the DoorType constants changes the stored value.
        switch (doorType.ordinal()) {
            default:
            case 0:
                this.accessData[1][0] = 1;
                break;
            case 1:
            case 2:
                this.accessData[1][0] = 2;
                break;
        }
        // The preset open duration also encodes the type. getDoorType tells DOOR_50CM from GATE
        // only by a duration of 5, so changing these numbers or calling setOpenDuration afterwards
        // can change the type read back.
        if (doorType == DoorType.DOOR_10CM || doorType == DoorType.DOOR_50CM) {
            final EnumSet<AccessFeature> accessModes = this.getFlags();
            accessModes.remove(AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED);
            this.setFlags(accessModes);
            this.setLimit(5);
        } else if (doorType == DoorType.GATE) {
            this.setFlags(EnumSet.of(AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED));
            this.setLimit(30);
        }
    }

    @Override
    public final DoorType getRange() {
        // Any byte other than 2 reads as DOOR_10CM. For type 2, a duration of exactly 5 means
        // DOOR_50CM and anything else means GATE.
        switch (this.accessData[1][0]) {
            default:
            case 1: {
                return DoorType.DOOR_10CM;
            }
            case 2: {
                if (this.getLimit() == 5) {
                    return DoorType.DOOR_50CM;
                }
                return DoorType.GATE;
            }
        }
    }

    /**
     * Pairs the Counter with a SessionFlag built from it. The flag holds the live enabled value,
     * while device gives the initial value that hasPendingChanges compares against.
     */
    public static final class ConfigHolder implements ConfigView {
        public final DeviceHandle device;
        public final SessionFlag flagHolder;
        public ConfigHolder(Counter counter) {
            this.device = counter;
            this.flagHolder = new SessionFlag(counter);
        }
        @Override
        public final void setLocked(boolean enabled) {
            this.flagHolder.enabled = enabled;
        }

        @Override
        public final boolean isOpen() {
            return this.flagHolder.enabled;
        }
    }
}
