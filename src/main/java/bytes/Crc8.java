/*
 * Two bitwise CRCs computed without tables. Both work byte by byte over an inclusive index range,
 * so the end index is the last byte, not a length.
 */
package bytes;

/**
 * Checksums of the transport: the Dallas/Maxim CRC-8 of the secure frames and
 * the CRC-16 that devices return for each chunk of an upload.
 */
public final class Crc8
{
    /** CRC-8 Dallas/Maxim: polynomial 0x31 reflected (0x8C), initial value 0 */
    public static final class Dallas
    {
        /** Checksum of buf[from..to], both ends included */
        public static byte compute(final byte[] buf, final int from, final int to)
        {
            int crc = 0;

            // Example: compute(buf, 0, buf.length - 1) covers the whole array, and a from greater
            // than to returns 0.
            for(int i = from; i <= to; i++)
            {
                crc ^= buf[i] & 255;

                for(int bit = 0; bit < 8; bit++)
                    crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }

            // The cast keeps the 8-bit result, so values above 127 come back negative.
            return (byte) crc;
        }
    }

    /** CRC-16/CCITT-FALSE: polynomial 0x1021, initial value 0xFFFF */
    public static final class Standard
    {
        /** Checksum of buf[0..last], both ends included */
        public static short compute(final byte[] buf, final int last)
        {
            int crc = 0xFFFF;

            // A last of -1 skips the loop and returns the initial value, (short) 0xFFFF, which is
            // -1.
            for(int i = 0; i <= last; i++)
            {
                crc ^= (buf[i] & 255) << 8;

                for(int bit = 0; bit < 8; bit++)
                    crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
            }

            return (short) crc;
        }
    }
}
