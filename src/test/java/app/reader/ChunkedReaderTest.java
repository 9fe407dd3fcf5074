/*
 * Checks ChunkedReader's upload loop on a 17-byte file with a 9-byte chunk limit. nextChunk
 * produces the start frame and then each chunk, while onReceive feeds the replies back and returns
 * null until the upload fails. The listener records every miss count reported through
 * onProgress(int), so the test can check that the count resets on an acknowledgement and climbs to
 * the limit.
 */
package app.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.valleria.BluetoothFrame;
import org.valleria.Transport;

import device.protocol.ChunkData;

/** The chunk rule of a BLE upload: {10, LE32 n}, then raw chunks, each acknowledged with its end offset and CRC-16. */
public class ChunkedReaderTest {

    @Test
    public void aChunkCountsOnlyWhenItsEndOffsetAndCrc16AreAcknowledgedAndTenMissesEndTheUpload() {
        // 17 bytes with 9-byte chunks give two chunks: "123456789" and "ABCDEFGH".
        byte[] file = "123456789ABCDEFGH".getBytes(StandardCharsets.US_ASCII);
        List<Integer> attempts = new ArrayList<>();
        ChunkedReader upload = new ChunkedReader(new ChunkedReader.ChunkListener() {
            @Override
            public void onProgress(int count) {
                attempts.add(count);
            }

            @Override
            public void onProgress(BluetoothFrame frame, int progress) {
            }
        }, new ChunkData(file));
        Transport.Request request = new Transport.Request();
        // maxLength caps each chunk at 9 bytes.
        request.maxLength = 9;

        // The start frame is 10 followed by the length 17 as a little-endian 32-bit value.
        assertArrayEquals(new byte[]{10, 17, 0, 0, 0}, upload.nextChunk(request));
        // The reply to the start frame is accepted, so onReceive returns null and the first chunk
        // follows.
        assertNull(upload.onReceive(new byte[]{11, 1}));
        byte[] first = upload.nextChunk(request);
        assertArrayEquals("123456789".getBytes(StandardCharsets.US_ASCII), first);
        // 0x29B1 is the check value of CRC-16/CCITT-FALSE over "123456789"; a wrong CRC sends the chunk again
        assertNull(upload.onReceive(new byte[]{9, 0, 0, 0, (byte) 0xB0, 0x29}));
        assertArrayEquals(first, upload.nextChunk(request));
        // An acknowledgement is the end offset 9 as little-endian 32-bit, followed by the CRC
        // 0x29B1 low byte first.
        assertNull(upload.onReceive(new byte[]{9, 0, 0, 0, (byte) 0xB1, 0x29}));
        assertArrayEquals("ABCDEFGH".getBytes(StandardCharsets.US_ASCII), upload.nextChunk(request));

        // a wrong end offset is no acknowledgement either; the tenth miss is a fault
        for (int i = 1; i < ChunkedReader.MAX_ATTEMPTS; i++) {
            // The end offset is 18 where 17 is expected, so each of these replies is a miss; the
            // loop makes MAX_ATTEMPTS - 1 of them.
            assertNull(upload.onReceive(new byte[]{18, 0, 0, 0, 0, 0}));
        }
        assertEquals(6, upload.onReceive(new byte[]{18, 0, 0, 0, 0, 0}).code);
        // Trace of the counts: 1 for the wrong CRC, 0 after the good acknowledgement, 1 to 9 from
        // the loop, and 10 for the final miss that returned the fault.
        assertEquals(List.of(1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10), attempts);
    }
}
