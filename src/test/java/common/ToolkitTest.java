/*
 * Checks that a firmware list decoded by Toolkit survives being written back with Gson and decoded
 * again, the way the update dialog receives it. Every field comes back unchanged, including URLs
 * that are absent or explicitly null. Decoding the text null yields a null array rather than an
 * empty one.
 */
package common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Test;
import org.model.firmware.FirmwareInfo;

/** The firmware list the main screen hands to the update dialog as FOUND_UPDATES_KEY JSON. */
public class ToolkitTest {
    @Test
    public void foundUpdatesJsonRoundTripsAndAMissingListIsNull() {
        Toolkit toolkit = new Toolkit();
        FirmwareInfo[] served = toolkit.decode("[{\"firmware_version\":261,\"release\":\"2026-01-02\",\"comment\":\"fixes\","
                + "\"updates\":[\"a\",\"b\"],\"download_url\":\"http://127.0.0.1/x\",\"download_url_gh\":null},"
                + "{\"firmware_version\":512,\"release\":\"2026-02-03\",\"comment\":\"new\",\"download_url_gh\":\"http://127.0.0.1/y\"}]");

        // MainActivity.showCloudUpdateDialog writes the list with Gson; the dialog reads it back.
        FirmwareInfo[] shown = toolkit.decode(new Gson().toJson(Arrays.asList(served)));

        assertEquals(2, shown.length);
        // 261 is 0x0105, and its display text keeps the two bytes as 1.05. getFirmwareVersion
        // returns the plain number, as the 512 check shows.
        assertEquals("1.05", shown[0].getVersionForDisplay());
        assertEquals(512, shown[1].getFirmwareVersion());
        assertEquals("2026-01-02", shown[0].release);
        assertEquals("fixes", shown[0].comment);
        assertArrayEquals(new String[]{"a", "b"}, shown[0].getUpdates().toArray());
        assertEquals("http://127.0.0.1/x", shown[0].download_url);
        assertNull(shown[0].download_url_gh);
        // The second entry has no download_url key at all; it decodes to null, just like the
        // explicit null in the first entry.
        assertNull(shown[1].download_url);
        assertEquals("http://127.0.0.1/y", shown[1].download_url_gh);
        // The dialog opened without the key decodes the text "null".
        assertNull(toolkit.decode("null"));
    }
}
