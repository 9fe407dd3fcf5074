/*
 * Keeps setting values in a Properties table keyed by the decimal field id, with each value stored
 * as hex text. putByte and putBytes fill the table, and it is written out or loaded as a
 * .properties stream. Reads go through values, an inner ByteTransform over the same table, which
 * returns the fallback for missing or malformed entries.
 */
package device.protocol;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import app.util.bytes.ByteStrings2;
import codec.ByteTransform;

/**
 * A settings file in the .properties form: each field id is a key, its bytes are the hex value.
 */
public final class SettingsWriter
{
    public final Properties properties;
    public final ByteTransform values;

    public SettingsWriter()
    {
        this.properties = new Properties();
        // values reads this instance's table, so a later put is visible through it at once.
        this.values = new Values();
    }

    public SettingsWriter(final InputStream inputStream) throws IOException
    {
        this();

        // The table is empty before load, so afterwards it holds exactly the loaded entries.
        this.properties.load(inputStream);
    }

    public void putByte(final short id, final byte value)
    {
        // A single byte is stored as a one-byte array, which getByte reads back as long as the
        // text stays two hex digits.
        this.putBytes(id, new byte[] {value});
    }

    public void putBytes(final short id, final byte[] value)
    {
        // The key is the id in decimal; for example, id -1 is stored under "-1".
        this.properties.setProperty(String.valueOf(id), ByteStrings2.toText(value));
    }

    public void writeTo(final OutputStream outputStream) throws IOException
    {
        this.properties.store(outputStream, null);
    }

    /** A settings file is a .properties file whose keys are all field ids */
    public static boolean isValid(final File file)
    {
        // Only the name ending is checked before the file is parsed.
        if(file == null || !file.getName().endsWith(".properties")) return false;

        try(InputStream inputStream = new FileInputStream(file))
        {
            final SettingsWriter reader = new SettingsWriter(inputStream);

            for(final String key: reader.properties.stringPropertyNames())
                Short.parseShort(key);

            return true;
        }
        catch(final IOException | IllegalArgumentException e)
        {
            return false;
        }
    }

    final class Values implements ByteTransform
    {
        @Override
        public byte getByte(final short id, final byte fallback)
        {
            // Example: "0A" gives 10, while "0A0B" or a missing entry gives fallback.
            final byte[] bytes = this.getBytes(id, null);

            return bytes != null && bytes.length == 1 ? bytes[0] : fallback;
        }

        @Override
        public byte[] getBytes(final short id, final byte[] fallback)
        {
            final String text = SettingsWriter.this.properties.getProperty(String.valueOf(id));

            // Odd-length text or any non-hex character returns fallback, so fromHex only ever sees
            // even-length hex; "ABC", for example, falls back.
            if(text == null || text.length() % 2 != 0) return fallback;

            for(int i = 0; i < text.length(); i++)
                if(Character.digit(text.charAt(i), 16) < 0) return fallback;

            return ByteStrings2.fromHex(text);
        }
    }
}
