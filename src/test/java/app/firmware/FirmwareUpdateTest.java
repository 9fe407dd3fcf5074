package app.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.runtime.snapshots.Snapshot;
import androidx.compose.ui.platform.AbstractComposeView;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.device_settings_view.ConnectedApp;
import org.dorbezo.acmc.main_screen.view.MainActivity;
import org.dorbezo.acmc.standin.MptReaderStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.model.firmware.FirmwareInfo;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.mailrequest.DeviceSession;
import bytes.Crc8;
import firmware.api.FirmwareServerStandIn;
import updater.FirmwareUpdater;

/**
 * The cloud firmware update, from the main screen's Update button to the firmware the reader
 * stand-in runs, against the firmware server stand-in on loopback (serverBaseUrlKey points at it).
 * The reader is an MPT, connected from the main screen: its firmware goes over BLE (the UPM
 * readers take theirs over NFC).
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * Type values that writeFirmware puts into header bytes 4 and 5; a UPM file in the folder must
     * stay out of the MPT reader's list.
     */
    private static final int UPM = 9;

    private static final int MPT = 23;

    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    /**
     * The folder the server reads; the third test deletes it to make the server fail.
     */
    private File folder;

    private FirmwareServerStandIn server;

    /**
     * Stays null if a test fails before starting the main screen, which is why stop checks it.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity activity;

    private MptReaderStandIn reader;

    @Before
    public void startServer() throws IOException {
        // The preference is written before any activity starts, so the app reads the loopback URL;
        // commit writes it synchronously, unlike apply.
        this.folder = this.temp.newFolder("firmware");
        this.server = new FirmwareServerStandIn(this.folder);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("serverBaseUrlKey", this.server.baseUrl()).commit();
    }

    @After
    public void stop() {
        if (this.controller != null) {
            // Walks the activity through the rest of its lifecycle, so its dialogs and connections
            // end before the next test.
            this.controller.pause().stop().destroy();
        }
        // The session holder is a singleton and outlives the test, so a connection left behind
        // would leak into the next test.
        DeviceSession.SessionHolder.INSTANCE.reset();
        this.server.close();
        // The app starts Koin in a global context, so it has to be stopped before the next test's
        // application starts it again.
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void updateButtonListsNewerFirmwareAndInstallUploadsItToTheReaderWhichThenRunsIt() throws Exception {
        // With the reader at 1.03, only 1.05 and 2.00 are newer. The 1.02 file is older, the UPM
        // file has the other type, and readme.txt is not firmware, so none of these may be listed.
        writeFirmware("mpt-1.02.bin", MPT, 0x0102, 300);
        writeFirmware("mpt-1.05.bin", MPT, 0x0105, 700);
        byte[] newest = writeFirmware("mpt-2.00.bin", MPT, 0x0200, 5000);
        writeFirmware("upm-3.00.bin", UPM, 0x0300, 400);
        Files.write(new File(this.folder, "readme.txt").toPath(), "not firmware".getBytes());
        connectReader(1, 3);

        this.activity.findViewById(R.id.update_button).performClick();
        FirmwareUpdateFragment dialog = awaitDialog();

        // 259 is 0x0103, the reader's 1.03 packed as a major byte and a minor byte.
        assertEquals("/api/v1/firmware/availableUpgrades/MPT/259?language=en", this.server.requests.get(0));
        assertEquals(List.of("1.05", "2.00"), versions(dialog.getInfosState().getValue()));
        List<String> texts = texts(dialog);
        assertTrue(texts.toString(), texts.contains("1.05") && texts.contains("2.00") && !texts.contains("1.02"));

        click(dialog, "2.00");
        assertEquals("2.00", dialog.getSelectedInfo().getValue().getVersionForDisplay());
        // The summary line combines the type, the version, the payload size written by
        // writeFirmware and the kind from header byte 32.
        assertTrue(texts(dialog).toString(), texts(dialog).contains("MPT firmware 2.00: 5000 bytes, kind 1"));
        click(dialog, this.activity.getString(R.string.title_update));

        // downloaded, kept, and written to the reader over BLE ({10, n}, then chunks)
        await(() -> !this.reader.files.isEmpty());
        // 512 is 0x0200, the chosen version 2.00 packed the same way as the request in the list
        // query.
        assertEquals("/api/v1/firmware/download/MPT/512", this.server.requests.get(1));
        assertEquals(1, this.reader.files.size());
        assertArrayEquals(newest, this.reader.files.get(0));
        // The kept copy is named after the reader's address with its colons removed.
        assertArrayEquals(newest, Files.readAllBytes(new File(this.activity.getFilesDir(), "latest_firmware/C47F517E0F11_firmware.bin").toPath()));
        // The dialog is gone once the install has started.
        assertNull(this.activity.getSupportFragmentManager().findFragmentByTag("FirmwareUpdateFragment"));

        // the reader restarts and the session ends; connected again, it runs 2.00
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(DeviceSession.SessionHolder.INSTANCE.connection);
        // Reconnects by tapping the first row of the main screen's device list.
        ConnectedApp.layout(this.activity.findViewById(R.id.device_list)).getChildAt(0).performClick();
        ConnectedApp.idle();
        assertEquals(0x0200, DeviceSession.SessionHolder.INSTANCE.connection.getVersion());
    }

    @Test
    public void aFileChosenForTheNfcUpgradeClosesTheLinkFirst() throws Exception {
        writeFirmware("mpt-2.00.bin", MPT, 0x0200, 300);
        connectReader(1, 3);

        // Feeds the file straight to the view model, as a chosen file would arrive.
        this.activity.getViewModel().loadFirmwareFile(Uri.fromFile(new File(this.folder, "mpt-2.00.bin")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertFalse(this.reader.isLinked());
        assertNull(DeviceSession.SessionHolder.INSTANCE.connection);
        assertEquals(this.activity.getString(R.string.title_hold_phone_to_reader), ((TextView) this.activity.findViewById(R.id.status_text)).getText().toString());
        // FirmwareUpdater.current is static and teardown does not clear it, so this test clears it
        // itself.
        FirmwareUpdater.current = null;
    }

    /** Opened without a list, the dialog asks the server itself: nothing newer, then a server fault. */
    @Test
    public void dialogWithoutListSaysLatestInstalledOrShowsTheFailure() throws Exception {
        writeFirmware("mpt-1.05.bin", MPT, 0x0105, 700);
        // The reader already runs 1.05, the only file on the server, so the list comes back empty;
        // 261 below is 0x0105.
        connectReader(1, 5);

        new FirmwareUpdateFragment().show(this.activity.getSupportFragmentManager(), "FirmwareUpdateFragment");
        FirmwareUpdateFragment dialog = awaitDialog();
        await(() -> dialog.getInfosState().getValue() != null);
        assertEquals("/api/v1/firmware/availableUpgrades/MPT/261?language=en", this.server.requests.get(0));
        assertTrue(dialog.getInfosState().getValue().isEmpty());
        List<String> texts = texts(dialog);
        assertTrue(texts.toString(), texts.contains(this.activity.getString(R.string.title_latest_firmware_installed)));
        dialog.dismiss();
        settle();

        // The server can no longer read its folder and answers 500.
        assertTrue(new File(this.folder, "mpt-1.05.bin").delete() && this.folder.delete());
        new FirmwareUpdateFragment().show(this.activity.getSupportFragmentManager(), "FirmwareUpdateFragment");
        FirmwareUpdateFragment failed = awaitDialog();
        await(() -> failed.getErrorMessage().getValue() != null);
        assertEquals("", failed.getErrorMessage().getValue());
        texts = texts(failed);
        assertTrue(texts.toString(), texts.contains(this.activity.getString(R.string.title_action_failed)));
    }

    /**
     * A chosen update that the server no longer has, and a download the app does not accept as
     * firmware, both end in the error dialog of the main screen and send nothing.
     */
    @Test
    public void failedDownloadShowsTheErrorOnTheMainScreen() throws Exception {
        writeFirmware("mpt-1.05.bin", MPT, 0x0105, 700);
        byte[] damaged = writeFirmware("mpt-1.07.bin", MPT, 0x0107, 700);
        // Bumping the stored header CRC at byte 31 leaves the version bytes intact, so the server
        // still lists 1.07, but the app no longer accepts the download as firmware.
        damaged[31]++;
        Files.write(new File(this.folder, "mpt-1.07.bin").toPath(), damaged);
        connectReader(1, 3);
        this.activity.findViewById(R.id.update_button).performClick();
        FirmwareUpdateFragment dialog = awaitDialog();
        List<FirmwareInfo> infos = dialog.getInfosState().getValue();
        assertEquals(List.of("1.05", "1.07"), versions(infos));

        // Without this file the server cannot serve 1.05, so choosing it fails with the generic
        // failure title.
        assertTrue(new File(this.folder, "mpt-1.05.bin").delete());
        // Pushes the choice through the shared subject, the same way a choice from the dialog
        // would, without going through its UI.
        FirmwareUpdateFragment.Companion.getSharedSubject().onNext(infos.get(0));
        assertEquals(this.activity.getString(R.string.title_action_failed), awaitErrorDialogTitle());

        FirmwareUpdateFragment.Companion.getSharedSubject().onNext(infos.get(1));
        assertEquals(this.activity.getString(R.string.unknown_file_name), awaitErrorDialogTitle());
        assertTrue(this.reader.files.isEmpty());
    }

    /** The 7 s hold on the version text chooses the server; the firmware requests stay on loopback. */
    @Test
    public void serverEnvironmentSwitchMarksTheVersionAndKeepsTheLoopbackServer() throws Exception {
        writeFirmware("upm-1.05.bin", UPM, 0x0105, 700);
        startMainScreen();
        TextView version = this.activity.findViewById(R.id.version_text);
        // "1.0" is the version name the main screen shows.
        assertEquals(this.activity.getString(R.string.title_app_version, "1.0"), version.getText().toString());

        // The negative button selects the other environment, which marks the version text with the
        // dev title.
        chooseServer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(this.activity.getString(R.string.title_app_version_dev, "1.0"), version.getText().toString());
        assertEquals(List.of("1.05"), versions(this.activity.getViewModel().apiManager.api
                .getAvailableUpgrades("UPM", (short) 0x0103, "en").blockingGet().body()));

        chooseServer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(this.activity.getString(R.string.title_app_version, "1.0"), version.getText().toString());
        assertEquals(List.of("1.05"), versions(this.activity.getViewModel().apiManager.api
                .getAvailableUpgrades("UPM", (short) 0x0104, "en").blockingGet().body()));
        assertEquals(2, this.server.requests.size());
    }

    private void chooseServer(int button) {
        View version = this.activity.findViewById(R.id.version_text);
        // Down and up share the down time, and 7.1 s of virtual time between them passes the 7 s
        // hold.
        long now = SystemClock.uptimeMillis();
        version.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7100));
        version.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(this.activity.getString(R.string.title_server_environment),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Choosing the button alone is not enough: settle lets the main screen apply the choice
        // before the caller checks the text.
        dialog.getButton(button).performClick();
        settle();
    }

    private void startMainScreen() {
        this.controller = Robolectric.buildActivity(MainActivity.class).setup();
        this.activity = this.controller.get();
    }

    /** The app started and connected from its main screen to an MPT reader stand-in at the firmware version. */
    private void connectReader(int major, int minor) {
        // The same 0x9C value goes to the constructor and to setFirmware; the address becomes the
        // kept file's name in the first test.
        this.reader = new MptReaderStandIn("MPT-7E0F11", "C4:7F:51:7E:0F:11", 0x9C);
        this.reader.setFirmware(0x9C, major, minor);
        // ConnectedApp receives the reader's advertise method and exposes the started controller
        // and activity, which the test adopts as its own.
        ConnectedApp app = new ConnectedApp(this.reader::advertise);
        this.controller = app.controller;
        this.activity = app.main;
    }

    /** A firmware file as device.protocol.FirmwareFile reads it, with a payload of the size. */
    private byte[] writeFirmware(String name, int type, int version, int size) throws IOException {
        // A 64-byte header followed by the payload.
        byte[] data = new byte[64 + size];
        data[0] = 'F';
        data[1] = 'W';
        data[2] = 'H';
        data[3] = 'D';
        // Type and version are little-endian 16-bit values in bytes 4 to 7.
        data[4] = (byte) type;
        data[5] = (byte) (type >> 8);
        data[6] = (byte) version;
        data[7] = (byte) (version >> 8);
        // Crc8.Dallas over the first header block, stored at byte 31; the second test damages
        // exactly this byte.
        data[31] = Crc8.Dallas.compute(data, 0, 30);
        // Kind 1, shown as "kind 1" in the dialog's summary.
        data[32] = 1;
        // The payload size goes in little-endian at bytes 33 to 36; 5000 = 0x1388 gives 0x88,
        // 0x13, 0, 0.
        for (int i = 0; i < 4; i++) {
            data[33 + i] = (byte) (size >> (8 * i));
        }
        // The second block gets its own Crc8.Dallas byte at 63.
        data[63] = Crc8.Dallas.compute(data, 32, 62);
        for (int i = 64; i < data.length; i++) {
            // The payload pattern depends on the version, so the files differ and a wrong upload
            // fails the comparison. For 2.00, byte 64 is (64 * 31 + 0x200) & 0xFF = 192.
            data[i] = (byte) (i * 31 + version);
        }
        Files.write(new File(this.folder, name).toPath(), data);
        return data;
    }

    private static List<String> versions(List<FirmwareInfo> infos) {
        List<String> versions = new ArrayList<>();
        for (FirmwareInfo info : infos) {
            versions.add(info.getVersionForDisplay());
        }
        return versions;
    }

    private FirmwareUpdateFragment awaitDialog() throws InterruptedException {
        // A one-element array lets the lambda hand the found fragment back.
        FirmwareUpdateFragment[] found = new FirmwareUpdateFragment[1];
        await(() -> {
            found[0] = (FirmwareUpdateFragment) this.activity.getSupportFragmentManager().findFragmentByTag("FirmwareUpdateFragment");
            // Waits until the dialog is showing, not just until the fragment has been added.
            return found[0] != null && found[0].getDialog() != null && found[0].getDialog().isShowing();
        });
        settle();
        return found[0];
    }

    /** The title of the next dialog this main screen shows (ErrorInfo renders as one). */
    private String awaitErrorDialogTitle() throws InterruptedException {
        // Counts the dialogs shown so far and takes the first new one at that index.
        int before = shownByActivity().size();
        await(() -> shownByActivity().size() > before);
        AlertDialog dialog = (AlertDialog) shownByActivity().get(before);
        String title = ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
        // Dismissed so it does not linger into the next check.
        dialog.dismiss();
        return title;
    }

    private List<android.app.Dialog> shownByActivity() {
        List<android.app.Dialog> dialogs = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            android.content.Context context = dialog.getContext();
            // A dialog's context can be a wrapper around the activity, so wrappers are unwrapped
            // until the activity or a non-wrapper is reached.
            while (context instanceof android.content.ContextWrapper && context != this.activity) {
                context = ((android.content.ContextWrapper) context).getBaseContext();
            }
            // Only AlertDialogs belonging to this activity count.
            if (dialog instanceof AlertDialog && context == this.activity) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    /** Runs the main looper until the condition holds; the network runs on other threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds with a 10 ms sleep, about 5 s of real time, before giving up.
        for (int i = 0; i < 500; i++) {
            // The looper is idled before each check, so results posted from other threads are
            // delivered first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Lets Compose see state written outside composition and run its pending frames, as ui-test does. */
    private static void settle() {
        // Five rounds, each applying snapshot changes and then advancing 20 ms of looper time.
        for (int i = 0; i < 5; i++) {
            Snapshot.Companion.sendApplyNotifications();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    // --- the dialog's Compose content, read through its semantics ---


    /**
     * The dialog's content composed anew from its current state (Robolectric's clock restarts
     * with each test while the Choreographer keeps its last frame time, so recomposition frames
     * are not to be relied on).
     */
    private static SemanticsNode root(FirmwareUpdateFragment dialog) {
        AbstractComposeView view = (AbstractComposeView) dialog.getView();
        // Disposing and creating the composition again builds the content from the current state
        // instead of waiting for a frame.
        view.disposeComposition();
        view.createComposition();
        // The Compose root view is found anywhere under the dialog window's decor view.
        ViewRootForTest compose = find(dialog.getDialog().getWindow().getDecorView());
        assertNotNull("no Compose content in the dialog", compose);
        // Measuring and laying out builds the semantics tree that the root node is read from.
        compose.measureAndLayoutForTest();
        return compose.getSemanticsOwner().getRootSemanticsNode();
    }

    private static ViewRootForTest find(View view) {
        // A depth-first search that returns the first Compose root found, or null if there is
        // none.
        if (view instanceof ViewRootForTest) {
            return (ViewRootForTest) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewRootForTest found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts and content descriptions shown, one entry each. */
    private static List<String> texts(FirmwareUpdateFragment dialog) {
        // settle runs first, so state changes from the last action are visible in the rebuilt
        // tree.
        settle();
        List<String> texts = new ArrayList<>();
        collect(root(dialog), texts, null);
        return texts;
    }

    /** Clicks the clickable element that shows the text or content description. */
    private static void click(FirmwareUpdateFragment dialog, String label) {
        settle();
        List<SemanticsNode> clickable = new ArrayList<>();
        // A node matches only if its own labels, not its children's, include the label and it has
        // an OnClick action.
        collect(root(dialog), new ArrayList<>(), node -> {
            List<String> own = new ArrayList<>();
            labels(node, own);
            if (own.contains(label) && node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) {
                clickable.add(node);
            }
        });
        // Exactly one match is required, so an ambiguous or missing label fails the test.
        assertEquals("clickables showing " + label, 1, clickable.size());
        AccessibilityAction<kotlin.jvm.functions.Function0<Boolean>> action = clickable.get(0).getConfig().get(SemanticsActions.INSTANCE.getOnClick());
        // Runs the click action directly, as an accessibility service would, rather than
        // dispatching touches.
        action.getAction().invoke();
        settle();
    }

    private static void collect(SemanticsNode node, List<String> texts, java.util.function.Consumer<SemanticsNode> visit) {
        // Pre-order: a node's labels come before its children's, so texts follow tree order.
        labels(node, texts);
        if (visit != null) {
            visit.accept(node);
        }
        for (SemanticsNode child : node.getChildren()) {
            collect(child, texts, visit);
        }
    }

    private static void labels(SemanticsNode node, List<String> out) {
        // A text property can hold several strings, and each becomes its own entry.
        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getText())) {
            for (AnnotatedString text : node.getConfig().get(SemanticsProperties.INSTANCE.getText())) {
                out.add(text.getText());
            }
        }
        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getContentDescription())) {
            out.addAll(node.getConfig().get(SemanticsProperties.INSTANCE.getContentDescription()));
        }
    }
}
