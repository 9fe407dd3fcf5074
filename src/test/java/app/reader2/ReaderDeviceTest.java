/*
 * Runs the app end to end against an MptReaderStandIn. A company profile file is stored among the
 * app's files, and the reader advertises with firmware 2.03. ConnectedApp then scans, connects and
 * opens the main screen. The test reads the settings screen, taps the serial row to pick the
 * profile, and checks what the reader received. It also checks that the process-wide DeviceSession
 * holder ends in READY.
 */
package app.reader2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.device_settings_view.ConnectedApp;
import org.dorbezo.acmc.main_screen.view.MainActivity;
import org.dorbezo.acmc.standin.MptReaderStandIn;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.mailrequest.DeviceContext;
import app.mailrequest.DeviceSession;

/** An MPT reader connected from the main screen to its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReaderDeviceTest {
    private static final String NAME = "MPT-7E0F11";
    private static final String ADDRESS = "C4:7F:51:7E:0F:11";

    private final Application app = RuntimeEnvironment.getApplication();
    private ConnectedApp connected;

    /**
     * Closes the app that ConnectedApp started, even when an assertion failed partway through the
     * test.
     */
    @After
    public void stopApp() {
        connected.close();
    }

    @Test
    public void itsSettingsAreReadAndACompanyProfileIsWrittenToIt() throws IOException {
        // The filler value i * 7, cut to a byte, gives the body a known pattern, so the final
        // comparison catches shifted or dropped bytes. The first three bytes are overwritten
        // afterwards as the file's head.
        byte[] profile = new byte[200];
        for (int i = 0; i < profile.length; i++) {
            profile[i] = (byte) (i * 7);
        }
        // The head's first byte equals the type given to the reader's constructor. Byte 1 (0x2A,
        // which is 42) is what the reader later reports as profileNumber.
        profile[0] = (byte) 0x9C;
        profile[1] = 0x2A;
        profile[2] = 0;
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "company.bin"))) {
            out.write(profile);
        }
        MptReaderStandIn reader = new MptReaderStandIn(NAME, ADDRESS, 0x9C);
        // The last two arguments come back on the settings screen as the text 2.03.
        reader.setFirmware(0x9C, 2, 3);
        connected = new ConnectedApp(reader::advertise);
        MainActivity activity = connected.main;
        assertEquals(View.VISIBLE, activity.findViewById(R.id.device_menu).getVisibility());
        assertTrue(DeviceSession.SessionHolder.INSTANCE.connection instanceof ReaderDevice.ReaderDevice23);
        assertEquals(NAME, ((TextView) activity.findViewById(R.id.status_text)).getText().toString());

        // the settings screen shows what the reader reported: its address and firmware version
        Activity screen = connected.openSettings();
        String serial = activity.getString(R.string.title_device_serial);
        String firmware = activity.getString(R.string.title_device_firmware);
        // The list holds one group: its title, then its row titles in order, joined with " | ".
        assertEquals(Arrays.asList(activity.getString(R.string.short_title_setting_device) + " | " + serial + " | " + firmware), ConnectedApp.groups(screen));
        assertEquals(ADDRESS, ConnectedApp.value(screen, serial));
        assertEquals("2.03", ConnectedApp.value(screen, firmware));

        // the serial row asks for a company profile; the picked file is written to the reader
        ConnectedApp.tap(screen, serial);
        assertTrue(screen.isFinishing());
        connected.back(screen);
        assertEquals(activity.getString(R.string.title_select_company_profile), ConnectedApp.dialogTitle());
        ConnectedApp.choose("company.bin");

        assertEquals(42, reader.profileNumber);
        // Only bytes 3 to 199 reach the reader's profile, so the three-byte head is not written as
        // profile data.
        assertArrayEquals(Arrays.copyOfRange(profile, 3, profile.length), reader.profile);
        assertEquals(DeviceContext.DemandState.READY, DeviceSession.SessionHolder.INSTANCE.state);
    }

}
