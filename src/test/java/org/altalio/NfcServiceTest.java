/*
 * Covers the app's NFC card emulation: NfcService's manifest entry and AID, and the AID
 * registration at start-up. It also runs firmware uploads in which an NfcReaderStandIn exchanges
 * APDUs with the service as a reader would. Upload tests store a firmware file, start
 * MainActivity, pick the file in the upgrade dialog, and record every AppState the view model
 * emits. Only then does the reader touch the phone. FirmwareUpdater and NfcState keep the upload
 * in static fields, so they are reset before each test, and the activity and Koin are stopped
 * after it.
 */
package org.altalio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.INfcAdapter;
import android.nfc.INfcCardEmulation;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.AidGroup;
import android.nfc.cardemulation.ApduServiceInfo;
import android.nfc.cardemulation.CardEmulation;
import android.nfc.cardemulation.HostApduService;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.firmware2.MainActivityViewModel;
import app.state2.AppState;
import app.state2.Cancelling;
import app.state2.ErrorInfo;
import app.state2.Retries;
import app.state2.SerialRequest;

import bytes.Crc8;

import listeners.CommandListener;

import nfc.NfcState;

import org.dorbezo.acmc.ConfigApp;
import org.dorbezo.acmc.R;
import org.dorbezo.acmc.main_screen.view.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import updater.FirmwareUpdater;
import upgrade.UpgradeSession;

/** The NFC jobs: the card-emulation service, and the firmware upload and MAC read through it. */
@RunWith(RobolectricTestRunner.class)
public class NfcServiceTest {
    /**
     * Both the manifest test and the registration test compare the service's AID list against this
     * value.
     */
    private static final String AID = "FBBA3E9EF6E04B65B6A81C259E306918";
    private static final byte[] MAC = {0x00, 0x1B, (byte) 0xC5, 0x4A, 0x10, (byte) 0xE2};

    private ActivityController<MainActivity> controller;
    private MainActivityViewModel viewModel;
    /**
     * Every state uiState emits from the file pick on, in order; the upload tests read progress
     * and the final state from it.
     */
    private final List<AppState> states = new ArrayList<>();

    @Before
    public void clearNfcState() {
        // the NFC state is process-wide: drop what an earlier test left in it
        FirmwareUpdater.current = null;
        FirmwareUpdater.session = null;
        FirmwareUpdater.handler = null;
        NfcState.current = NfcState.defaultHandler;
        // A new listener with a null argument replaces any listener an earlier test left behind.
        NfcState.listener = new CommandListener(null);
        NfcState.lastType = 0;
        NfcState.cancelled = false;
        NfcState.handler = null;
    }

    @After
    public void stopApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Stopping Koin lets the next test's ConfigApp start it again; AppStartTest shows that a
        // second start otherwise throws.
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void manifestDeclaresTheServiceWithItsAid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent intent = new Intent(HostApduService.SERVICE_INTERFACE).setPackage(app.getPackageName());
        // Exactly one service of the app answers the HostApduService interface. It must require
        // BIND_NFC_SERVICE, the permission only the system holds, so nothing else can bind it.
        List<ResolveInfo> found = pm.queryIntentServices(intent, PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals(NfcService.class.getName(), found.get(0).serviceInfo.name);
        assertEquals(android.Manifest.permission.BIND_NFC_SERVICE, found.get(0).serviceInfo.permission);

        // the NFC stack reads the apdu-service resource this way
        ApduServiceInfo info = new ApduServiceInfo(pm, found.get(0), true);
        assertEquals(Arrays.asList(AID), info.getAids());
        assertEquals(CardEmulation.CATEGORY_OTHER, info.getCategoryForAid(AID));
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void appRegistersTheAidWhenTheDeviceHasNfc() {
        // NFC hardware and a card-emulation service that keeps what apps register, before the app starts
        Map<String, AidGroup> registered = new HashMap<>();
        // Keeps AID groups keyed by "component/category", so a later getAidGroupForService call
        // returns what the app registered.
        INfcCardEmulation cardEmulation = (INfcCardEmulation) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{INfcCardEmulation.class}, (proxy, method, args) -> {
                    if (method.getName().equals("registerAidGroupForService")) {
                        // registerAidGroupForService carries the component in args[1] and the
                        // group in args[2]. The lookup method carries the category string in
                        // args[2].
                        AidGroup group = (AidGroup) args[2];
                        registered.put(((ComponentName) args[1]).flattenToString() + "/" + group.getCategory(), group);
                        return true;
                    }
                    if (method.getName().equals("getAidGroupForService")) {
                        return registered.get(((ComponentName) args[1]).flattenToString() + "/" + args[2]);
                    }
                    // Any other call returns the default for its return type, because a null
                    // returned for a primitive result would fail when unboxed.
                    return defaultOf(method.getReturnType());
                });
        // Hands out the card-emulation proxy above, deep proxies for other interface results, and
        // defaults for everything else. That is enough for NfcAdapter and CardEmulation to be
        // built on it.
        INfcAdapter nfc = (INfcAdapter) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{INfcAdapter.class},
                (proxy, method, args) -> method.getName().equals("getNfcCardEmulationInterface") ? cardEmulation
                        : method.getReturnType().isInterface() ? ReflectionHelpers.createDeepProxy(method.getReturnType())
                        : defaultOf(method.getReturnType()));
        // Registered under NFC_SERVICE so that NfcAdapter.getDefaultAdapter finds this binder.
        ShadowServiceManager.addBinderService(android.content.Context.NFC_SERVICE, INfcAdapter.class, nfc);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // no context exists before the app: the feature list is the process-wide one of the package manager shadow
        ShadowPackageManager features = new ShadowPackageManager();
        features.setSystemFeature(PackageManager.FEATURE_NFC, true);
        features.setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);

        Application app = RuntimeEnvironment.getApplication();

        assertTrue(app instanceof ConfigApp);
        // The AIDs are read back through the public CardEmulation API, which reaches the map above
        // via getAidGroupForService.
        List<String> aids = CardEmulation.getInstance(NfcAdapter.getDefaultAdapter(app))
                .getAidsForService(new ComponentName(app, NfcService.class), CardEmulation.CATEGORY_OTHER);
        assertEquals(Arrays.asList(AID), aids);
    }

    @Test
    public void firmwareChosenForNfcReachesTheReaderWholeAndTheMacReachesTheScreen() throws Exception {
        // 1000 bytes make five chunks of 248: four full chunks (992 bytes), then 8. This is the
        // chunk size also passed to UpgradeSession further down.
        byte[] payload = payload(1000);
        chooseFirmware(payload);
        NfcReaderStandIn reader = new NfcReaderStandIn(MAC, 4096);

        // touch returns true when the upload finished during this one contact.
        assertTrue(reader.touch());

        assertArrayEquals(payload, reader.stored());
        assertEquals(5, reader.chunksReceived);
        SerialRequest serial = (SerialRequest) first(SerialRequest.class);
        // The first SerialRequest carries the MAC given to the reader, so the MAC arrives during
        // the same contact as the firmware.
        assertArrayEquals(MAC, serial.serial.bytes);
        TextView shown = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(serial.serial.toString(), shown.getText().toString());
        List<Integer> progress = new ArrayList<>();
        for (AppState state : states) {
            if (state instanceof Retries) {
                // Progress is counted per chunk: chunk k of 5 gives k * 100 / 5, so the recorded
                // values run from 20 to 80.
                progress.add(((Retries) state).count);
            }
        }
        // the last chunk's 100 is followed at once by the completion state
        assertEquals(Arrays.asList(20, 40, 60, 80), progress);
        // Cancelling is the state emitted once the upload completes, by which point the view model
        // is no longer busy.
        assertTrue(states.get(states.size() - 1) instanceof Cancelling);
        assertFalse(viewModel.busy);
    }

    @Test
    public void aDamagedChunkIsSentAgain() throws Exception {
        byte[] payload = payload(1000);
        chooseFirmware(payload);
        NfcReaderStandIn reader = new NfcReaderStandIn(MAC, 4096);
        // Chunk 3 arrives damaged once, so the reader receives 6 chunks (the damaged one and its
        // resend) and still stores the payload whole.
        reader.damageChunk = 3;

        assertTrue(reader.touch());

        assertEquals(6, reader.chunksReceived);
        assertArrayEquals(payload, reader.stored());
        assertTrue(states.get(states.size() - 1) instanceof Cancelling);
    }

    @Test
    public void afterTheReaderLeftMidChunkTheWriteContinuesAtTheConfirmedOffset() throws Exception {
        byte[] payload = payload(1000);
        chooseFirmware(payload);
        NfcReaderStandIn reader = new NfcReaderStandIn(MAC, 4096);
        reader.leaveAfterChunk = 2;

        assertFalse(reader.touch());
        // Two chunks are stored (2 * 248 = 496), yet the resumed write starts at 248. Only the
        // first chunk had been confirmed, so the second is sent again.
        assertEquals(496, reader.storedLength);
        assertTrue(reader.touch());

        assertEquals(Arrays.asList(248), reader.continueOffsets);
        assertArrayEquals(payload, reader.stored());
        assertTrue(states.get(states.size() - 1) instanceof Cancelling);
    }

    @Test
    public void aReaderThatDoesNotComeBackEndsTheUploadAfterFourSeconds() throws Exception {
        chooseFirmware(payload(1000));
        NfcReaderStandIn reader = new NfcReaderStandIn(MAC, 4096);
        reader.leaveAfterChunk = 2;

        assertFalse(reader.touch());
        // 3.9 seconds after the reader left there is still no error. The next 100 ms reach the
        // 4-second limit.
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
        assertFalse(states.get(states.size() - 1) instanceof ErrorInfo);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        ErrorInfo error = (ErrorInfo) states.get(states.size() - 1);
        assertEquals(viewModel.context.getString(R.string.timeout_exeption), error.message);
        // The timeout also drops the upload from the static field the service consults on every
        // command.
        assertNull(FirmwareUpdater.current);
    }

    @Test
    public void aRefusedFileEndsTheUploadWithItsErrorText() throws Exception {
        chooseFirmware(payload(1000));
        // Only the second argument differs from the other upload tests: with 512 instead of 4096,
        // the reader fails on the 1000-byte file and records the reason in failure.
        NfcReaderStandIn reader = new NfcReaderStandIn(MAC, 512);

        assertFalse(reader.touch());

        assertEquals("answer without status word", reader.failure);
        ErrorInfo error = (ErrorInfo) states.get(states.size() - 1);
        assertEquals(viewModel.context.getString(R.string.write_file_exception), error.message);
        // Both the message and the cause come from string resources; the cause is the guide text
        // for an interrupted NFC upgrade.
        assertEquals(viewModel.context.getString(R.string.text_device_nfc_upgrade_interrupted_guide), error.cause);
        assertFalse(viewModel.busy);
        assertNull(FirmwareUpdater.current);
    }

    @Test
    public void apdusAreRoutedByTheirClassAndInstruction() {
        NfcReaderStandIn reader = new NfcReaderStandIn(MAC, 4096);
        // The service answers select and other commands even while no upload is waiting.
        reader.enterField();
        byte[] ok = {(byte) 0x90, 0x00};

        // select and any other command: accepted with no data, even with no upload waiting
        assertArrayEquals(ok, reader.transceive(NfcReaderStandIn.select()));
        assertArrayEquals(ok, reader.transceive(new byte[]{0x00, NfcReaderStandIn.INS_READ, 0, 0, 0}));

        // A 300-byte file with 248-byte chunks is started and made current, so the commands that
        // follow have an upload to answer for.
        FirmwareUpdater.current = new UpgradeSession(new byte[300], 248, null).start();
        // authorize: the phone asks for property 1; read: the phone opens a 300-byte file
        byte[] authorize = reader.body(reader.transceive(NfcReaderStandIn.command(NfcReaderStandIn.INS_AUTHORIZE, null)));
        assertArrayEquals(new byte[]{5, 1}, reader.decodeFrame(authorize));
        byte[] read = reader.body(reader.transceive(NfcReaderStandIn.command(NfcReaderStandIn.INS_READ, null)));
        // Bytes 1 and 2 of the frame hold the file size little-endian: 44 + 1 * 256 = 300.
        assertArrayEquals(new byte[]{10, 44, 1, 0, 0}, reader.decodeFrame(read));

        // write with the upload gone: an answer without status word, then no answers at all
        FirmwareUpdater.current = null;
        byte[] reply = reader.encodeFrame(new byte[]{11, 1});
        // The reply is a well-formed write frame, but with no upload the service returns zero
        // bytes. From then on, select gets no answer at all (null).
        assertEquals(0, reader.transceive(NfcReaderStandIn.command(NfcReaderStandIn.INS_WRITE, reply)).length);
        assertNull(reader.transceive(NfcReaderStandIn.select()));
        // Link loss ends the contact, as when a reader is taken away.
        reader.leaveField(HostApduService.DEACTIVATION_LINK_LOSS);
    }

    /** Starts the app, stores a firmware file for the payload and picks it in the upgrade dialog. */
    private void chooseFirmware(byte[] payload) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "reader.fw"))) {
            out.write(firmwareFile(payload));
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume, so its view model exists
        // before upgrade() is called.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        viewModel = controller.get().getViewModel();
        // upgrade() queues the file dialog; idling the main looper is what shows it.
        viewModel.upgrade();
        ShadowLooper.idleMainLooper();
        ListView files = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Observing starts only now, so earlier states are missed, apart from whatever current
        // value LiveData delivers when the observer registers.
        viewModel.uiState.observeForever(states::add);
        // Clicks the first row, built through the adapter, and that click starts the upload.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        ShadowLooper.idleMainLooper();
        // Checks that the pick created an upload; without it, later failures would surface in the
        // reader steps instead.
        assertNotNull(FirmwareUpdater.current);
    }

    private Object first(Class<?> type) {
        for (AppState state : states) {
            if (type.isInstance(state)) {
                return state;
            }
        }
        // The message lists every recorded state, to show what arrived instead.
        throw new AssertionError("no " + type.getSimpleName() + " in " + states);
    }

    private static byte[] payload(int size) {
        byte[] payload = new byte[size];
        // Seeding with the size gives the same bytes in every run, so a failure repeats.
        new Random(size).nextBytes(payload);
        return payload;
    }

    /** A firmware file: "FWHD" header with its CRC-8, info block (kind, LE32 size) with its CRC-8, payload. */
    private static byte[] firmwareFile(byte[] payload) {
        // A 64-byte header followed by the payload; header bytes not set below stay zero.
        byte[] file = new byte[64 + payload.length];
        System.arraycopy(new byte[]{'F', 'W', 'H', 'D', 0x72, 0x02, 0x03, 0x01}, 0, file, 0, 8);
        // The Dallas CRC-8 over the start of the header goes into byte 31.
        file[31] = Crc8.Dallas.compute(file, 0, 30);
        file[32] = 1;
        for (int i = 0; i < 4; i++) {
            // The size goes little-endian into bytes 33 to 36; 1000 = 0x03E8 gives E8 03 00 00.
            file[33 + i] = (byte) (payload.length >> (8 * i));
        }
        // The info block's CRC-8 goes into its last byte, 63.
        file[63] = Crc8.Dallas.compute(file, 32, 62);
        System.arraycopy(payload, 0, file, 64, payload.length);
        return file;
    }

    /**
     * Returns the Java default for boolean, int and long results, and null for any other type,
     * objects included.
     */
    private static Object defaultOf(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        return null;
    }
}
