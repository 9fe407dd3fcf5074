/*
 * Runs as a BluetoothFrame that writes an image's pending edits in strict request-reply order.
 * reset loads the diff chunks, nextPayload emits one request at a time, onReceive checks the reply
 * and advances the cursor, and commit folds the edits into the image at the end. The waiting flag
 * links the two: no new request goes out until the last one is answered. Progress is derived from
 * the cursor (index, written) against the byte total.
 */
package app.access;

import java.util.ArrayList;
import java.util.List;

import app.util.bytes.ByteArrays;
import device.protocol.DeviceProtocol;
import org.valleria.BluetoothFrame;
import org.valleria.Transport;

/**
 * Writes the changed ranges of one EEPROM image: {47, file} selects the image's file, then
 * {15, 24-bit address, length, data} writes each range in pieces of at most 64 bytes, the
 * counterpart of the {14, address, length} read. Every request is answered with a 126 (0x7E)
 * reply or a fault. Once all is written the edits become the image's own data.
 */
public final class ChunkedWriter extends BluetoothFrame {
    /**
     * Each write request is 5 header bytes plus at most this many data bytes; the piece length
     * travels in one byte.
     */
    public static final int CHUNK = 64;

    public final EepromImage image;
    public final ArrayList<ByteArrays.DiffChunk> chunks = new ArrayList<>();
    public boolean selected;
    public boolean waiting;
    /**
     * Index of the chunk being written. written is how far into it the device has confirmed, and
     * pieceLength is the size of the piece in flight.
     */
    public int index;
    public int written;
    public int pieceLength;
    public int total;

    public ChunkedWriter(final ChunkProgressListener listener, final EepromImage image) {
        super(listener);
        this.image = image;
    }

    @Override
    public final void reset() {
        chunks.clear();
        // getEntries returns null when there are no edits; that leaves an empty list, so the write
        // ends right after the select.
        final List<ByteArrays.DiffChunk> changes = image.getEntries();
        if (changes != null) {
            chunks.addAll(changes);
        }
        total = 0;
        for (final ByteArrays.DiffChunk chunk : chunks) {
            total += chunk.data.length;
        }
        selected = false;
        waiting = false;
        index = 0;
        written = 0;
        pieceLength = 0;
    }

    @Override
    public final int getProgress() {
        // Checked first so a finished write reports exactly 100 rather than the rounded-down
        // ratio.
        if (selected && index >= chunks.size()) {
            return 100;
        }
        int done = 0;
        for (int i = 0; i < index; i++) {
            done += chunks.get(i).data.length;
        }
        // The +1 keeps an empty diff from dividing by zero and keeps the value below 100 until the
        // end: 64 of 128 bytes confirmed gives 6400 / 129 = 49.
        return (int) ((done + written) * 100L / (total + 1));
    }

    @Override
    public final byte[] nextPayload(final Transport.Request request) {
        if (waiting) {
            // Null sends nothing while a request is unanswered.
            return null;
        }
        if (!selected) {
            waiting = true;
            return new byte[]{47, (byte) image.baseAddress};
        }
        if (index >= chunks.size()) {
            return null;
        }
        final ByteArrays.DiffChunk chunk = chunks.get(index);
        // The address is sent little-endian over three bytes. A 150-byte chunk goes out as pieces
        // of 64, 64 and 22 at offset, offset + 64 and offset + 128.
        final int address = chunk.offset + written;
        pieceLength = Math.min(CHUNK, chunk.data.length - written);
        final byte[] payload = new byte[5 + pieceLength];
        payload[0] = 15;
        payload[1] = (byte) address;
        payload[2] = (byte) (address >> 8);
        payload[3] = (byte) (address >> 16);
        payload[4] = (byte) pieceLength;
        System.arraycopy(chunk.data, written, payload, 5, pieceLength);
        waiting = true;
        return payload;
    }

    @Override
    public final Transport.Fault onReceive(final byte[] data) {
        if (DeviceProtocol.isErrorReply(data)) {
            return DeviceProtocol.toFault(data);
        }
        // Any reply that is neither a device error nor starts with 126 ends the write with a
        // fault, and the cursor stays where it was.
        if (data.length == 0 || data[0] != 126) {
            return new Transport.Fault(6);
        }
        waiting = false;
        if (!selected) {
            selected = true;
        } else {
            // The cursor moves only on a good reply, so a piece counts as written only once the
            // device has acknowledged it.
            written += pieceLength;
            if (written >= chunks.get(index).data.length) {
                index++;
                written = 0;
            }
        }
        // With no chunks this is true right after the select reply, so the commit still runs.
        if (selected && index >= chunks.size()) {
            commit();
        }
        return super.onReceive(data);
    }

    /**
     * The device now holds the edits, so they become the original data and the next diff is
     * empty.
     */
    public final void commit() {
        // Overrides are copied element by element into the existing data and flags arrays, so
        // anything already holding those arrays sees the new bytes.
        final EepromImage image = this.image;
        if (image.dataOverride != null) {
            System.arraycopy(image.dataOverride, 0, image.data, 0, image.data.length);
            image.dataOverride = null;
        }
        if (image.flagsOverride != null) {
            System.arraycopy(image.flagsOverride, 0, image.flags, 0, image.flags.length);
            image.flagsOverride = null;
        }
        // Each record's edited value likewise replaces its data.
        for (final AccessRecord record : image.layout.records) {
            if (record.edited != null) {
                record.data = record.edited;
                record.edited = null;
            }
        }
    }
}
