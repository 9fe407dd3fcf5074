/*
 * Checks firmware images. parseHeader verifies the magic and header checksum and returns the
 * hardware code and version. isValidInfoBlock checks the second 32-byte block. validate combines
 * both with size limits and throws IOException on any mismatch.
 */
package device.protocol;

import java.io.IOException;
import java.util.Arrays;

import app.util.bytes.ByteArrays;
import bytes.Crc8;

/**
 * A firmware image: a 32-byte header, a 32-byte info block, then the payload.
 * Header: "FWHD", LE16 hardware code at 4, LE16 version (major << 8 | minor) at 6,
 * CRC-8 (Dallas) of bytes 0..30 at 31. Info block: kind at 0, LE32 payload size at 1,
 * LE32 at 5, CRC-8 of bytes 0..30 at 31.
 */
public final class FirmwareFile
{
    public static final byte[] MAGIC = {'F', 'W', 'H', 'D'};

    public final byte[] data;

    public FirmwareFile(final byte[] data)
    {
        this.data = data;
    }

    /** What a firmware header says */
    public static final class FirmwareType
    {
        public final int hardware;
        public final int version;

        public FirmwareType(final int hardware, final int version)
        {
            this.hardware = hardware;
            this.version = version;
        }
    }

    /** @return null if data does not start with a firmware header */
    public static FirmwareType parseHeader(final byte[] data)
    {
        // Null or fewer than 32 bytes is not a header, with no exception thrown.
        if(data == null || data.length < 32) return null;
        if(!Arrays.equals(Arrays.copyOfRange(data, 0, 4), MAGIC)) return null;
        // The computed checksum is compared with the stored byte 31; both are bytes, so the
        // comparison is signed on both sides.
        if(Crc8.Dallas.compute(data, 0, 30) != data[31]) return null;

        // Example: bytes 4 to 5 {0x12, 0x00} give hardware 0x0012, and bytes 6 to 7 {0x03, 0x02}
        // give version 0x0203, which is major 2, minor 3. The mask keeps both values non-negative.
        return new FirmwareType(ByteArrays.readShortLe(4, data) & 0xFFFF, ByteArrays.readShortLe(6, data) & 0xFFFF);
    }

    public static boolean isValidInfoBlock(final byte[] info)
    {
        // A payload size of zero, or one read as negative because the top bit of the LE32 value is
        // set, makes the block invalid.
        return info != null && info.length >= 32
            && Crc8.Dallas.compute(info, 0, 30) == info[31]
            && ByteArrays.readIntLe(1, info) > 0;
    }

    public static void validate(final byte[] data) throws IOException
    {
        // parseHeader runs first, so null or short data is rejected before data.length is read
        // here.
        if(parseHeader(data) == null || data.length < 64 || !isValidInfoBlock(Arrays.copyOfRange(data, 32, 64)))
            throw new IOException("Unknown firmware file format");

        // Offset 33 is offset 1 of the info block, which holds the LE32 payload size.
        final int size = ByteArrays.readIntLe(33, data);

        // Payloads over 1048576 bytes are refused.
        if(size > 1048576) throw new IOException("Unsupported firmware size");
        // The whole payload must fit after the 64 header bytes; for example, size 1000 needs at
        // least 1064 bytes. Since size is at most 1048576 here, size + 64 cannot overflow.
        if(size + 64 > data.length) throw new IOException("Unknown firmware file format");
    }
}
