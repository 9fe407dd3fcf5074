/*
 * Drives the device settings screen of a connected reader through ConnectedApp: it checks the
 * groups and rows shown, edits rows through each kind of dialog, and checks that nothing reaches
 * the reader until Apply is tapped on the main menu. The reader objects hold their properties in a
 * map keyed by property number, so a test seeds values before connecting and reads the written
 * bytes afterwards. Other tests cover a cancelled edit, a session lost while the screen is open, a
 * row whose result goes back to MainActivity, and the OSDP group of another reader type.
 */
package org.dorbezo.acmc.device_settings_view;

import static org.dorbezo.acmc.device_settings_view.ConnectedApp.choose;
import static org.dorbezo.acmc.device_settings_view.ConnectedApp.dialog;
import static org.dorbezo.acmc.device_settings_view.ConnectedApp.dialogTitle;
import static org.dorbezo.acmc.device_settings_view.ConnectedApp.groups;
import static org.dorbezo.acmc.device_settings_view.ConnectedApp.idleFor;
import static org.dorbezo.acmc.device_settings_view.ConnectedApp.press;
import static org.dorbezo.acmc.device_settings_view.ConnectedApp.tap;
import static org.dorbezo.acmc.device_settings_view.ConnectedApp.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.time.Duration;
import java.util.Arrays;
import java.util.EnumSet;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.standin.CardReaderStandIn;
import org.dorbezo.acmc.standin.UpmReaderStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.mailrequest.CardSettings.IndicationType;
import app.mailrequest.Device;
import app.mailrequest.DeviceSession;
import app.reader.IndicatorState;

/** Issue 5: the device settings screen of a UPM reader, its row editors and Apply. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    private UpmReaderStandIn reader;
    private ConnectedApp app;

    @Before
    public void reader() {
        // A fresh reader per test; ConnectedApp is created inside each test so the reader's
        // properties can be changed first.
        reader = new UpmReaderStandIn("UPM-4F2A1C", "C4:7F:51:4F:2A:1C");
        // card reading time 80 ms (the durations the app offers are 20..400 ms)
        reader.properties.put(UpmReaderStandIn.INDICATION, new byte[]{1, 1, 0, 8});
    }

    @After
    public void close() {
        app.close();
    }

    /**
     * Formats a string resource through the main activity, so expected texts match the app's own
     * locale and formats.
     */
    private String s(int id, Object... args) {
        return app.main.getString(id, args);
    }

    @Test
    public void settingsFromTheMenuEditTheReaderAndApplyWritesIt() {
        app = new ConnectedApp(reader::advertise);
        ActivityPropertiesDevice screen = app.openSettings();
        // Four visible groups, each a title and three rows, in screen order.
        assertEquals(Arrays.asList(
                s(R.string.short_title_setting_device) + " | " + s(R.string.title_device_serial) + " | " + s(R.string.title_device_firmware) + " | " + s(R.string.title_engineer_code),
                s(R.string.short_title_setting_access) + " | " + s(R.string.title_reader_capability) + " | " + s(R.string.title_access_id_output_interface) + " | " + s(R.string.title_access_id_facility_code),
                s(R.string.short_title_setting_indication) + " | " + s(R.string.title_indication_idle) + " | " + s(R.string.title_indication_card_reading) + " | " + s(R.string.title_indication_card_reading_time),
                s(R.string.short_title_setting_mobile_id) + " | " + s(R.string.title_mobile_id_mode) + " | " + s(R.string.title_mobile_id_features) + " | " + s(R.string.title_mobile_id_distance)),
                groups(screen));
        assertEquals("C4:7F:51:4F:2A:1C", value(screen, s(R.string.title_device_serial)));
        // The engineer code row shows the access-denied text while no code has been entered.
        assertEquals(s(R.string.title_access_denied), value(screen, s(R.string.title_engineer_code)));

        // single choice: the card reading time
        tap(screen, s(R.string.title_indication_card_reading_time));
        // 200 ms is one of the offered durations, so it appears in the single-choice list.
        choose(s(R.string.text_time_milliseconds, 200));
        assertEquals(s(R.string.text_time_milliseconds, 200), value(screen, s(R.string.title_indication_card_reading_time)));
        // check boxes: no buzzer on card reading
        tap(screen, s(R.string.title_indication_card_reading));
        ((CheckBox) dialog().findViewById(R.id.buzzer)).setChecked(false);
        press(DialogInterface.BUTTON_POSITIVE);
        // With the buzzer box cleared, only the green and red indicators stay, joined by ", ".
        assertEquals(s(R.string.title_indication_green) + ", " + s(R.string.title_indication_red), value(screen, s(R.string.title_indication_card_reading)));
        // pickers: green always on while idle
        tap(screen, s(R.string.title_indication_idle));
        ((NumberPicker) dialog().findViewById(R.id.picker1)).setValue(1);
        press(DialogInterface.BUTTON_POSITIVE);
        String inverse = s(R.string.title_indication_external_inverse);
        // Setting the first picker to 1 selects the "always" text for green, while the other two
        // slots show the inverse text.
        assertEquals(s(R.string.text_indication_idle_values_android, s(R.string.title_indication_always), inverse, inverse), value(screen, s(R.string.title_indication_idle)));
        // text: the engineer code
        tap(screen, s(R.string.title_engineer_code));
        assertEquals(s(R.string.title_engineer_code), dialogTitle());
        ((EditText) dialog().findViewById(R.id.editor)).setText("123456");
        press(DialogInterface.BUTTON_POSITIVE);
        // A six-digit code is shown masked by the six-circle symbol, not as digits.
        assertEquals(s(R.string.symbol_6_circle), value(screen, s(R.string.title_engineer_code)));

        // nothing is sent before Apply
        Device device = DeviceSession.SessionHolder.INSTANCE.connection;
        assertTrue(device.hasPendingChanges());
        // The facility bytes still hold the reader's seeded value, showing the edits stayed in the
        // session only.
        assertArrayEquals(new byte[]{-1, -1, -1}, reader.properties.get(UpmReaderStandIn.FACILITY));
        // Returns the screen's result to MainActivity, which rebuilds its menu for pending
        // changes.
        app.back(screen);

        // the menu offers Apply while changes are pending; Apply writes them to the reader
        app.tapMenu(s(R.string.top_title_apply));
        // Apply writes asynchronously; two seconds of looper time lets the writes complete.
        idleFor(Duration.ofSeconds(2));
        assertFalse(device.hasPendingChanges());
        // The entered code "123456" is written as the three bytes 0x12, 0x34, 0x56.
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56}, reader.properties.get(UpmReaderStandIn.FACILITY));
        IndicatorState written = new IndicatorState(reader.properties.get(UpmReaderStandIn.INDICATION));
        // The written indication holds the chosen 200 ms and only green and red, matching the
        // edits above.
        assertEquals(200, written.getDuration());
        assertEquals(EnumSet.of(IndicationType.GREEN, IndicationType.RED), written.getIndicators());
        assertEquals(2, written.getLightCode(IndicationType.GREEN));
        assertEquals(4, written.getLightCode(IndicationType.RED));
    }

    @Test
    public void cancelKeepsTheValueAndATapAfterTheSessionEndedClosesTheScreenCancelled() {
        // a card reading time that the app does not offer is shown as it is
        reader.properties.put(UpmReaderStandIn.INDICATION, new byte[]{1, 1, 0, 10});
        app = new ConnectedApp(reader::advertise);
        ActivityPropertiesDevice screen = app.openSettings();
        // The seeded reading time is not an offered duration, yet the row shows it as 100 ms
        // instead of replacing it.
        assertEquals(s(R.string.text_time_milliseconds, 100), value(screen, s(R.string.title_indication_card_reading_time)));
        tap(screen, s(R.string.title_engineer_code));
        ((EditText) dialog().findViewById(R.id.editor)).setText("654321");
        // Negative cancels the dialog, so the typed code is discarded and the row keeps access
        // denied.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(s(R.string.title_access_denied), value(screen, s(R.string.title_engineer_code)));
        // A cancelled edit leaves the session with nothing to apply.
        assertFalse(DeviceSession.SessionHolder.INSTANCE.connection.hasPendingChanges());

        // the reader stops answering: the session ends, and the next tap asks for a key
        reader.goSilent();
        // Thirty seconds of looper time lets the session notice the silent reader and drop the
        // connection.
        idleFor(Duration.ofSeconds(30));
        assertNull(DeviceSession.SessionHolder.INSTANCE.connection);
        // With no session the row tap does not open an editor; it finishes the screen instead.
        tap(screen, s(R.string.title_indication_card_reading_time));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void theSerialRowReturnsTheCompanyProfileActionToTheMainScreen() {
        app = new ConnectedApp(reader::advertise);
        ActivityPropertiesDevice screen = app.openSettings();
        // Unlike other rows, the serial row finishes the screen with a result rather than opening
        // a dialog.
        tap(screen, s(R.string.title_device_serial));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // MainActivity reads this ACTION extra to choose what to do after the screen closes.
        assertEquals("CHANGE_COMPANY_PROFILE", result.getStringExtra("ACTION"));

        app.back(screen);
        // Handing the result back makes MainActivity open the company-profile picker.
        assertEquals(s(R.string.title_select_company_profile), dialogTitle());
    }

    @Test
    public void theOsdpGroupOfAnOsdpReaderTakesAReaderIdUpTo126() {
        // an ECX reader (Inner Range Mifare, hardware 627) with OSDP output
        CardReaderStandIn osdp = new CardReaderStandIn("ECX-4F2A1D", "C4:7F:51:4F:2A:1D", 627);
        osdp.properties.put(CardReaderStandIn.INDICATION, new byte[]{1, 1, 0, 8});
        osdp.properties.put(CardReaderStandIn.CAPABILITIES, new byte[]{0x0F, 0x53, 0x7A, 0x01, 0x04, 0});
        osdp.properties.put(CardReaderStandIn.PROTOCOL, new byte[]{14});
        // Property 25 holds the reader ID, shown as "3" below and later rewritten to 42; 26 to 28
        // are seeded so the OSDP group has its other values.
        osdp.properties.put(25, new byte[]{3});
        osdp.properties.put(26, new byte[]{0});
        osdp.properties.put(27, new byte[8]);
        osdp.properties.put(28, new byte[8]);
        app = new ConnectedApp(osdp::advertise);
        ActivityPropertiesDevice screen = app.openSettings();
        java.util.List<String> groups = groups(screen);
        // The OSDP group is the last visible one and starts with the reader ID and baud rate rows.
        assertTrue(groups.toString(), groups.get(groups.size() - 1).startsWith(s(R.string.osdp_settings) + " | " + s(R.string.reader_id) + " | " + s(R.string.baudrate)));
        assertEquals("3", value(screen, s(R.string.reader_id)));

        tap(screen, s(R.string.reader_id));
        EditText input = dialog().findViewById(R.id.reader_id_input);
        input.setText("127");
        // 127 is out of range, so OK stays disabled while it is typed.
        assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        input.setText("");
        // An empty field also keeps OK disabled.
        assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        input.setText("42");
        press(DialogInterface.BUTTON_POSITIVE);
        // An accepted ID shows at once, before any write to the reader.
        assertEquals("42", value(screen, s(R.string.reader_id)));

        app.back(screen);
        app.tapMenu(s(R.string.top_title_apply));
        idleFor(Duration.ofSeconds(2));
        // After Apply the reader's property 25 holds the single byte 42.
        assertArrayEquals(new byte[]{42}, osdp.properties.get(25));
    }
}
