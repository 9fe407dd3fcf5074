/*
 * Builds and picks apart the byte strings exchanged with the reader: parse pulls the data field
 * out of an incoming APDU, and wrap appends the success status to a handler's reply.
 */
package apdu;

import java.util.Arrays;

/**
 * The APDUs the reader sends to the emulated card (ISO 7816-4 short form, proprietary class 0x80)
 * and the framing of their data and responses.
 */
public final class ApduCommands {
    /** Authorize: the reader identifies the phone before a transfer. */
    public static final byte[] AUTHORIZE_COMMAND = {(byte) 0x80, (byte) 0x82};

    /** Read: the reader fetches the phone's next request. */
    public static final byte[] READ_COMMAND = {(byte) 0x80, (byte) 0xB0};

    /** Write: the reader hands over the device's reply. */
    public static final byte[] WRITE_COMMAND = {(byte) 0x80, (byte) 0xD6};

    /** Status word "no error". */
    public static final byte[] SW_OK = {(byte) 0x90, 0x00};

    /**
     * The data field of an APDU: CLA INS P1 P2 Lc data [Le]. A header-only APDU, with or without
     * Le, has no data.
     */
    public static byte[] parse(byte[] apdu) {
        // Five bytes or fewer is the header plus at most Le, so there is no data field.
        if (apdu.length <= 5) {
            return new byte[0];
        }
        // Lc is read unsigned. For example, 80 D6 00 00 03 AA BB CC 00 gives AA BB CC and drops
        // the trailing Le; if Lc promises more bytes than are present, only the bytes present are
        // returned.
        int length = apdu[4] & 0xFF;
        return Arrays.copyOfRange(apdu, 5, Math.min(5 + length, apdu.length));
    }

    /**
     * The response to the APDU: the handler's data followed by the status word.
     */
    public static byte[] wrap(byte[] apdu, byte[] data) {
        // Copying into a longer array leaves two zero bytes at the end, which the status word then
        // fills; empty data yields just 90 00.
        byte[] response = Arrays.copyOf(data, data.length + SW_OK.length);
        System.arraycopy(SW_OK, 0, response, data.length, SW_OK.length);
        return response;
    }
}
