/*
 * Robolectric tests that connect MainActivity through ConnectedApp to a CardReaderStandIn
 * advertising as a DSP reader or a DSR intercom. They drive the menu, settings screen, view model
 * and dialogs, then check both the screen and what the reader recorded. Every UI state the view
 * model emits is collected in states, so a test can look back at states that have already been
 * replaced. The last test calls StatusFrameTransport and SignalFrame directly, without a
 * connection.
 */
package app.cardreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.device_settings_view.ConnectedApp;
import org.dorbezo.acmc.main_screen.view.MainActivity;
import org.dorbezo.acmc.standin.CardReaderStandIn;
import org.dorbezo.acmc.standin.SecureReaderStandIn;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.mailrequest.DeviceContext;
import app.mailrequest.DeviceSession;
import app.frames.SignalFrame;
import bytes.Crc8;
import app.reader.ReaderConfig;
import app.reader.StatusFrameTransport;
import app.state2.AppState;
import app.state2.RecordId;
import intercom.IntercomDevice;
import updater.FirmwareUpdater;
import org.valleria.BluetoothFrame;
import org.valleria.Transport;

/** The DSP card reader and the DSR intercom, connected from the main screen to their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ConnectedApp connected;
    private MainActivity activity;
    /**
     * Filled by connect's observer; it keeps every emitted state in order and is never cleared
     * within a test.
     */
    private final List<AppState> states = new ArrayList<>();

    @After
    public void stopApp() {
        if (connected != null) {
            // Only tests that connected have an app to close.
            connected.close();
        }
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void aCardReadIsShownAndAMasterCardIsIssued() {
        // The DSP name makes the app connect it as a CardReaderDevice.
        CardReaderStandIn reader = new CardReaderStandIn("DSP-00A1B2", "C4:7F:51:00:A1:B2", 2540);
        connect(reader);
        CardReaderDevice device = (CardReaderDevice) DeviceSession.SessionHolder.INSTANCE.connection;
        // the card-reader state the reader reported: two MIFARE profiles
        assertEquals(2, device.getCount());
        assertEquals("DSP-00A1B2", statusText());

        // The card's UID bytes reach the status line as lowercase hex, and the newest state
        // becomes a RecordId.
        reader.presentCard(new byte[]{0x0A, 0x1B, 0x2C, 0x3D, 0x4E});
        idle();
        assertEquals("0a1b2c3d4e", statusText());
        assertTrue(states.get(states.size() - 1) instanceof RecordId);

        // the menu's Access offers the credentials the reader issues
        connected.tapMenu(s(R.string.top_title_access));
        // Picks the master-card entry that the Access item offers.
        ConnectedApp.choose(s(R.string.title_master_card));
        // the reader waits for the card: the status line says so with the seconds left
        assertEquals("Hold the card to the reader: 60 s", statusText());
        // The session stays in ISSUING_MASTER_ID until a card is presented.
        assertEquals(DeviceContext.DemandState.ISSUING_MASTER_ID, DeviceSession.SessionHolder.INSTANCE.state);
        reader.presentCard(new byte[]{0x11, 0x22, 0x33, 0x44, 0x55});
        idle();

        // the reader wrote the card as a master card; the screen was told its UID and the menu came back
        assertArrayEquals(new byte[]{0x11, 0x22, 0x33, 0x44, 0x55}, reader.issued.get(CardReaderStandIn.MASTER).get(0));
        // The whole history is searched, since the issued card's RecordId may not be the last
        // state once the menu came back.
        assertTrue(states.stream().anyMatch(s -> s instanceof RecordId && ((RecordId) s).id.equals("1122334455")));
        assertEquals(DeviceContext.DemandState.READY, DeviceSession.SessionHolder.INSTANCE.state);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.device_menu).getVisibility());
    }

    @Test
    public void itsSettingsScreenShowsWhatTheReaderReported() {
        CardReaderStandIn reader = new CardReaderStandIn("DSP-00A1B4", "C4:7F:51:00:A1:B4", 2540);
        // The last two arguments, 3 and 1, appear on the settings screen as "3.01".
        reader.setFirmware(2540, 3, 1);
        connect(reader);

        Activity screen = connected.openSettings();
        // Each group is one string, its title and row titles joined with " | "; group 0 is the
        // device group, and group 1 starts with access.
        List<String> groups = ConnectedApp.groups(screen);
        assertEquals(s(R.string.short_title_setting_device) + " | " + s(R.string.title_device_serial) + " | " + s(R.string.title_device_firmware)
                + " | " + s(R.string.title_device_firmware_bluetooth) + " | " + s(R.string.title_access_id_capacity), groups.get(0));
        // Only the start of the access group is fixed; the message argument prints the whole group
        // on failure.
        assertTrue(groups.get(1), groups.get(1).startsWith(s(R.string.short_title_setting_access) + " | " + s(R.string.title_reader_capability)));
        assertEquals("C4:7F:51:00:A1:B4", ConnectedApp.value(screen, s(R.string.title_device_serial)));
        assertEquals("3.01", ConnectedApp.value(screen, s(R.string.title_device_firmware)));
        // a desktop reader issues one credential at a time
        assertEquals("1", ConnectedApp.value(screen, s(R.string.title_access_id_capacity)));
    }

    @Test
    public void aLockedReaderRefusesToIssueAndTheSessionEndsWithAccessDenied() {
        CardReaderStandIn reader = new CardReaderStandIn("DSP-00A1B3", "C4:7F:51:00:A1:B3", 2540);
        reader.setLocked(true);
        connect(reader);

        // Issues through the view model directly, without the Access menu.
        activity.getViewModel().issueMasterCards();
        idle();

        // No card was written, so the reader has no MASTER entry at all.
        assertNull(reader.issued.get(CardReaderStandIn.MASTER));
        assertEquals(activity.getString(R.string.title_error_access_denied),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The refusal also ends the link.
        assertFalse(reader.isLinked());
    }

    @Test
    public void theIntercomsStatusReachesTheScreenAndThePollKeepsItsSession() {
        CardReaderStandIn intercom = new CardReaderStandIn("DSR-00C3D4", "C4:7F:51:00:C3:D4", 2541);
        connect(intercom);
        // The DSR name connects as an IntercomDevice, whose title is the 2541 desktop string.
        assertTrue(DeviceSession.SessionHolder.INSTANCE.connection instanceof IntercomDevice);
        assertEquals(s(R.string.title_device_ip_desktop_2541),
                DeviceSession.getDeviceTitle(activity, DeviceSession.SessionHolder.INSTANCE.connection.getDeviceType()));
        Activity screen = connected.openSettings();
        assertEquals("C4:7F:51:00:C3:D4", ConnectedApp.value(screen, s(R.string.title_device_serial)));
        assertEquals("1", ConnectedApp.value(screen, s(R.string.title_access_id_capacity)));
        screen.finish();

        // The two status bytes appear as the hex text "0120".
        intercom.reportStatus((byte) 0x01, (byte) 0x20);
        idle();
        assertEquals("0120", statusText());

        // Advancing 40 seconds of main-looper time lets the poll run; the link and the READY state
        // must survive it.
        idleFor(Duration.ofSeconds(40));
        assertTrue(intercom.isLinked());
        assertEquals(DeviceContext.DemandState.READY, DeviceSession.SessionHolder.INSTANCE.state);
    }

    @Test
    public void aFirmwareFileForTheReaderPreparesItsNfcUpdateAndWaitsForTheTap() throws Exception {
        CardReaderStandIn reader = new CardReaderStandIn("DSP-00A1B5", "C4:7F:51:00:A1:B5", 2540);
        connect(reader);
        // the reader takes its firmware over NFC: a file of 64-byte header and payload
        byte[] file = new byte[64 + 100];
        System.arraycopy(new byte[]{'F', 'W', 'H', 'D', (byte) 0xEC, 0x09, 0x03, 0x01}, 0, file, 0, 8);
        file[31] = Crc8.Dallas.compute(file, 0, 30);
        file[32] = 1;
        file[33] = 100;
        file[63] = Crc8.Dallas.compute(file, 32, 62);
        File firmware = new File(app.getFilesDir(), "reader.fw");
        Files.write(firmware.toPath(), file);

        // Cleared first so the assertNotNull below passes only if this upload set current, and
        // cleared again so the static does not leak into later tests.
        FirmwareUpdater.current = null;
        activity.getViewModel().uploadFile(false, Uri.fromFile(firmware));
        idle();
        assertTrue(reader.nfcUpdatePending);
        assertNotNull(FirmwareUpdater.current);
        FirmwareUpdater.current = null;
    }

    @Test
    public void restoringDefaultsFromTheDisconnectPromptLeavesNothingPendingAndDisconnects() {
        CardReaderStandIn reader = new CardReaderStandIn("DSP-00A1B4", "C4:7F:51:00:A1:B4", 2540);
        connect(reader);
        ReaderConfig config = (ReaderConfig) DeviceSession.SessionHolder.INSTANCE.connection.getConfig();
        // Changing the baud rate by one makes the configuration dirty, so going back asks before
        // disconnecting.
        config.setBaudRate((byte) (config.getBaudRate() + 1));

        activity.onBackPressed();
        idle();
        assertEquals(s(R.string.title_disconnect_pending), ConnectedApp.dialogTitle());
        // The neutral button is the restore-defaults choice of the disconnect prompt.
        ConnectedApp.press(AlertDialog.BUTTON_NEUTRAL);
        // Five seconds of looper time let the restore and the disconnect finish.
        idleFor(Duration.ofSeconds(5));

        assertFalse(reader.isLinked());
        assertNull(DeviceSession.SessionHolder.INSTANCE.connection);
        // The edited config object itself is no longer dirty.
        assertFalse(config.isDirty());
    }

    /** The reply to a status or issue request {14,k}: {15,1} ok, 0 access denied, 2 unsupported, else unexpected. */
    @Test
    public void issueRepliesFollowTheStatusRules() {
        StatusFrameTransport issue = new StatusFrameTransport(null, 2);
        assertArrayEquals(new byte[]{14, 1}, issue.nextPayload(new Transport.Request()));
        // A null fault means success, and {15,1} also sets progress to 100.
        assertNull(issue.onReceive(new byte[]{15, 1}));
        assertEquals(100, issue.getProgress());
        // The same object is fed one reply after another; an earlier success does not stop a later
        // reply from failing.
        assertEquals(1, issue.onReceive(new byte[]{15, 0}).code);
        assertEquals(10, issue.onReceive(new byte[]{15, 2}).code);
        assertEquals(6, issue.onReceive(new byte[]{15, 3}).code);
        // A wrong reply command, or a reply without its status byte, also gives code 6.
        assertEquals(6, issue.onReceive(new byte[]{13, 1}).code);
        assertEquals(6, issue.onReceive(new byte[]{15}).code);

        // the reader restoring its own defaults answers {22} the same way, with {23, s}
        int[] signals = {0};
        SignalFrame restore = new SignalFrame(new SignalFrame.SignalListener() {
            @Override
            public void onProgress(BluetoothFrame frame, int progress) {
            }

            @Override
            public void onSignal() {
                signals[0]++;
            }
        });
        assertArrayEquals(new byte[]{22}, restore.nextPayload(new Transport.Request()));
        assertEquals(1, restore.onReceive(new byte[]{23, 0}).code);
        assertEquals(10, restore.onReceive(new byte[]{23, 2}).code);
        // {15,1}, the issue success reply, does not answer {22}, so it gives 6.
        assertEquals(6, restore.onReceive(new byte[]{15, 1}).code);
        // Failed replies never call onSignal; only the success below does, once.
        assertEquals(0, signals[0]);
        assertNull(restore.onReceive(new byte[]{23, 1}));
        assertEquals(1, signals[0]);
    }

    // ==========================================================================================

    /** Starts the app from its launcher, scans, taps the reader and waits for its menu. */
    private void connect(SecureReaderStandIn reader) {
        connected = new ConnectedApp(reader::advertise);
        activity = connected.main;
        // observeForever needs no lifecycle owner, so every state from here on is recorded.
        activity.getViewModel().uiState.observeForever(states::add);
        assertEquals(DeviceContext.DemandState.READY, DeviceSession.SessionHolder.INSTANCE.state);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.device_menu).getVisibility());
    }

    private String s(int id) {
        return app.getString(id);
    }

    private String statusText() {
        return ((TextView) activity.findViewById(R.id.status_text)).getText().toString();
    }

    /**
     * Wraps JUnit's byte[] assertArrayEquals, which this class does not import statically.
     */
    private static void assertArrayEquals(byte[] expected, byte[] actual) {
        org.junit.Assert.assertArrayEquals(expected, actual);
    }

    private static void idle() {
        // Runs every task now due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(Duration duration) {
        // Moves the main looper's clock forward, running each delayed task as it comes due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
