/*
 * Builds and inspects small byte packets, each identified by its leading byte, and provides
 * SecureFramer, which turns payloads of up to 13 bytes into 18-byte encrypted frames for the
 * channel. The inspectors check minimum lengths first and return 0, an empty array or false on
 * short input rather than throwing. The encoders allocate fresh arrays sized to their content.
 */
package org.valleria;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Random;

import app.util.bytes.ByteArrays;
import app.util.bytes.ByteStrings;
import bytes.Crc8;
import bytes.Crypt;

public final class PacketUtil
{
    public static final Crypt.Encoding key = new Crypt.Encoding(0, 0, 0, 0, 0, 0, 0, 0);

    public static byte typeOf(final byte[] data)
    {
        // 0 is returned both for a non-packet and for a packet whose type byte is 0.
        return isPacket(data) ? data[1] : 0;
    }

    public static byte subtypeOf(final byte[] data)
    {
        return isPacket(data) && data.length > 3 ? data[3] : 0;
    }

    public static byte[] payloadOf(final byte[] data)
    {
        // A packet of exactly 3 bytes also yields an empty array.
        return isPacket(data) && data.length > 3 ? Arrays.copyOfRange(data, 3, data.length) : new byte[0];
    }

    public static int intPayloadOf(final byte[] data)
    {
        // Needs 7 bytes, because the int is read little-endian from indexes 3 to 6.
        return isPacket(data) && data.length >= 7 ? ByteArrays.readIntLe(3, data) : 0;
    }

    public static byte[] encodeName(final String nme)
    {
        // TextUtils.isEmpty treats null the same as the empty string.
        if(TextUtils.isEmpty(nme)) return new byte[] {18};

        final byte[] name = ByteStrings.toBytes(nme);
        // Names longer than 3 bytes are cut short; shorter names leave -1 in the unused slots.
        final byte[] arr = new byte[] {18, -1, -1, -1};

        System.arraycopy(name, 0, arr, 1, Math.min(name.length, 3));

        return arr;
    }

    public static byte[] encodeInt(final int value)
    {
        final byte[] bytes = new byte[5];

        bytes[0] = 10;

        // Little-endian: encodeInt(0x01020304) gives {10, 4, 3, 2, 1}.
        for(int i = 1; i < bytes.length; i++)
            bytes[i] = (byte)(value >> ((i - 1) * 8));

        return bytes;
    }

    public static byte[] wrap(final byte[] data)
    {
        final byte[] result = new byte[data.length + 2];

        result[0] = 5;
        result[1] = 12;

        System.arraycopy(data, 0, result, 2, data.length);

        return result;
    }

	public static byte[] encodeWithType(final byte type, final byte[] data)
	{
		final byte[] result = new byte[3 + data.length];

		result[0] = 7;
		result[1] = type;
		// A length above 255 keeps only its low 8 bits.
		result[2] = (byte) data.length;

		System.arraycopy(data, 0, result, 3, data.length);

		return result;
	}

	// packet markers ==========================================================

	/** Returns true if packet is an ACK */
	public static boolean isAck(final byte[] packet) {
		// Only byte 0 is tested, but at least 2 bytes are required.
		return packet.length >= 2 && packet[0] == 16;
	}

	/** Returns true if packet is a NACK */
	public static boolean isNack(final byte[] packet) {
		return packet.length >= 2 && packet[0] == 19;
	}

	public static boolean isStatus(final byte[] data)
	{
		return data.length >= 2 && data[0] == 11 && data[1] == 1;
	}

	public static boolean isPacket(final byte[] data)
	{
		return data.length >= 2 && data[0] == 6;
	}

	public static boolean matchesHeader(final byte[] data, final int game, final short gameTs)
	{
		// Reads a little-endian int at index 0 and a short at index 4, so 6 bytes are required.
		return data.length >= 6
			&& ByteArrays.readIntLe(0, data) == game
			&& (short)(ByteArrays.readShortLe(4, data)) == gameTs;
	}

	public static byte[] encodeByte(final byte b)
	{
		return new byte[] {5, b};
	}

	public static byte[] encodePair(final byte a, final byte b)
	{
		return new byte[] {7, a, 1, b};
	}

	public static final class SecureFramer implements Framer
	{
		public ByteSink sink;
		public Transport.Request config;
		public final SecureFrameDecoder decoder;

		public SecureFramer()
		{
			this.decoder = new SecureFrameDecoder(new SecureReceiveListener(this));
		}

		@Override
		public final void receive(final byte[] bytes)
		{
			// config is the object last passed to encode. Before the first encode it is null, so
			// bytes always go through the decoder; while dataFrame is set, bytes reach the sink
			// unchanged.
			if (this.config != null && this.config.dataFrame)
				this.sink.accept(bytes);
			else
			{
				SecureFramer.this.decoder.feed(bytes, 0, bytes.length);
			}
		}

		@Override
		public final byte[] encode(final byte[] data, final Transport.Request config)
		{
			// Kept so that receive follows the same mode as the last outgoing chunk.
			this.config = config;

			if (config.dataFrame)
				return data;

			// 13 is the most that fits: 2 header bytes, the payload and 1 CRC byte in a 16-byte
			// block.
			if (data.length < 1 || data.length > 13)
				throw new IllegalArgumentException();

			byte[] bytes;
			byte[] frame = new byte[18];

			final Random rand = new Random();

			bytes = new byte[16];

			//16-byte block filled with random bytes
			rand.nextBytes(bytes);

			//payload length at byte 1
			bytes[1] = (byte) (data.length & 255);

			//payload from byte 2
			System.arraycopy(data, 0, bytes, 2, data.length);

			//CRC-8 of the payload right after it
			int startup = data.length + 2;

			bytes[startup] = (byte) (Crc8.Dallas.compute(data, 0, data.length - 1) & 255);

			bytes = Crypt.encrypt(key, bytes);

			//frame: marker, 16 encrypted bytes, CRC-8 of bytes 0..16
			System.arraycopy(bytes, 0, frame, 1, bytes.length);

			frame[0] = (byte) 0xBE;
			// SecureFrameDecoder.checkFrame computes the CRC over this same range to accept the
			// frame.
			frame[17] = (byte) (Crc8.Dallas.compute(frame, 0, 16) & 255);

			return frame;
		}

		@Override
		public final void setSink(final TransportAdapter sink)
		{
			this.sink = sink;
		}

		@Override
		public final int frameSize()
		{
			// Leaves room in the sender's buffer for one 18-byte frame; a raw dataFrame chunk must
			// also fit within it.
			return 80;
		}

	}
}
