/*
 * Sets up the generic decoder for frames built by SecureFramer.encode: a 0xBE marker and a fixed
 * length that make each frame 18 bytes, accepted only when the CRC in its last byte matches.
 */
package org.valleria;

import bytes.Crc8;

public final class SecureFrameDecoder extends Framer.FrameDecoder
	{
		public SecureFrameDecoder(final SecureReceiveListener listener)
		{
			super((byte) 0xBE, 1, 16, listener);
		}

		@Override
		public final int frameLength(final byte[] frame)
		{
			return 16;
		}

		@Override
		public final boolean checkFrame(final int length, final byte[] frame)
		{
			return length >= 18 && (Crc8.Dallas.compute(frame, 0, 16) & 255) == (frame[17] & 255);
		}
	}
