/*
 * Wraps the raw bytes of a chunked data file as given, with no checks.
 */
package device.protocol;

/**
 * A chunked data file (first byte 0x9C)
 */
public final class ChunkData
{
    public final byte[] data;

    public ChunkData(final byte[] data)
    {
        this.data = data;
    }
}
