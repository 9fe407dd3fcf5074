/*
 * Tests the Mifare profile list and profile editor of a connected card reader through
 * ConnectedApp's helpers, which open settings, tap an item by its title, read an item's value,
 * pick in a list dialog and press dialog buttons. Before each test the reader's property bytes are
 * set and ConnectedApp is handed the reader's advertise, so the session's settings are built from
 * those bytes. The first test goes from settings to the profile list and into profile 2's editor,
 * switches it to DESFire, edits its fields and applies from the main screen. It then decodes the
 * sector record and key the reader received. The second test opens the editor directly in issuer
 * mode and types through its hex keyboard by reflection.
 */
package org.prirarel.mifare;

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
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.device_settings_view.ActivityPropertiesDevice;
import org.dorbezo.acmc.device_settings_view.ConnectedApp;
import org.dorbezo.acmc.standin.CardReaderStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.mailrequest.CardSettings.MifareProfile;
import app.mailrequest.CardSettings.SecurityType;
import app.mailrequest.DeviceSession;
import app.reader.DeviceConfig;
import util.AccessProfileHelper;
import app.util.bytes.ByteStrings2;

/** Issue 7: the Mifare profile list and the profile editor of a Mifare reader (ECX, Inner Range Mifare). */
@RunWith(RobolectricTestRunner.class)
public class MifareProfilesTest {
    /**
     * After Apply, the tests read the written sector records from the reader's properties and the
     * written keys from its sectorKeys.
     */
    private CardReaderStandIn reader;
    private ConnectedApp app;

    @Before
    public void connect() {
        reader = new CardReaderStandIn("ECX-4F2A1C", "C4:7F:51:4F:2A:1C", 627);
        reader.properties.put(CardReaderStandIn.INDICATION, new byte[]{1, 1, 0, 8});
        // it reads ASK, FSK, Mifare, Bluetooth
        reader.properties.put(CardReaderStandIn.CARD_TECH, new byte[]{0x0F});
        // card-reader state: DESFire cards, 3 profiles, PIN length 4, key version 1, key type 1
        reader.properties.put(CardReaderStandIn.CARD_STATE, new byte[]{0x20, 3, 4, 1, 1});
        // profile 1 Classic, profile 2 unused with two keys, the rest unused
        reader.properties.put(CardReaderStandIn.SECTORS, new byte[]{0, 0x01, 1, 31, 0, 5, 0, 0, 0, 0});
        // Each profile's record is stored under SECTORS plus its zero-based index; the first test
        // decodes index 1 after Apply and expects index 0 to stay byte for byte as set here.
        reader.properties.put(CardReaderStandIn.SECTORS + 1, new byte[]{1, 0x04, 1, 31, 0, 5, 0, 0, 0, 0});
        reader.properties.put(CardReaderStandIn.SECTORS + 2, new byte[]{2, 0, 1, 31, 0, 5, 0, 0, 0, 0});
        // Every property is set before this line, because the screens the tests open are built
        // from what the reader reports.
        app = new ConnectedApp(reader::advertise);
    }

    @After
    public void close() {
        app.close();
    }

    /**
     * Formats a string resource with arguments; for example, title_mifare_profiles_used_android
     * with 1 gives the text expected for a single used profile.
     */
    private String s(int id, Object... args) {
        return app.main.getString(id, args);
    }

    /**
     * Joins the titles of one group with " | " and no leading separator, so ids A and B give "A |
     * B", the form in which groups() results are compared.
     */
    private String join(int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(out.length() == 0 ? "" : " | ").append(s(id));
        }
        return out.toString();
    }

    @Test
    public void theProfileListOpensTheEditorAndItsChangesReachTheReaderOnApply() {
        ActivityPropertiesDevice settings = app.openSettings();
        // Only profile 1 is set to Classic in the sector records, so the settings item reports one
        // used profile.
        assertEquals(s(R.string.title_mifare_profiles_used_android, 1), value(settings, s(R.string.title_mifare_profile)));
        tap(settings, s(R.string.title_mifare_profile));
        // Robolectric does not start activities itself, so the intent the settings screen started
        // is fetched and the list activity is built from it.
        ActivityMifareProfiles list = Robolectric.buildActivity(ActivityMifareProfiles.class, app.nextStarted(ActivityMifareProfiles.class)).setup().get();
        // One group: the header and one item for each of the three profiles given in CARD_STATE.
        assertEquals(Collections.singletonList(join(R.string.title_mifare_profile, R.string.title_mifare_profile_1, R.string.title_mifare_profile_2, R.string.title_mifare_profile_3)), groups(list));
        assertEquals(s(R.string.title_mifare_security_classic), value(list, s(R.string.title_mifare_profile_1)));
        // Profile 2's record has no security type, so it reads as none.
        assertEquals(s(R.string.title_mifare_security_none), value(list, s(R.string.title_mifare_profile_2)));

        tap(list, s(R.string.title_mifare_profile_2));
        Intent intent = app.nextStarted(ActivityPropertiesMifare.class);
        // The list passes the profile as the "Profile" extra and leaves issuer mode off, so the
        // editor shows read items.
        assertEquals(MifareProfile.PROFILE_2, intent.getSerializableExtra("Profile"));
        assertFalse(intent.getBooleanExtra("Issuer", false));
        ActivityPropertiesMifare editor = Robolectric.buildActivity(ActivityPropertiesMifare.class, intent).setup().get();
        assertEquals(Collections.singletonList(join(R.string.title_mifare_profile_2, R.string.title_mifare_security, R.string.title_mifare_key,
                R.string.title_mifare_read_sectors, R.string.title_mifare_read_type, R.string.title_mifare_read_addresses, R.string.title_mifare_card_code_byte_order)), groups(editor));

        // DESFire brings its own item set
        tap(editor, s(R.string.title_mifare_security));
        // Choosing DESFire rebuilds the editor's item list; the assertion below shows which items
        // are added and which are dropped.
        choose(s(R.string.title_mifare_security_DESFire));
        assertEquals(Collections.singletonList(join(R.string.title_mifare_profile_2, R.string.title_mifare_security, R.string.title_mifare_DESFire_application_name,
                R.string.title_mifare_key, R.string.title_mifare_DESFire_auth_key_number, R.string.title_mifare_DESFire_file_id, R.string.title_mifare_read_type,
                R.string.title_mifare_read_addresses, R.string.title_mifare_card_code_byte_order, R.string.title_mifare_DESFire_communication_mode)), groups(editor));
        assertEquals(s(R.string.title_mifare_security_DESFire), value(editor, s(R.string.title_mifare_security)));

        // the DESFire AID: 3 bytes, 6 hex digits exactly
        String aid = s(R.string.title_mifare_DESFire_application_name);
        // The application name starts as six zero digits before any edit.
        assertEquals("000000", value(editor, aid));
        tap(editor, aid);
        EditText field = dialog().findViewById(R.id.editor1);
        assertEquals("000000", field.getText().toString());
        // Five hex digits leave the positive button disabled; only the full six enable it.
        field.setText("F1F2F");
        assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        field.setText("F1F2F3");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("F1F2F3", value(editor, aid));

        // a DESFire key is 16 bytes: it goes to the reader in two parts
        tap(editor, s(R.string.title_mifare_key));
        ((EditText) dialog().findViewById(R.id.editor1)).setText("00112233445566778899AABBCCDDEEFF");
        // The key is accepted at 32 hex digits, which makes the 16 bytes checked at the end.
        press(DialogInterface.BUTTON_POSITIVE);

        // the address range: reversed or 10 and more apart is refused, a short one is kept
        String addresses = s(R.string.title_mifare_read_addresses);
        // From 30 to 20 is reversed and from 20 to 30 is ten apart, so both are refused and the
        // range stays at 0 to 5 as read from the reader; from 12 to 21 is nine apart and is kept.
        setRange(editor, 30, 20);
        setRange(editor, 20, 30);
        assertEquals(s(R.string.title_mifare_read_addresses_values, 0, 5), value(editor, addresses));
        setRange(editor, 12, 21);
        assertEquals(s(R.string.title_mifare_read_addresses_values, 12, 21), value(editor, addresses));

        // back to the settings and the main screen: Apply writes profile 2 to the reader
        editor.finish();
        list.finish();
        app.back(settings);
        app.tapMenu(s(R.string.top_title_apply));
        // Two seconds of looper time let the writes to the reader finish.
        idleFor(Duration.ofSeconds(2));
        // No pending changes are left once everything has been written.
        assertFalse(DeviceSession.SessionHolder.INSTANCE.connection.hasPendingChanges());
        DeviceConfig.Sector written = new DeviceConfig.Sector(reader.properties.get(CardReaderStandIn.SECTORS + 1));
        assertEquals(SecurityType.DESFire_128_BIT, written.getSectorType());
        // The written record for profile 2 counts two keys.
        assertEquals(2, written.getKeyCount());
        // In block 1 of the written record, bytes 4 and 5 hold the address range 12 and 21, and
        // bytes 6 to 8 hold the application name F1F2F3.
        assertArrayEquals(new byte[]{12, 21}, Arrays.copyOfRange(written.blocks[1], 4, 6));
        assertArrayEquals(new byte[]{(byte) 0xF1, (byte) 0xF2, (byte) 0xF3}, Arrays.copyOfRange(written.blocks[1], 6, 9));
        // Profile 1's record is still byte for byte what connect() set.
        assertArrayEquals(new byte[]{0, 0x01, 1, 31, 0, 5, 0, 0, 0, 0}, reader.properties.get(CardReaderStandIn.SECTORS));
        // The key for profile 2 is in the reader's sectorKeys at index 1, the same index as its
        // record, and fills the first 16 bytes.
        assertEquals("00112233445566778899AABBCCDDEEFF", ByteStrings2.toText(reader.sectorKeys[1], 0, 16).toUpperCase());
    }

    /**
     * Opens the address range dialog, sets both pickers and presses the positive button; callers
     * read the item's value to see whether the editor kept the range.
     */
    private static void setRange(ActivityPropertiesMifare editor, int from, int to) {
        tap(editor, editor.getString(R.string.title_mifare_read_addresses));
        ((NumberPicker) dialog().findViewById(R.id.picker1)).setValue(from);
        ((NumberPicker) dialog().findViewById(R.id.picker2)).setValue(to);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses keys of the editor's on-screen hex keyboard, each found by its code in the layout. */
    private static void type(KeyboardView keyboard, int... codes) {
        try {
            // getOnKeyboardActionListener is protected in KeyboardView, so it is reached by
            // reflection to send key presses the way a touch would.
            Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
            listener.setAccessible(true);
            for (int code : codes) {
                // A key is matched by its first code; if no key has it, get() throws and the test
                // fails.
                Keyboard.Key key = keyboard.getKeyboard().getKeys().stream().filter(k -> k.codes[0] == code).findFirst().get();
                ((KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard)).onKey(key.codes[0], key.codes);
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an assertion error, so the test fails without declaring
            // checked exceptions.
            throw new AssertionError(e);
        }
    }

    @Test
    public void issuerModeWritesAndTheKeyEditorTakesOnlyAWholeNewKey() {
        // The editor is built straight from an intent with issuer mode on for profile 1, without
        // going through the profile list.
        Intent intent = new Intent(app.main, ActivityPropertiesMifare.class).putExtra("Issuer", true).putExtra("Profile", MifareProfile.PROFILE_1);
        ActivityPropertiesMifare editor = Robolectric.buildActivity(ActivityPropertiesMifare.class, intent).setup().get();
        // Issuer mode shows the write sectors and write addresses items in place of the read ones.
        assertEquals(Collections.singletonList(join(R.string.title_mifare_profile_1, R.string.title_mifare_security, R.string.title_mifare_key,
                R.string.title_mifare_write_sectors, R.string.title_mifare_read_type, R.string.title_mifare_write_addresses, R.string.title_mifare_card_code_byte_order)), groups(editor));

        // a Classic key is 12 hex digits: Apply stays off until all are there
        String key = s(R.string.title_mifare_key);
        tap(editor, key);
        assertEquals(key, dialogTitle());
        EditText field = dialog().findViewById(R.id.editor1);
        // The key field starts empty, not filled with a stored key.
        assertEquals("", field.getText().toString());
        KeyboardView keyboard = dialog().findViewById(R.id.keyboard);
        // Eleven digits leave the button off, the twelfth turns it on, and deleting one turns it
        // off again.
        type(keyboard, 'A', '0', 'A', '1', 'A', '2', 'A', '3', 'A', '4', 'A');
        assertEquals("A0A1A2A3A4A", field.getText().toString());
        assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        type(keyboard, '5');
        assertTrue(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        type(keyboard, Keyboard.KEYCODE_DELETE);
        assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        type(keyboard, '5');
        assertEquals("A0A1A2A3A4A5", field.getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // Pressing positive stores the six key bytes in sector 0's keys[1] of the session config
        // before anything reaches the reader.
        DeviceConfig.Sector sector = AccessProfileHelper.getConfig(DeviceSession.SessionHolder.INSTANCE.connection).sectors[0];
        assertArrayEquals(new byte[]{(byte) 0xA0, (byte) 0xA1, (byte) 0xA2, (byte) 0xA3, (byte) 0xA4, (byte) 0xA5}, sector.keys[1]);
        // the main screen offers Apply once back from the settings; the key goes out in parts
        app.back(app.openSettings());
        app.tapMenu(s(R.string.top_title_apply));
        idleFor(Duration.ofSeconds(2));
        // After Apply, the reader's key slot 0 for profile 1 holds the same six bytes as the
        // config.
        assertArrayEquals(sector.keys[1], reader.sectorKeys[0]);

        // the stored key comes back masked but for its last 4 digits; the masked text is no key
        tap(editor, key);
        field = dialog().findViewById(R.id.editor1);
        char mask = s(R.string.encoding_sign).charAt(0);
        // Eight mask characters and the last four digits "A4A5" give twelve characters, the length
        // of a Classic key.
        assertEquals(new String(new char[]{mask, mask, mask, mask, mask, mask, mask, mask}) + "A4A5", field.getText().toString());
        // Submitting the masked text again leaves the button off, because it is not a new key.
        field.setText(field.getText().toString());
        assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // A full new twelve-digit key turns the button on again.
        field.setText("B0B1B2B3B4B5");
        assertTrue(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }
}
