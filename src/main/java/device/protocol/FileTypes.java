/*
 * Sorts device files by their first byte. It works either on bytes already in memory or by reading
 * up to 17 bytes from a file, and both paths share typeOf.
 */
package device.protocol;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A device file told apart by its first byte: 2 for 0x9A, 3 for 0x9B, 1 for anything else
 */
public final class FileTypes
{
    public final byte[] data;
    public final int type;

    public FileTypes(final byte[] data)
    {
        this.data = data;
        this.type = typeOf(data, data.length);
    }

    static int typeOf(final byte[] head, final int length)
    {
        // A 0x9A or 0x9B first byte counts only when at least 17 bytes are present; shorter data
        // is type 1.
        if(length >= 17 && head[0] == (byte) 0x9A) return 2;
        if(length >= 17 && head[0] == (byte) 0x9B) return 3;

        return 1;
    }

    public static int getType(final File file)
    {
        final byte[] head = new byte[17];

        int length = 0;

        try(InputStream inputStream = new FileInputStream(file))
        {
            // Keeps reading until 17 bytes are in or the stream ends, since one read may return
            // fewer bytes than asked.
            for(int read; length < head.length && (read = inputStream.read(head, length, head.length - length)) > 0;)
                length += read;
        }
        catch(final IOException e)
        {
            // A file that cannot be read counts as type 1.
            return 1;
        }

        return typeOf(head, length);
    }
}
