/*
 * Reverses SecureFramer.encode for each frame the decoder accepts. The 16 bytes after the marker
 * are decrypted, the length byte at index 1 selects the payload, and the payload's CRC-8 is
 * checked before the payload goes to the framer's sink. A frame that fails any step is dropped
 * without notice.
 */
package org.valleria;

import java.util.Arrays;

import org.utils.CryptTransformingException;

import bytes.Crc8;
import bytes.Crypt;

/**
 * Decrypts frames found by {@link SecureFrameDecoder} and passes
 * their payload to the sink of the owning framer
 */

    public final class SecureReceiveListener implements Framer.FrameListener
    {
        public final PacketUtil.SecureFramer framer;

        public SecureReceiveListener(PacketUtil.SecureFramer framer) {
            this.framer = framer;
        }

        @Override
        public final void onFrame(final byte[] data, final int dataLength)
        {
            // The sink is read for each frame, so frames that arrive before setSink are dropped.
            final Framer.ByteSink sink = SecureReceiveListener.this.framer.sink;

            if (sink == null) return;

            if (dataLength - 0 < 18) return;

            final byte[] wrap = new byte[16];

            // Skips the marker at index 0 and the outer CRC at index 17.
            System.arraycopy(data, 1, wrap, 0, 16);

            byte[] decoded;

            try
            {
                decoded = Crypt.decrypt(PacketUtil.key, wrap);
            }
            catch (final CryptTransformingException exc)
            {
                exc.printStackTrace();

                return;
            }

            if (decoded.length != 16) return;

            // Example: a length of 5 selects bytes 2 to 6, with the CRC at index 7. A length of 14
            // or more fails the bound check, which matches encode's 13-byte limit.
            final int i = decoded[1] & 255;

            // payload length is at byte 1, the payload starts at byte 2
            // and is followed by its CRC-8
            if (i + 2 < decoded.length)
                if ((Crc8.Dallas.compute(decoded, 2, i + 1) & 255) == (decoded[i + 2] & 255))
                    sink.accept(Arrays.copyOfRange(decoded, 2, i + 2));
        }

        /**
         * A loss of sync needs no action here.
         */
        @Override
        public final void onStart()
        {
        }
    }
