/*
 * Converts between raw byte fields and text. `extractText` decodes the part of a fixed-size field
 * that is not 0xFF padding and drops a leading 'f'. `toBytes` parses hex, padding with 'f' unless
 * another character is given.
 */
package app.util.bytes;

public final class ByteStrings {

	public static String extractText(byte[] nameData, int offset, int size) {
		ByteArrays.Range range = null;
		String result;
		// A window that runs past the array gives an empty string.
		if (offset + size <= nameData.length) {
			int len = 0;
			boolean startTaken = false;
			int start = 0;
			for (int i = offset; i < offset + size; i++) {
				if (nameData[i] != -1 && !startTaken) {
					start = i;
					startTaken = true;
				}
				// `start` is the first non-0xFF byte and `len` counts every non-0xFF byte in the
				// window. The range still runs contiguously from `start`, so {0x41,0xFF,0x42}
				// yields start 0 and length 2.
				if (startTaken && nameData[i] != -1) {
					len++;
				}
			}
			if (startTaken) {
				range = new ByteArrays.Range(start, len);
			}
		}
		if (range == null) {
			result = "";
		} else {
			result = ByteStrings2.toText(nameData, range.start, range.length);
		}
		// Strips one leading 'f' only when something would remain, so "f" alone is kept.
		if( result.length()>1 && "f".charAt(0) == result.charAt(0)) {
			result = result.substring(1);
		}
		return result;
	}

	public static byte[] toBytes(String data) {
		byte[] result;

		result = ByteStrings2.fromHex(data, "f".charAt(0));
		return result;
	}

	public static byte[] toBytes(String data, char pad) {
		return ByteStrings2.fromHex(data, pad);
	}

}
