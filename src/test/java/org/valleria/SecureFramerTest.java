/*
 * Checks PacketUtil.SecureFramer, which wraps a payload into an 18-byte frame and turns a byte
 * stream back into payloads. setUp wires the framer to a Transport.Link through a
 * TransportAdapter, and the link's callback stores each decoded payload in received, in order of
 * arrival. As the tests trace it, a frame is the marker 0xBE, then a 16-byte block encrypted under
 * PacketUtil.key, then a CRC-8 over bytes 0 to 16. Inside the block, byte 1 is the payload length,
 * the payload follows from byte 2, and its own CRC-8 comes right after it.
 */
package org.valleria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import bytes.Crc8;
import bytes.Crypt;

/** The secure frame of the BLE link: 0xBE, one AES-256 block, CRC-8 Dallas. */
public class SecureFramerTest {
    /**
     * The same request object is passed to the link and to every encode call.
     */
    private final Transport.Request config = new Transport.Request();
    private final List<byte[]> received = new ArrayList<>();
    private PacketUtil.SecureFramer framer;

    @Before
    public void setUp() {
        framer = new PacketUtil.SecureFramer();
        Transport.Link link = new Transport.Link(framer, config);
        framer.setSink(new TransportAdapter(link));
        // Faults and the ready signal are ignored, so a dropped frame shows only as a missing
        // entry in received.
        link.callback = new Transport.Callback() {
            @Override
            public void accept(byte[] bytes) {
                received.add(bytes);
            }

            @Override
            public void onFault(Transport.Fault fault) {
            }

            @Override
            public void onReady() {
            }
        };
    }

    @Test
    public void framesRoundTripThroughTheCipherAndBothChecksums() throws Exception {
        byte[] shortest = {5, 1};
        byte[] longest = {7, 11, 10, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        // Each encode returns a whole frame of 18 bytes whatever the payload length.
        byte[] first = framer.encode(shortest, config);
        byte[] second = framer.encode(longest, config);

        assertEquals(18, first.length);
        assertEquals((byte) 0xBE, first[0]);
        // The third argument of compute is the last index included, so 16 covers the marker and
        // the whole encrypted block and leaves out the CRC byte itself.
        assertEquals(Crc8.Dallas.compute(first, 0, 16), first[17]);
        // under the cipher: the length, the payload and its CRC-8
        byte[] block = Crypt.decrypt(PacketUtil.key, Arrays.copyOfRange(second, 1, 17));
        // A 13-byte payload fills the block exactly: length at 1, payload at 2 to 14, its CRC-8 at
        // 15.
        assertEquals(13, block[1]);
        assertArrayEquals(longest, Arrays.copyOfRange(block, 2, 15));
        assertEquals(Crc8.Dallas.compute(longest, 0, 12), block[15]);

        // noise before the frames, and writes that cut through them
        byte[] stream = concat(new byte[]{0x00, 0x42}, first, second);
        // The first write holds the noise and the first 5 bytes of frame one, the second holds the
        // rest of frame one and 5 bytes of frame two, and the third holds the rest, so the framer
        // must buffer across writes.
        framer.receive(Arrays.copyOfRange(stream, 0, 7));
        framer.receive(Arrays.copyOfRange(stream, 7, 25));
        framer.receive(Arrays.copyOfRange(stream, 25, stream.length));

        assertEquals(2, received.size());
        assertArrayEquals(shortest, received.get(0));
        assertArrayEquals(longest, received.get(1));
    }

    @Test
    public void corruptedFramesAreDropped() throws Exception {
        // a bit flipped on the way: the frame's CRC-8 no longer fits
        byte[] damaged;
        do {
            damaged = framer.encode(new byte[]{5, 2}, config);
            // Byte 5 lies inside the encrypted block, so the outer CRC-8 no longer matches.
            damaged[5] ^= 0x01;
        } while (strayMarker(damaged));
        // the frame fits its CRC-8 but the payload's CRC-8 under the cipher does not
        byte[] block = Crypt.decrypt(PacketUtil.key, Arrays.copyOfRange(framer.encode(new byte[]{5, 3}, config), 1, 17));
        // For the 2-byte payload {5, 3}, the payload CRC-8 sits at index 4, right after bytes 2
        // and 3, so this flip breaks only the inner check.
        block[4] ^= 0x01;
        byte[] forged = new byte[18];
        forged[0] = (byte) 0xBE;
        System.arraycopy(Crypt.encrypt(PacketUtil.key, block), 0, forged, 1, 16);
        // The outer CRC-8 is recomputed over the newly encrypted block, so this frame passes the
        // outer check and is refused only by the inner one.
        forged[17] = Crc8.Dallas.compute(forged, 0, 16);

        // Of the three frames sent in one write, only the intact last one is delivered.
        framer.receive(concat(damaged, forged, framer.encode(new byte[]{14, 0}, config)));

        assertEquals(1, received.size());
        assertArrayEquals(new byte[]{14, 0}, received.get(0));
    }

    @Test
    public void checksumAndCipherAreTheStandardOnes() throws Exception {
        // the check value of CRC-8/MAXIM (Dallas)
        assertEquals((byte) 0xA1, Crc8.Dallas.compute("123456789".getBytes(StandardCharsets.US_ASCII), 0, 8));
        // FIPS-197 appendix C.3, AES-256; the key's eight ints are stored little-endian
        Crypt.Encoding key = new Crypt.Encoding(0x03020100, 0x07060504, 0x0b0a0908, 0x0f0e0d0c,
                0x13121110, 0x17161514, 0x1b1a1918, 0x1f1e1d1c);
        byte[] plain = hex("00112233445566778899aabbccddeeff");
        byte[] cipher = hex("8ea2b7ca516745bfeafc49904b496089");
        // Encrypting and decrypting are both checked against the same pair of known blocks.
        assertArrayEquals(cipher, Crypt.encrypt(key, plain));
        assertArrayEquals(plain, Crypt.decrypt(key, cipher));
    }

    /** A marker byte inside a broken frame makes the decoder try a frame there: keep tests free of chance. */
    private static boolean strayMarker(byte[] frame) {
        for (int i = 1; i < frame.length; i++) {
            if (frame[i] == (byte) 0xBE) {
                return true;
            }
        }
        return false;
    }

    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] all = new byte[length];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, all, at, part.length);
            at += part.length;
        }
        return all;
    }

    /**
     * Reads two hex digits per byte; an odd last digit would be ignored, since the length is
     * halved and rounded down.
     */
    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
