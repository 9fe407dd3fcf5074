/*
 * Static helpers: toText turns bytes into hex digits, fromHex parses them back, extractNumber
 * trims the leading zeros off the hex text of BCD bytes, and logCommand writes the hex of a
 * command to the debug log.
 */
package app.util.bytes;

import android.util.Log;

/**
 * Hex/BCD text codec: every byte is two lowercase hex digits, text of odd
 * length is padded in front with a given digit.
 */
public final class ByteStrings2
{
    public static String toText(final byte[] data)
    {
        return toText(data, 0, data.length);
    }

    /** Hex text of data[offset .. offset+length-1] */
    public static String toText(final byte[] data, final int offset, final int length)
    {
        final char[] digits = "0123456789abcdef".toCharArray();
        final StringBuilder text = new StringBuilder(length * 2);

        for(int i = offset; i < offset + length; i++)
        {
            // The & 15 after the shift removes the sign extension of negative bytes: -1 (0xff) >>
            // 4 is -1, and & 15 gives 15, which prints as 'f'.
            text.append(digits[(data[i] >> 4) & 15]);
            text.append(digits[data[i] & 15]);
        }

        return text.toString();
    }

    public static byte[] fromHex(final String text)
    {
        return fromHex(text, '0');
    }

    /** Bytes of hex text, text of odd length gets the pad digit in front */
    public static byte[] fromHex(final String text, final char pad)
    {
        // Example: "abc" becomes "0abc" and gives {0x0a, 0xbc}; an empty string gives an empty
        // array.
        final String digits = text.length() % 2 != 0 ? pad + text : text;
        final byte[] bytes = new byte[digits.length() / 2];

        for(int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) ((Character.digit(digits.charAt(i * 2), 16) << 4)
                | (Character.digit(digits.charAt(i * 2 + 1), 16) & 15));

        return bytes;
    }

    /** The digits of a BCD number without its leading zeros */
    public static String extractNumber(final byte[] data, final int offset, final int length)
    {
        final String text = toText(data, offset, length);

        int start = 0;

        while(start < text.length() - 1 && text.charAt(start) == '0') start++;

        return text.substring(start);
    }

    public static void logCommand(final byte[] command)
    {
        Log.d("ByteStrings2", toText(command));
    }
}
