/*
 * Tests the EEPROM controllers' settings screen through the whole app. Each test builds an
 * EepromControllerStandIn, lets ConnectedApp scan and connect, and opens the settings screen. It
 * then reads row values, edits rows through their dialogs, and applies the edits from the device
 * menu. Edits stay pending on the session's connection until Apply writes them to the controller's
 * settings bytes. The DeviceSession holder and the BLE scan manager are process-wide singletons,
 * so tearDown resets them after every test.
 */
package app.settings2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.mailrequest.DeviceSession;
import bluetooth.BleScanManager;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.device_settings_view.ActivityPropertiesDevice;
import org.dorbezo.acmc.device_settings_view.ConnectedApp;
import org.dorbezo.acmc.main_screen.view.MainActivity;
import org.dorbezo.acmc.standin.EepromControllerStandIn;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen of the EEPROM controllers, opened from the device menu, edited and applied. */
@RunWith(RobolectricTestRunner.class)
public class ControllerSettingsTest {
    /** The app, started and connected to the controller stand-in. */
    private ConnectedApp app;

    /**
     * Closes the app only if the test got as far as connecting. It then clears the session's
     * listeners and releases the scan manager; both singletons outlive the test and would
     * otherwise reach into the next one.
     */
    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
        DeviceSession.SessionHolder.INSTANCE.listeners.clear();
        BleScanManager.Holder.INSTANCE.release();
    }

    /** Starts the app with the controller advertising, scans and connects to it. */
    private MainActivity connect(EepromControllerStandIn controller) {
        // The controller starts advertising only when ConnectedApp asks, with the Robolectric
        // Application as its context, so the scan that follows finds it.
        app = new ConnectedApp(() -> controller.advertise(RuntimeEnvironment.getApplication()));
        return app.main;
    }

    @Test
    public void the570ListsItsEepromSettingsAndItsEditsAreAppliedToTheEeprom() throws Exception {
        // Across these tests the advertised name decides which rows are listed: 5700c, 5100n,
        // 5100p, 5500p and 5600p each show a different set.
        EepromControllerStandIn controller = new EepromControllerStandIn("5700c-00A1B2", "00:11:22:33:44:56", "123456", "654321");
        MainActivity activity = connect(controller);
        ActivityPropertiesDevice screen = app.openSettings();

        // Each expected string is one group: its title, then its row titles in order, joined with
        // " | ".
        assertEquals(java.util.Arrays.asList(
                "Device | Device name | Serial number | Firmware version | Bluetooth firmware version | Engineer code | Out time | Inverse relay 1",
                "Access | Button to exit | Relays time | Working hours | Training mode date | Training mode type"),
                ConnectedApp.groups(screen));
        // each value read from its byte of the stand-in's settings data
        assertEquals("Alarm for 30 seconds", ConnectedApp.value(screen, "Out time"));
        assertEquals("Yes", ConnectedApp.value(screen, "Inverse relay 1"));
        assertEquals("24 hours", ConnectedApp.value(screen, "Button to exit"));
        assertEquals("Relays: 5 seconds", ConnectedApp.value(screen, "Relays time"));
        assertEquals("Does not control working hours", ConnectedApp.value(screen, "Working hours"));
        assertEquals("Day", ConnectedApp.value(screen, "Training mode type"));

        // a picker row and a choice row
        ConnectedApp.tap(screen, "Relays time");
        AlertDialog dialog = ConnectedApp.dialog();
        // The dialog holds a single NumberPicker. Setting it to 12 and confirming turns the row's
        // 5 seconds into 12.
        ConnectedApp.find(dialog.getWindow().getDecorView(), NumberPicker.class).get(0).setValue(12);
        ConnectedApp.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Relays: 12 seconds", ConnectedApp.value(screen, "Relays time"));
        // A choice row has no confirm step: picking "No" updates the value at once.
        ConnectedApp.tap(screen, "Inverse relay 1");
        ConnectedApp.choose("No");
        assertEquals("No", ConnectedApp.value(screen, "Inverse relay 1"));
        // Byte 2 still holds 5 here. An edit changes only the screen and the connection's pending
        // copy until Apply runs.
        assertEquals(5, controller.setting(2));

        app.back(screen);
        // Apply is reached from the main screen's device menu after going back from settings.
        app.tapMenu(activity.getString(R.string.top_title_apply));

        assertEquals(12, controller.setting(2));
        // Byte 2 now holds the relay time and byte 18 the relay 1 inversion, as these two checks
        // show after the edits above.
        assertEquals(0, controller.setting(18));
        // one write of the changed run of the settings data (bytes 2 to 18), at its EEPROM address
        java.util.List<byte[]> writes = new java.util.ArrayList<>();
        // A request whose byte 0 is 15 is counted as a write. Only its first five bytes are kept
        // for comparison.
        for (byte[] request : controller.requests) {
            if (request[0] == 15) {
                writes.add(java.util.Arrays.copyOf(request, 5));
            }
        }
        assertEquals(1, writes.size());
        // The write starts at DATA_OFFSET + 2, and its last header byte is 17, the count of bytes
        // 2 to 18 inclusive (18 - 2 + 1). So two edits sixteen bytes apart go out as one
        // contiguous write.
        assertArrayEquals(new byte[]{15, EepromControllerStandIn.DATA_OFFSET + 2, 0, 0, 17}, writes.get(0));
    }

    @Test
    public void aDeviceNameAppliedToTheControllerIsReadBackAfterReconnecting() throws Exception {
        EepromControllerStandIn controller = new EepromControllerStandIn("5700c-00A1B2", "00:11:22:33:44:5B", "123456", "654321");
        MainActivity activity = connect(controller);
        ActivityPropertiesDevice screen = app.openSettings();
        ConnectedApp.tap(screen, "Device name");
        // Typing into the dialog's only EditText and confirming stores the name as a pending
        // change on the connection.
        ConnectedApp.find(ConnectedApp.dialog().getWindow().getDecorView(), EditText.class).get(0).setText("Front door");
        ConnectedApp.press(AlertDialog.BUTTON_POSITIVE);
        app.back(screen);
        assertTrue(DeviceSession.SessionHolder.INSTANCE.connection.hasPendingChanges());

        app.tapMenu(activity.getString(R.string.top_title_apply));
        // A successful Apply leaves nothing pending.
        assertFalse(DeviceSession.SessionHolder.INSTANCE.connection.hasPendingChanges());
        // back on the menu disconnects; the name shown after connecting again is the controller's
        activity.onBackPressed();
        // The one second of main-looper time runs delayed work before the device list is clicked.
        // The name shown after reconnecting is the one read from the controller.
        ConnectedApp.idleFor(java.time.Duration.ofSeconds(1));
        ConnectedApp.layout(activity.findViewById(R.id.device_list)).getChildAt(0).performClick();
        ConnectedApp.idle();
        assertEquals("Front door", ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void theBluetoothFirmwareRowShowsTheModuleVersionAndTakesAModuleFileToIt() throws Exception {
        EepromControllerStandIn controller = new EepromControllerStandIn("5700c-00A1B2", "00:11:22:33:44:5C", "123456", "654321");
        MainActivity activity = connect(controller);
        // a Bluetooth module file (type byte 0x9B, version 1.04) among the app's files
        byte[] module = new byte[200];
        module[0] = (byte) 0x9B;
        module[1] = 1;
        module[2] = 4;
        java.nio.file.Files.write(new java.io.File(activity.getFilesDir(), "module.bin").toPath(), module);
        ActivityPropertiesDevice screen = app.openSettings();
        // The row shows the version the controller reports, 1.03, not the 1.04 of the module file
        // waiting in the app's files.
        assertEquals("1.03", ConnectedApp.value(screen, "Bluetooth firmware version"));

        // Tapping the row finishes the settings screen. The file list opens on the main screen
        // after going back, and the chosen file reaches controller.module byte for byte.
        ConnectedApp.tap(screen, "Bluetooth firmware version");
        app.back(screen);
        ConnectedApp.choose("module.bin");
        assertArrayEquals(module, controller.module);
    }

    @Test
    public void the510InNetworkModeShowsItsDeviceRowsAndAsksForALicenceWhichTheControllerRefuses() throws Exception {
        EepromControllerStandIn controller = new EepromControllerStandIn("5100n-00A1B2", "00:11:22:33:44:57", "123456", "654321");
        MainActivity activity = connect(controller);
        // a licence file (type byte 0x9A) among the app's files
        byte[] licence = new byte[40];
        licence[0] = (byte) 0x9A;
        java.nio.file.Files.write(new java.io.File(activity.getFilesDir(), "licence.bin").toPath(), licence);
        ActivityPropertiesDevice screen = app.openSettings();

        // network mode ('n'): the device group only
        assertEquals(java.util.Collections.singletonList(
                "Device | Device name | Serial number | Firmware version | Bluetooth firmware version | Operation mode | Engineer code"),
                ConnectedApp.groups(screen));
        assertEquals("Network", ConnectedApp.value(screen, "Operation mode"));

        ConnectedApp.tap(screen, "Operation mode");
        // Tapping Operation mode asks whether to switch to autonomous mode.
        assertEquals(activity.getString(R.string.title_device_operation_mode_change_to_autonomous),
                ((TextView) ConnectedApp.dialog().findViewById(android.R.id.message)).getText().toString());
        ConnectedApp.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        // Confirming finishes the screen with an ACTION result extra. Once back on the main
        // screen, the app offers a licence upgrade.
        assertEquals("CHANGE_OPERATION_MODE_ACTION", shadowOf(screen).getResultIntent().getStringExtra("ACTION"));

        app.back(screen);
        assertEquals(activity.getString(R.string.title_device_license_upgrade), ConnectedApp.dialogTitle());

        // the chosen licence goes to the controller, which refuses it and keeps its state
        ConnectedApp.choose("licence.bin");
        // The controller's firmware field stays null, so the licence left nothing stored, and the
        // app shows the access-denied dialog.
        assertNull(controller.firmware);
        assertEquals(activity.getString(R.string.title_error_access_denied), ConnectedApp.dialogTitle());
    }

    @Test
    public void the550KeepsItsProximityTypesAndMobileIdSettingsInItsEeprom() throws Exception {
        EepromControllerStandIn controller = new EepromControllerStandIn("5500p-00A1B2", "00:11:22:33:44:58", "123456", "654321");
        MainActivity activity = connect(controller);
        ActivityPropertiesDevice screen = app.openSettings();
        assertEquals("ASK proximity", ConnectedApp.value(screen, "Proximity type"));
        assertEquals("Door", ConnectedApp.value(screen, "Mobile ID mode"));

        // Proximity type and Mobile ID features are multi-choice lists that need the positive
        // button. Mobile ID mode is a single choice that closes on its own. Choosing FSK adds it
        // to the ASK already set, which gives "ASK proximity, FSK proximity".
        ConnectedApp.tap(screen, "Proximity type");
        ConnectedApp.choose("FSK proximity");
        ConnectedApp.press(AlertDialog.BUTTON_POSITIVE);
        ConnectedApp.tap(screen, "Mobile ID mode");
        ConnectedApp.choose("Gate");
        ConnectedApp.tap(screen, "Mobile ID features");
        ConnectedApp.choose("Explicit access");
        ConnectedApp.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("ASK proximity, FSK proximity", ConnectedApp.value(screen, "Proximity type"));
        assertEquals("Explicit access", ConnectedApp.value(screen, "Mobile ID features"));

        app.back(screen);
        app.tapMenu(activity.getString(R.string.top_title_apply));
        // The three edits land in consecutive settings bytes 27 to 29, and only once Apply has
        // run.
        assertEquals(3, controller.setting(27));
        assertEquals(2, controller.setting(28));
        assertEquals(1, controller.setting(29));
    }

    @Test
    public void the560ListsItsMobileIdRowsFromItsEeprom() throws Exception {
        connect(new EepromControllerStandIn("5600p-00A1B2", "00:11:22:33:44:59", "123456", "654321"));
        ActivityPropertiesDevice screen = app.openSettings();
        // get(3) is the fourth group, so the 5600p lists three groups before its Mobile ID rows.
        assertEquals("Mobile ID | Mobile ID mode | Mobile ID features | Mobile ID distance", ConnectedApp.groups(screen).get(3));
        assertEquals("Door", ConnectedApp.value(screen, "Mobile ID mode"));
        assertEquals("ASK proximity", ConnectedApp.value(screen, "Proximity type"));
    }

    @Test
    public void the510InAutonomousModeListsItsAccessAndMobileIdRows() throws Exception {
        // A p where the 5100n has an n gives autonomous mode. That adds three device rows plus the
        // Access and Mobile ID groups.
        connect(new EepromControllerStandIn("5100p-00A1B2", "00:11:22:33:44:5A", "123456", "654321"));
        ActivityPropertiesDevice screen = app.openSettings();
        assertEquals(java.util.Arrays.asList(
                "Device | Device name | Serial number | Firmware version | Bluetooth firmware version | Operation mode | Engineer code | Free access ID slots | Password guessing lockout | Alarm time",
                "Access | Door access time | Proximity type | Working hours",
                "Mobile ID | Mobile ID mode | Mobile ID features | Mobile ID distance"), ConnectedApp.groups(screen));
        assertEquals("Near", ConnectedApp.value(screen, "Mobile ID distance"));
    }
}
