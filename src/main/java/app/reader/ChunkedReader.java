/*
 * Is a BluetoothFrame with two phases kept in announced: first the length announcement, then the
 * data chunks. nextPayload builds each packet and records its length and checksum, and onReceive
 * compares the reply against those. A match advances offset; a mismatch counts an attempt. So each
 * nextPayload must be followed by the onReceive for that packet. reset returns the frame to the
 * first phase for a new transfer.
 */
package app.reader;

import bytes.Crc8;
import device.protocol.ChunkData;
import org.valleria.BluetoothFrame;
import org.valleria.PacketUtil;
import org.valleria.Transport;

/**
 * Writes a chunked data file (0x9C) to a reader: the length is announced with {10, LE32 length}
 * and must be accepted with {11, 1}; then the file goes out in raw chunks of at most maxLength
 * bytes, each acknowledged with LE32 end offset and LE16 CRC-16 of the chunk. A chunk that is not
 * acknowledged is sent again, up to MAX_ATTEMPTS times; the listener learns the attempt count of the
 * current chunk, 0 once it is acknowledged.
 */
public final class ChunkedReader extends BluetoothFrame {
    public static final int MAX_ATTEMPTS = 10;

    public final ChunkListener chunkListener;
    public final ChunkData file;
    public boolean announced;
    /**
     * Counts the bytes acknowledged so far. It moves only after a matching reply, which is why a
     * failed chunk is rebuilt from the same place.
     */
    public int offset;
    public int chunkLength;
    public short checksum;
    public int attempts;

    public ChunkedReader(ChunkListener listener, ChunkData file) {
        super(listener);
        this.chunkListener = listener;
        this.file = file;
    }

    @Override
    public final byte[] nextPayload(Transport.Request request) {
        // Cleared first so the announcement goes out as a non-data frame; it is set again only for
        // chunks.
        request.dataFrame = false;
        if (!this.announced) {
            return PacketUtil.encodeInt(this.file.data.length);
        }
        request.dataFrame = true;
        // A chunk is maxLength or the remaining bytes, whichever is smaller. For example, 1000
        // bytes with maxLength 244 go out as 244, 244, 244, 244 and 24.
        this.chunkLength = Math.min(request.maxLength, this.file.data.length - this.offset);
        byte[] chunk = new byte[this.chunkLength];
        System.arraycopy(this.file.data, this.offset, chunk, 0, this.chunkLength);
        this.checksum = Crc8.Standard.compute(chunk, chunk.length - 1);
        return chunk;
    }

    @Override
    public final Transport.Fault onReceive(byte[] packet) {
        if (!this.announced) {
            // Anything that is not a status packet ends the transfer with fault 6; the
            // announcement is never retried.
            if (!PacketUtil.isStatus(packet)) {
                return new Transport.Fault(6);
            }
            this.announced = true;
        } else if (PacketUtil.matchesHeader(packet, this.offset + this.chunkLength, this.checksum)) {
            this.offset += this.chunkLength;
            this.attempts = 0;
            this.chunkListener.onProgress(this.attempts);
        } else {
            // A mismatch keeps offset, so the next nextPayload rebuilds the same chunk. On the
            // tenth miss in a row the listener hears 10 and the transfer fails.
            this.attempts++;
            this.chunkListener.onProgress(this.attempts);
            if (this.attempts >= MAX_ATTEMPTS) {
                return new Transport.Fault(6);
            }
        }
        // The base handling runs on every reply that is not fatal, including a mismatch that will
        // be resent.
        super.onReceive(packet);
        return null;
    }

    @Override
    public final void reset() {
        // chunkLength and checksum are not cleared because the next nextPayload sets both before
        // onReceive reads them.
        this.cancelled = false;
        this.announced = false;
        this.offset = 0;
        this.attempts = 0;
    }

    @Override
    public final int getProgress() {
        if (!this.announced) {
            return 0;
        }
        // Based on acknowledged bytes and computed in long so that offset * 100 cannot overflow.
        // For example, 732 of 1000 bytes gives 73. An empty file reports 100 once announced.
        return this.file.data.length == 0 ? 100 : (int) ((long) this.offset * 100 / this.file.data.length);
    }

    public interface ChunkListener extends BluetoothFrame.UpgradeListener {
        void onProgress(int attempts);
    }
}
