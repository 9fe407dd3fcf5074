/*
 * Decodes the whole payload once in the constructor into final fields, so an instance is a fixed
 * snapshot of one reply. Bits 24 to 33 each feed two fields, one per naming scheme in the class
 * comment, and the two always hold the same value. A short or empty payload leaves the missing
 * bits false instead of failing.
 */
package app.reader;

/**
 * Capabilities a reader reports in its reply to property 20. The payload is a bit field read
 * least significant bit first, byte by byte; bit n is (payload[n / 8] >> (n % 8)) & 1:
 * <ul>
 * <li>bits 0-7: card technologies, in the order of the card-technology mask (ASK ... TAG);</li>
 * <li>bits 8-24: output formats (Wiegand auto, 26, 32, 34, 37, 40, 42, 56, 58, 64, 80, RS pro,
 * RS interface, Touch Memory 26, 40, 48, OSDP);</li>
 * <li>bits 25-32: optional settings, in the order of their wire ids 29, 30, 32, 34, 35, 36, 37,
 * 38 (enabled, LED, read timeout, relay, bypass, buzzer, sensor, feedback);</li>
 * <li>bits 33-47: the lists above are reported, direct signal, site code, LED control, reverse
 * order, tamper alarm, heartbeat, volume control, timeout, lockout, keypad, buzzer, extended mode,
 * parity check, debug log.</li>
 * </ul>
 * The queries and writes of the optional settings name the same bits after their wire use
 * (silentMode for the OSDP keypad and credentials 25-28, hexOutput 29, asciiOutput 30, echoInput
 * 32, multiTag 34, strictAuth 35, resetOnFail 36, pollingMode 37, extendedLength 38).
 * Bits beyond the payload are 0.
 */
public final class SettingsFlags {
    public final boolean ask, fsk, mifare, bluetooth, innerRange, cotag, nfc, tag;

    public final boolean wiegandAuto, wiegand26, wiegand32, wiegand34, wiegand37, wiegand40, wiegand42,
            wiegand56, wiegand58, wiegand64, wiegand80, rsPro, rsInterface, touchMemory26, touchMemory40,
            touchMemory48, osdp;

    public final boolean hasEnabledSetting, hasLedSetting, hasReadTimeoutSetting, hasRelaySetting,
            hasBypassSetting, hasBuzzerSetting, hasSensorSetting, hasFeedbackSetting;

    public final boolean silentMode, hexOutput, asciiOutput, echoInput, multiTag, strictAuth, resetOnFail,
            pollingMode, extendedLength;

    public final boolean loaded, customLists, directSignal, siteCode, ledControl, reverseOrder, tamperAlarm,
            heartbeat, volumeControl, timeout, lockout, keypad, buzzer, extendedMode, parityCheck, debugLog;

    public SettingsFlags() {
        // With an empty payload every flag is false.
        this(new byte[0]);
    }

    public SettingsFlags(byte[] payload) {
        this.ask = bit(payload, 0);
        this.fsk = bit(payload, 1);
        this.mifare = bit(payload, 2);
        this.bluetooth = bit(payload, 3);
        this.innerRange = bit(payload, 4);
        this.cotag = bit(payload, 5);
        this.nfc = bit(payload, 6);
        this.tag = bit(payload, 7);
        this.wiegandAuto = bit(payload, 8);
        this.wiegand26 = bit(payload, 9);
        this.wiegand32 = bit(payload, 10);
        this.wiegand34 = bit(payload, 11);
        this.wiegand37 = bit(payload, 12);
        this.wiegand40 = bit(payload, 13);
        this.wiegand42 = bit(payload, 14);
        this.wiegand56 = bit(payload, 15);
        this.wiegand58 = bit(payload, 16);
        this.wiegand64 = bit(payload, 17);
        this.wiegand80 = bit(payload, 18);
        this.rsPro = bit(payload, 19);
        this.rsInterface = bit(payload, 20);
        this.touchMemory26 = bit(payload, 21);
        this.touchMemory40 = bit(payload, 22);
        this.touchMemory48 = bit(payload, 23);
        // Chained assignment stores bit 24 in both osdp and silentMode. The lines below pair a
        // capability field with a wire-use field in the same way, up to bit 33.
        this.osdp = this.silentMode = bit(payload, 24);
        this.hasEnabledSetting = this.hexOutput = bit(payload, 25);
        this.hasLedSetting = this.asciiOutput = bit(payload, 26);
        this.hasReadTimeoutSetting = this.echoInput = bit(payload, 27);
        this.hasRelaySetting = this.multiTag = bit(payload, 28);
        this.hasBypassSetting = this.strictAuth = bit(payload, 29);
        this.hasBuzzerSetting = this.resetOnFail = bit(payload, 30);
        this.hasSensorSetting = this.pollingMode = bit(payload, 31);
        this.hasFeedbackSetting = this.extendedLength = bit(payload, 32);
        // A payload of 4 bytes or fewer leaves bit 32 and above false, so loaded and every later
        // flag read false.
        this.loaded = this.customLists = bit(payload, 33);
        this.directSignal = bit(payload, 34);
        this.siteCode = bit(payload, 35);
        this.ledControl = bit(payload, 36);
        this.reverseOrder = bit(payload, 37);
        this.tamperAlarm = bit(payload, 38);
        this.heartbeat = bit(payload, 39);
        this.volumeControl = bit(payload, 40);
        this.timeout = bit(payload, 41);
        this.lockout = bit(payload, 42);
        this.keypad = bit(payload, 43);
        this.buzzer = bit(payload, 44);
        this.extendedMode = bit(payload, 45);
        this.parityCheck = bit(payload, 46);
        this.debugLog = bit(payload, 47);
    }

    public static boolean bit(byte[] payload, int index) {
        // The index check runs first and short-circuits, so a bit past the end reads false instead
        // of throwing. For example, index 13 reads byte 1 shifted by 5, so payload {0x00, 0x20}
        // gives true. Sign extension of a negative byte does not matter, because the shift is at
        // most 7 and only the lowest bit is tested.
        return index / 8 < payload.length && ((payload[index / 8] >> (index % 8)) & 1) != 0;
    }
}
