/*
 * Holds a six-byte hardware address copied from an array or from an offset in it, and formats it
 * as upper-case hex with or without colons.
 */
package device.protocol;

import java.util.Arrays;

public final class MacAddress {
    /**
     * All six bytes are zero.
     */
    public static final MacAddress ZERO = new MacAddress();

    public final byte[] bytes;

    public MacAddress() {
        this.bytes = new byte[6];

        Arrays.fill(this.bytes, (byte) 0);
    }

    public MacAddress(byte[] data) {
        // Only the first 6 bytes are copied, so longer arrays are accepted.
        if (data.length < 6) {
            throw new IllegalArgumentException();
        }

        this.bytes = new byte[6];

        System.arraycopy(data, 0, this.bytes, 0, 6);
    }

    public MacAddress(byte[] data, int pos) {
        // Requires at least 6 bytes from pos and copies them from there.
        if (pos + 6 > data.length) {
            throw new IllegalArgumentException();
        }

        this.bytes = new byte[6];

        System.arraycopy(data, pos, this.bytes, 0, 6);
    }

    @Override
    public final String toString() {
        // Each byte prints as two unsigned hex digits, so a byte of -1 appears as FF.
        return String.format("%02X:%02X:%02X:%02X:%02X:%02X", this.bytes[0], this.bytes[1], this.bytes[2], this.bytes[3], this.bytes[4], this.bytes[5]);
    }

    public final String formatHex() {
        return String.format("%02X%02X%02X%02X%02X%02X", this.bytes[0], this.bytes[1], this.bytes[2], this.bytes[3], this.bytes[4], this.bytes[5]);
    }
}
