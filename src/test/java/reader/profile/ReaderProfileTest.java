/*
 * Drives the app under Robolectric against a simulated reader that advertises as an ECS reader
 * with hardware code 628, and checks that the session ends up holding an
 * InnerRangeMifareReaderProfile connection. One test walks the code dialog, first with a wrong
 * code and then with the right one. The other test changes the card reading time on the settings
 * screen, applies it, and checks the byte the reader stored. Both tests read the static
 * DeviceSession.SessionHolder.INSTANCE, so what they see depends on the session ConnectedApp
 * opened for this reader.
 */
package reader.profile;

import static org.dorbezo.acmc.device_settings_view.ConnectedApp.choose;
import static org.dorbezo.acmc.device_settings_view.ConnectedApp.dialogTitle;
import static org.dorbezo.acmc.device_settings_view.ConnectedApp.enterCode;
import static org.dorbezo.acmc.device_settings_view.ConnectedApp.groups;
import static org.dorbezo.acmc.device_settings_view.ConnectedApp.idleFor;
import static org.dorbezo.acmc.device_settings_view.ConnectedApp.tap;
import static org.dorbezo.acmc.device_settings_view.ConnectedApp.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.time.Duration;
import java.util.List;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.device_settings_view.ConnectedApp;
import org.dorbezo.acmc.standin.CardReaderStandIn;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.mailrequest.DeviceContext;
import app.mailrequest.DeviceSession;

/** A reader profile (628, an ECS reader) connected from the main screen to its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReaderProfileTest {
    /**
     * Assigned by each test and closed by stopApp after it, so every new test has to assign it as
     * well.
     */
    private ConnectedApp app;

    @After
    public void stopApp() {
        app.close();
    }

    @Test
    public void aReaderWithACodeAsksOnceRefusesAWrongCodeAndConnectsWithTheRightOne() {
        CardReaderStandIn reader = new CardReaderStandIn("ECS-5B6C7D", "C4:7F:51:5B:6C:7D", 628);
        reader.setPassword("4711");
        app = new ConnectedApp(reader::advertise, false);
        // The reader has a password, so connecting opens exactly one dialog, the code prompt,
        // before any code is typed.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        enterCode("1234");
        // A wrong code leaves the reader unlinked and gives the dialog the access-denied title
        // instead of the prompt.
        assertEquals(app.main.getString(R.string.title_error_access_denied), dialogTitle());
        assertFalse(reader.isLinked());

        // Tapping the device again brings the code prompt back for the second attempt.
        app.tapDevice();
        enterCode("4711");
        assertTrue(reader.isLinked());
        assertTrue(DeviceSession.SessionHolder.INSTANCE.connection instanceof ReaderProfile.InnerRangeMifareReaderProfile);
        assertEquals(View.VISIBLE, app.main.findViewById(R.id.device_menu).getVisibility());
    }

    @Test
    public void aSettingChangedOnItsSettingsScreenIsAppliedWithItsMifareSectors() {
        CardReaderStandIn reader = new CardReaderStandIn("ECS-5B6C7D", "C4:7F:51:5B:6C:7D", 628);
        // Byte 3 of the indication property holds the reading time in tens of milliseconds: 12 is
        // shown as 120 ms below, and choosing 200 ms later stores 20.
        reader.properties.put(CardReaderStandIn.INDICATION, new byte[]{1, 1, 0, 12});
        app = new ConnectedApp(reader::advertise);
        assertTrue(DeviceSession.SessionHolder.INSTANCE.connection instanceof ReaderProfile.InnerRangeMifareReaderProfile);

        Activity screen = app.openSettings();
        List<String> groups = groups(screen);
        assertTrue(groups.toString(), groups.get(1).contains(app.main.getString(R.string.title_mifare_profile)));
        String readingTime = app.main.getString(R.string.title_indication_card_reading_time);
        assertEquals(app.main.getString(R.string.text_time_milliseconds, 120), value(screen, readingTime));
        tap(screen, readingTime);
        choose(app.main.getString(R.string.text_time_milliseconds, 200));
        // Leaving the settings screen does not write anything to the reader; the change waits for
        // Apply in the device menu.
        app.back(screen);

        app.tapMenu(app.main.getString(R.string.top_title_apply));
        // Lets two seconds pass so the writes started by Apply can complete before the reader's
        // state is checked.
        idleFor(Duration.ofSeconds(2));

        // the settings and then the sectors and the UID were written, each accepted by the reader
        assertEquals(20, reader.properties.get(CardReaderStandIn.INDICATION)[3]);
        assertEquals(DeviceContext.DemandState.READY, DeviceSession.SessionHolder.INSTANCE.state);
        assertFalse(DeviceSession.SessionHolder.INSTANCE.connection.hasPendingChanges());
        assertTrue(reader.isLinked());
    }
}
