package app.firmware2;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import androidx.lifecycle.b0_2;
import androidx.lifecycle.q_2;

import firmware.api.FirmwareApi;
import firmware.api.FirmwareApiFactory;
import api.RetrofitClient;

import callbacks.ProgressCallback;

import enums.Ordinals;

import env.ServerEnvironments;

import events.EventBus;

import device.protocol.FileTypes;
import firmware.FirmwareFileKt;
import device.protocol.MacAddress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import k9.u_2;

import kotlin.NoWhenBranchMatchedException;

import app.mailrequest.Device;
import mailrequest.DeviceConfig;
import app.mailrequest.DeviceSession;
import app.mailrequest.MailRequestDatabase;

import org.dorbezo.acmc.R;

import permission.check.NfcRequirement;

import prefs.ServerPreferences;

import app.reader.BluetoothTransportManager;

import scan.BleScanManager;

import app.settings.PageState;

import app.state2.AppState;
import app.state2.Attempt;
import app.state2.Cleared;
import app.state2.Completed;
import state.ConfirmDisconnect;
import app.state2.Done;
import app.state2.Entries;
import app.state2.ErrorInfo;
import state.FileCategory;
import state.FileHelper;
import app.state2.FileList;
import app.state2.FileName;
import state.FirmwareFiles;
import state.FirmwareSelection;
import app.state2.Initial;
import state.MacAddressUpdate;
import app.state2.NamedValue;
import app.state2.Opened;
import state.Options;
import app.state2.Paused;
import app.state2.PendingFiles;
import app.state2.Ready;
import app.state2.RecordId;
import app.state2.Refreshing;
import app.state2.Request;
import state.Starting;
import app.state2.Stopping;
import app.state2.Tick;
import app.state2.TimerHolder;

import t9.a0_2;

import text.Strings;

import updater.FirmwareUpdater;
import updater.MacAddressObservers;

import upgrade.UpgradeSession;

import app.util.bytes.ByteArrays;
import util.encoding.Encoding;

public final class MainActivityViewModel extends b0_2 implements SettingsListener {
    public final Context context;

    public final MailRequestDatabase database;

    public final FirmwareApiFactory apiManager;

    public final q_2<AppState> uiState;

    public final q_2<List<BleScanManager.ScanResult>> devices;

    public final x8.h_2 deviceListener;

    public final TimeoutHandler timeout;

    public PageState pageState;

    public BleScanManager.ScanResult connectedDevice;

    public final f8.a_2 disposables;

    public boolean busy;

    public static final UUID serviceUuid;

    static {
        serviceUuid = UUID.fromString("6DBA3E9E-F6E0-4B65-B6A8-1C259E306918");
    }

    public static final Encoding keyMaterial = new Encoding(
            -2084658916,
            -1523279691,
            227976017,
            1331110099,
            2137325827,
            -1050070171,
            1349831955,
            -1612217311
    );

    public MainActivityViewModel(Context context, MailRequestDatabase database, FirmwareApiFactory apiManager) {
        super();
        this.context = context;
        this.database = database;
        this.apiManager = apiManager;
        this.uiState = new q_2<>(Cleared.INSTANCE);
        this.devices = new q_2<>();
        final class DeviceListenerFactory extends k9.i_2 implements j9.a_2 {
            @Override
            public final Object w() {
                return new DeviceListener(MainActivityViewModel.this);
            }

            public DeviceListenerFactory() {
                super(0);
            }
        }
        DeviceListenerFactory factory = new DeviceListenerFactory();
        this.deviceListener = new x8.h_2<>(factory);
        this.disposables = new f8.a_2();
        // The listener is created lazily by the factory; the same instance is removed in
        // releaseResources, so both must go through getValue.
        DeviceSession.SessionHolder.INSTANCE.addListener((DeviceListener) this.deviceListener.getValue());
        final class MacAddressObserver extends k9.i_2 implements j9.l_2 {
            @Override
            public final Object b0(Object value) {
                MacAddress address = (MacAddress) value;
                MainActivityViewModel.this.uiState.i(new MacAddressUpdate(address));
                return x8.j_2.a;
            }

            public MacAddressObserver() {
                super(1);
            }
        }
        MacAddressObserver observer = new MacAddressObserver();
        ArrayList observers = MacAddressObservers.observers;
        // The observer is a new object per view model, so this check only stops the same instance
        // from being added twice.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
        this.subscribeToDeviceEvents();
        this.timeout = new TimeoutHandler(this);
    }

    /**
     * A non-null record id is published before the timer check; session states with ordinals 8 and
     * 9 arm the 60250 ms timeout.
     */
    public static final void access$handleStatusChange(MainActivityViewModel viewModel, String recordId) {
        if (recordId != null) {
            viewModel.uiState.i(new RecordId(recordId));
        }
        int ordinal = DeviceSession.SessionHolder.INSTANCE.state.ordinal();
        if (ordinal == 8 || ordinal == 9) {
            viewModel.timeout.startTimer(60250L);
        }
    }

    @Override
    public final void showIdle() {
        PageState pageState = this.pageState;
        if (pageState != null) {
            // Steps the page index back by one; with no page state only Cleared is published.
            pageState.setIndex(pageState.index - 1);
        }
        q_2<AppState> state = this.uiState;
        PageState pageState2 = this.pageState;
        state.i(pageState2 != null ? new Entries(pageState2.getEntries()) : Cleared.INSTANCE);
    }

    @Override
    public final void increaseProgress() {
        PageState pageState = this.pageState;
        if (pageState != null) {
            pageState.setIndex(pageState.index + 1);
        }
        q_2<AppState> state = this.uiState;
        PageState pageState2 = this.pageState;
        state.i(pageState2 != null ? new Entries(pageState2.getEntries()) : Cleared.INSTANCE);
    }

    @Override
    public final void setProgress(int value) {
        PageState pageState = this.pageState;
        if (pageState != null) {
            pageState.setIndex(value);
        }
        q_2<AppState> state = this.uiState;
        PageState pageState2 = this.pageState;
        state.i(pageState2 != null ? new Entries(pageState2.getEntries()) : Cleared.INSTANCE);
    }

    @Override
    public final void showDeviceInfo() {
        q_2<AppState> state = this.uiState;
        Device device = DeviceSession.SessionHolder.INSTANCE.currentDevice;
        AppState result;
        if (device != null) {
            boolean notReady = device.getConfig().isBusy();
            Context context = this.context;
            if (notReady) {
                String title = context.getString(R.string.title_action_failed);
                String message = context.getString(R.string.title_error_device_not_ready_save);
                result = new NamedValue(title, message);
            } else {
                String name = device.getName();
                // An empty device name falls back to the default name for the device type before
                // the file extension is appended.
                if (name.length() == 0) {
                    name = DeviceSession.getDefaultName(context, device.getDeviceType());
                }
                String fileName = Strings.builderOf(name).append(device.getConfig().getFileExtension()).toString();
                result = new FileName(fileName);
            }
        } else {
            result = Cleared.INSTANCE;
        }
        state.i(result);
    }

    @Override
    public final void showFirmwareInfo() {
        q_2<AppState> state = this.uiState;
        Device device = DeviceSession.SessionHolder.INSTANCE.currentDevice;
        state.i(device != null ? new PendingFiles(FileHelper.filesForDevice(this.context, device)) : Cleared.INSTANCE);
    }

    @Override
    public final void showFirmwareSelection() {
        q_2<AppState> state = this.uiState;
        Device device = DeviceSession.SessionHolder.INSTANCE.currentDevice;
        state.i(device != null ? new FirmwareSelection(FileHelper.filesForDevice(this.context, device)) : Cleared.INSTANCE);
    }

    @Override
    public final void refreshFiles() {
        this.scanFirmwareFiles(false);
    }

    @Override
    public final int getDemandCount(Device device) {
        // Devices without demand support always report zero.
        boolean supported = device.getFeatures().supportsDemands();
        int count = 0;
        if (supported) {
            MailRequestDatabase database = this.database;
            int records = database.countRecords(serviceUuid);
            Cursor cursor = database.openDatabase().query("DEMANDS", null, null, null, null, null, null);
            // the cursor is closed on both paths, suppressing a failure on close
            try {
                // getCount is read only if the cursor has a first row, so an empty table adds
                // nothing to the record count.
                if (cursor.moveToFirst()) {
                    count = cursor.getCount();
                }
            } catch (Throwable throwable) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable closeFailure) {
                        throwable.addSuppressed(closeFailure);
                    }
                }
                throw throwable;
            }
            cursor.close();
            // The total is the count of DEMANDS rows plus the records counted for the service
            // UUID.
            count += records;
        }
        return count;
    }

    @Override
    public final void showLoading() {
        this.uiState.i(Paused.INSTANCE);
    }

    @Override
    public final void showDemands() {
        this.uiState.i(new Attempt(this.database.countRecords(serviceUuid)));
    }

    @Override
    public final void showSuccess() {
        this.uiState.i(Done.INSTANCE);
    }

    @Override
    public final void showWarning() {
        this.uiState.i(Stopping.INSTANCE);
    }

    @Override
    public final void showOptions() {
        this.uiState.i(Options.INSTANCE);
    }

    @Override
    public final void releaseResources() {
        // Subscriptions are disposed before the database is closed, so running callbacks do not
        // query a closed database.
        this.disposables.d();
        this.database.close();
        DeviceSession session = DeviceSession.SessionHolder.INSTANCE;
        DeviceListener listener = (DeviceListener) this.deviceListener.getValue();
        session.listeners.remove(listener);
        BleScanManager.Holder.INSTANCE.release();
    }

    @Override
    public final void loadFileList() {
        q_2<AppState> state = this.uiState;
        Context context = this.context;
        ArrayList list = FileHelper.listFiles(context, FileCategory.DEFAULT);
        state.i(new FileList(list));
    }

    public final void sendStreamToDevice(Uri fileUri) {
        Context context = this.context;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(fileUri);
            if (inputStream == null) {
                throw new IOException(context.getString(R.string.uri_stream_exception));
            }
            Device dev = DeviceSession.SessionHolder.INSTANCE.currentDevice;
            if (dev != null) {
                DeviceConfig config = dev.getConfig();
                if (config != null) {
                    config.load(inputStream);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            this.uiState.i(new ErrorInfo(String.valueOf(exception.getMessage()), null));
        }
    }

    public final void loadFirmwareFile(Uri fileUri) {
        Context context = this.context;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(fileUri);
            if (inputStream == null) {
                throw new IOException(context.getString(R.string.uri_stream_exception));
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[0xFFFF];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            byte[] bytes = outputStream.toByteArray();
            FirmwareFileKt.validate(bytes);
            // The whole file is held in memory and validated before the upgrade starts; mask 6
            // makes the chunk size argument of 0 irrelevant.
            MainActivityViewModel.startFirmwareUpgrade$default(this, bytes, 0, 6);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            this.uiState.i(new ErrorInfo(String.valueOf(exception.getMessage()), null));
        }
    }

    public final void sendConfigurationFile(Uri fileUri) {
        Context context = this.context;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(fileUri);
            if (inputStream == null) {
                throw new IOException(context.getString(R.string.uri_stream_exception));
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[0xFFFF];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            byte[] bytes = outputStream.toByteArray();
            int fileType = 1;
            // Files shorter than 17 bytes keep type 1 and are rejected; the first byte picks the
            // type, and only type 2 is accepted here.
            if (bytes.length >= 17) {
                byte first = bytes[0];
                if (first == -102) {
                    fileType = 2;
                } else if (first == -101) {
                    fileType = 3;
                }
            }
            if (fileType != 2) {
                throw new IOException(context.getString(R.string.unknown_file_name));
            }
            Device dev = DeviceSession.SessionHolder.INSTANCE.currentDevice;
            if (dev != null) {
                dev.sendData(bytes);
            }
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            this.uiState.i(new ErrorInfo(String.valueOf(exception.getMessage()), null));
        }
    }

    public final void sendFirmwareFile(Uri fileUri) {
        Context context = this.context;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(fileUri);
            if (inputStream == null) {
                throw new IOException(context.getString(R.string.uri_stream_exception));
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[0xFFFF];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            byte[] bytes = outputStream.toByteArray();
            // Firmware sent this way must be at least 17 bytes long and start with byte -100;
            // anything else is reported through the error state.
            if (bytes.length < 17 || bytes[0] != -100) {
                throw new Exception(context.getString(R.string.unknown_file_name));
            }
            Device dev = DeviceSession.SessionHolder.INSTANCE.currentDevice;
            if (dev != null) {
                dev.sendData(bytes);
            }
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            this.uiState.i(new ErrorInfo(String.valueOf(exception.getMessage()), null));
        }
    }

    public final void uploadFile(boolean clearCache, Uri fileUri) {
        try {
            byte[] bytes = this.readAndCheckFile(clearCache, fileUri);
            Device dev = DeviceSession.SessionHolder.INSTANCE.currentDevice;
            if (dev == null) {
                return;
            }
            // Devices that need NFC get the bytes only after their NFC request completes; others
            // receive them at once.
            if (dev.getFeatures().isNfcRequired()) {
                dev.requestNfc(new ReaderConfigUpdate(this, bytes));
            } else {
                dev.sendData(bytes);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ErrorInfo errorInfo = new ErrorInfo(String.valueOf(exception.getMessage()), null);
            this.uiState.i(errorInfo);
        }
    }

    public final byte[] readAndCheckFile(boolean strict, Uri uri) throws IOException {
        Context context = this.context;
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        if (inputStream == null) {
            throw new IOException(context.getString(R.string.uri_stream_exception));
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[0xFFFF];
        while (true) {
            int read = inputStream.read(buffer);
            if (read == -1) {
                break;
            }
            outputStream.write(buffer, 0, read);
        }
        inputStream.close();
        byte[] bytes = outputStream.toByteArray();
        // Parsing throws on a malformed file, so callers never get unchecked bytes; strict is
        // passed on to the parser.
        FileHelper.parse(context, strict, bytes);
        return bytes;
    }

    public final void scanFirmwareFiles(boolean forceDelete) {
        f8.a_2 disposables = this.disposables;
        // drops the current subscriptions while keeping the container usable
        clear:
        {
            // The flag is read again inside the lock because the container may be disposed between
            // the first check and taking the lock.
            if (!disposables.w) {
                q8.b_2<f8.b_2> resources;
                synchronized (disposables) {
                    if (disposables.w) {
                        break clear;
                    }
                    resources = disposables.v;
                    // The set is detached under the lock and disposed outside it, so disposal
                    // callbacks do not run while the container is locked.
                    disposables.v = null;
                }
                f8.a_2.f(resources);
            }
        }
        // Clearing also removes the device event subscription, so it is re-subscribed before the
        // directory scan.
        this.subscribeToDeviceEvents();
        Context context = this.context;
        File filesDir = context.getFilesDir();
        ArrayList files = new ArrayList<>();
        ArrayList firmwares = new ArrayList<>();
        if (filesDir.isDirectory()) {
            File[] children = filesDir.listFiles();
            if (children != null) {
                for (File file : children) {
                    if (!file.isDirectory()) {
                        try {
                            InputStream inputStream = new FileInputStream(file);
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[0xFFFF];
                            while (true) {
                                int read = inputStream.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                outputStream.write(buffer, 0, read);
                            }
                            inputStream.close();
                            byte[] bytes = outputStream.toByteArray();
                            // Files that fail to read or parse are skipped; files and firmwares
                            // stay index-aligned because both are added only after parsing
                            // succeeds.
                            FirmwareFileKt.FirmwareFile firmwareFile = FileHelper.parse(context, false, bytes);
                            files.add(file);
                            firmwares.add(firmwareFile);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            }
        }
        // forceDelete is passed through with the lists; the scan itself deletes nothing.
        this.uiState.i(new FirmwareFiles(forceDelete, files, firmwares));
    }

    public final void renameDevice(String value) {
        BleScanManager.ScanResult result = this.connectedDevice;
        if (result != null && DeviceSession.SessionHolder.INSTANCE.renameDevice(this.context, result.getDevice(), value)) {
            this.uiState.i(Initial.INSTANCE);
        }
    }

    @Override
    public final void startDevice() {
        Device dev = DeviceSession.SessionHolder.INSTANCE.currentDevice;
        q_2<AppState> state = this.uiState;
        if (dev == null) {
            state.i(Cleared.INSTANCE);
            return;
        }
        state.i(Starting.INSTANCE);
        // The UI tick shows 10000 ms while the timer gets 10250 ms, leaving a margin before the
        // timeout fires.
        state.i(new Tick(10000L));
        dev.getCommands().start();
        this.timeout.startTimer(10250L);
    }

    @Override
    public final void stopDevice() {
        Device dev = DeviceSession.SessionHolder.INSTANCE.currentDevice;
        q_2<AppState> state = this.uiState;
        if (dev == null) {
            state.i(Cleared.INSTANCE);
            return;
        }
        state.i(Completed.INSTANCE);
        dev.getCommands().stop();
        this.timeout.startTimer(60250L);
    }

    @Override
    public final void applyChanges() {
        Device dev = DeviceSession.SessionHolder.INSTANCE.currentDevice;
        if (dev != null) {
            dev.apply();
        }
    }

    // bit 2 of the mask selects the default chunk size, bit 4 the default listener
    public static void startFirmwareUpgrade$default(MainActivityViewModel viewModel, byte[] data, int chunkSize, int mask) {
        if ((mask & 2) != 0) {
            chunkSize = 248;
        }
        UpgradeStateListener listener;
        if ((mask & 4) != 0) {
            listener = new UpgradeStateListener(viewModel);
        } else {
            listener = null;
        }
        // Marks the view model busy and drops the device link before the file is even parsed; a
        // file rejected below leaves both as they are.
        viewModel.busy = true;
        Device dev = DeviceSession.SessionHolder.INSTANCE.currentDevice;
        if (dev != null) {
            dev.disconnect();
        }
        // Uses j rather than i, unlike the other state updates in this class.
        viewModel.uiState.j(Refreshing.INSTANCE);
        try {
            // The first 32 bytes are the header and bytes 32 to 63 the info block, so the payload
            // starts at offset 64; copyOfRange pads with zeros when data is shorter than 32 or 64
            // bytes rather than throwing, and the parse and validity checks then decide.
            byte[] header = Arrays.copyOfRange(data, 0, 32);
            if (FirmwareFileKt.parseHeader(header) == null) {
                throw new IOException("Unknown firmware file format");
            }
            ByteArrays.readShortLe(4, header);
            ByteArrays.readShortLe(6, header);
            byte[] info = Arrays.copyOfRange(data, 32, 64);
            if (!FirmwareFileKt.isValidInfoBlock(info)) {
                throw new IOException("Unknown firmware file format");
            }
            byte kind = info[0];
            // The payload length is a little-endian int at offset 1 of the info block, right after
            // the one-byte kind.
            int size = ByteArrays.readIntLe(1, info);
            ByteArrays.readIntLe(5, info);
            // Sizes above 1048576 bytes (1 MiB) are refused before the end offset is computed, so
            // size + 64 cannot overflow int here.
            if (size > 1048576) {
                throw new IOException("Unsupported firmware size");
            }
            // Example: a 1000-byte payload ends at 1064, so data must hold at least 1064 bytes;
            // anything after that is ignored.
            int end = size + 64;
            if (end > data.length) {
                throw new IOException("Unknown firmware file format");
            }
            byte[] firmware = Arrays.copyOfRange(data, 64, end);
            Handler previousHandler = FirmwareUpdater.handler;
            UpgradeSession session = new UpgradeSession(firmware, chunkSize, listener);
            Handler handler = FirmwareUpdater.handler;
            // Pending callbacks of the updater's handler are cleared before the new session is
            // installed, so queued steps cannot run against the new session.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            FirmwareUpdater.session = session;
            // Any IOException from the checks above is only printed; busy stays true, the device
            // stays disconnected and the state stays Refreshing.
            FirmwareUpdater.current = session.start();
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }

    public final void startBluetoothUpdate(Uri fileUri) {
        BleScanManager.ScanResult result = this.connectedDevice;
        if (result != null) {
            BluetoothDevice bluetoothDevice = result.getDevice();
            try {
                InputStream inputStream = this.context.getContentResolver().openInputStream(fileUri);
                if (inputStream == null) {
                    String message = this.context.getString(R.string.uri_stream_exception);
                    throw new IOException(message);
                }
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[0xFFFF];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                inputStream.close();
                byte[] bytes = outputStream.toByteArray();
                FileTypes fileTypes = new FileTypes(bytes);
                // Only files recognised as type 3 go over the Bluetooth transport.
                if (fileTypes.type != 3) {
                    String message = this.context.getString(R.string.unknown_file_name);
                    throw new Exception(message);
                }
                Context context = this.context;
                ProgressCallback callback = new ProgressCallback(7, this);
                BluetoothTransportManager manager = BluetoothTransportManager.Holder.INSTANCE;
                // A transfer is started only when no transport session exists; a second call while
                // one runs returns without error and without sending.
                if (manager.session == null) {
                    manager.session = new BluetoothTransportManager.ResultHandler(context, bluetoothDevice, fileTypes, callback);
                }
                return;
            } catch (Exception exception) {
                exception.printStackTrace();
                q_2<AppState> state = this.uiState;
                String message = String.valueOf(exception.getMessage());
                state.i(new ErrorInfo(message, null));
            }
        }
    }

    public final void confirmRefresh(boolean clearCache) {
        if (clearCache) {
            this.scanFirmwareFiles(true);
            return;
        }
        Device dev = DeviceSession.SessionHolder.INSTANCE.currentDevice;
        Device.Features features;
        // NFC devices must meet the NFC requirement first; the rescan runs only through the
        // request's action.
        boolean nfcRequired = dev != null && (features = dev.getFeatures()) != null && features.isNfcRequired();
        if (nfcRequired) {
            final class RescanAction extends k9.i_2 implements j9.a_2 {
                @Override
                public final Object w() {
                    MainActivityViewModel.this.scanFirmwareFiles(false);
                    return x8.j_2.a;
                }

                public RescanAction() {
                    super(0);
                }
            }
            this.uiState.i(new Request(new NfcRequirement(this.context), new RescanAction()));
        } else {
            this.scanFirmwareFiles(false);
        }
    }

    @Override
    public final void issueMasterCards() {
        @d9.e(c = "org.dorbezo.acmc.main_screen.viewmodel.MainActivityViewModelImpl$onIssueMasterCardsClassicRequest$1", f = "MainActivityViewModelImpl.kt", l = {}, m = "invokeSuspend")
        final class IssueMasterCardsTask extends d9.i_2 implements j9.p_2 {
            @Override
            public final Object X(Object scope, Object completion) {
                return ((IssueMasterCardsTask) (Object) a((a0_2) scope, (b9.d_2) completion)).i(x8.j_2.a);
            }

            @Override
            public final Object i(Object result) {
                ad.f_2.A0(result);
                Device dev = DeviceSession.SessionHolder.INSTANCE.currentDevice;
                MainActivityViewModel viewModel = MainActivityViewModel.this;
                if (dev == null) {
                    viewModel.uiState.i(Cleared.INSTANCE);
                    return x8.j_2.a;
                }
                viewModel.uiState.i(Ready.INSTANCE);
                dev.getCommands().issueMasterCards();
                viewModel.timeout.startTimer(60250L);
                return x8.j_2.a;
            }

            public IssueMasterCardsTask(b9.d_2<? super IssueMasterCardsTask> completion) {
                super(2, (b9.d_2) completion);
            }

            @Override
            public final b9.d_2<x8.j_2> a(Object value, b9.d_2<?> completion) {
                return (b9.d_2<x8.j_2>) (b9.d_2) new IssueMasterCardsTask((b9.d_2) completion);
            }
        }
        // The master card command runs in a coroutine on this view model's scope; a missing device
        // publishes Cleared instead.
        ad.f_2.e0(z4.a_2.z(this), null, 0, new IssueMasterCardsTask(null), 3);
    }

    public final void subscribeToDeviceEvents() {
        u8.a_2 subject = EventBus.portSubject;
        e8.g_2 scheduler = d8.b_2.a;
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        int bufferSize = e8.b_2.a;
        if (bufferSize <= 0) {
            throw new IllegalArgumentException(c8.b_2.a("bufferSize > 0 required but it was ", bufferSize));
        }
        e8.d_2 observable = new m8.c_2<>(subject, scheduler, bufferSize);
        g8.b_2 consumer = new g8.b_2() {
            @Override
            public final void accept(Object value) {
                int intValue = ((Number) value).intValue();
                Device device = DeviceSession.SessionHolder.INSTANCE.currentDevice;
                String address = null;
                int deviceType;
                String typeName;
                // Device type 0 and a missing device both give the text "null", as does a missing
                // MAC address below.
                if (device != null && (deviceType = device.getDeviceType()) != 0) {
                    typeName = Strings.deviceTypeName(deviceType);
                } else {
                    typeName = null;
                }
                String typeText = String.valueOf(typeName);
                if (device != null) {
                    MacAddress macAddress = device.getMacAddress();
                    if (macAddress != null) {
                        address = macAddress.format();
                    }
                }
                String addressText = String.valueOf(address);
                MainActivityViewModel viewModel = MainActivityViewModel.this;
                viewModel.uiState.i(Opened.INSTANCE);
                ConnectCallback connectCallback = new ConnectCallback(viewModel);
                // Every port value triggers a lookup of the latest firmware for the device type;
                // each request's observer is added to disposables so clearing cancels it.
                e8.h_2 request = viewModel.apiManager.api.getLatestFirmware(typeText, intValue);
                p8.b_2 ioScheduler = t8.a_2.b;
                Objects.requireNonNull(ioScheduler, "scheduler is null");
                n8.b_2 subscribed = new n8.b_2<>(request, ioScheduler);
                Objects.requireNonNull(ioScheduler, "scheduler is null");
                e8.h_2 observed = new n8.a_2<>(subscribed, ioScheduler);
                SuccessHandler onSuccess = new SuccessHandler<>(viewModel, addressText, connectCallback);
                ErrorHandler onError = new ErrorHandler<>(connectCallback, viewModel);
                k8.b_2 observer = new k8.b_2<>(onSuccess, onError);
                observed.a(observer);
                viewModel.disposables.c(observer);
            }
        };
        k8.c_2 observer = new k8.c_2<>(consumer);
        observable.a(observer);
        this.disposables.c(observer);
    }

    public final void checkDeviceReady() {
        Device dev = DeviceSession.SessionHolder.INSTANCE.currentDevice;
        if (dev != null) {
            if (dev.hasPendingChanges()) {
                this.uiState.i(ConfirmDisconnect.INSTANCE);
            } else {
                dev.disconnect();
            }
        }
    }

    public final void setServerEnvironment(int serverEnvironment) {
        FirmwareApiFactory factory = this.apiManager;
        ServerPreferences serverPreferences = factory.serverPreferences;
        SharedPreferences.Editor editor = serverPreferences.preferences.edit();
        // The choice is saved first, and the base URL is then taken from what the preferences
        // return.
        editor.putString("selectedServerEnvironmentKey", ServerEnvironments.nameOf(serverEnvironment));
        editor.apply();
        int ordinal = Ordinals.of(serverPreferences.getEnvironment());
        String baseUrl;
        if (ordinal != 0) {
            if (ordinal != 1) {
                // Only ordinals 0 and 1 are handled; any other value throws.
                throw new NoWhenBranchMatchedException();
            }
            if (!k9.h_2.a(u_2.a(FirmwareApi.class), u_2.a(FirmwareApi.class))) {
                throw new IllegalStateException("No dev address for this api provided!");
            }
            baseUrl = "https://dev-updates.example:8093/";
        } else {
            if (!k9.h_2.a(u_2.a(FirmwareApi.class), u_2.a(FirmwareApi.class))) {
                throw new IllegalStateException("No prod address for this api provided!");
            }
            baseUrl = "https://updates.example:8093/";
        }
        // The new client replaces the factory's api, so later requests go to the chosen server.
        Object api = RetrofitClient.provideClient(baseUrl).create();
        factory.api = (FirmwareApi) api;
    }

    public static void clearFirmwareCache(Context context) {
        File directory = new File(context.getFilesDir(), "latest_firmware");
        h9.a_2 walk = new h9.a_2(directory);
        y8.b_2 iterator = walk.new b_2();
        // The walk continues after a failed delete; deleted ends false if any file remains, but
        // the result is not returned.
        boolean deleted = true;
        while (iterator.hasNext()) {
            File file = (File) iterator.next();
            if ((file.delete() || !file.exists()) && deleted) {
                deleted = true;
                continue;
            }
            deleted = false;
        }
    }

    public static final class TimeoutHandler extends TimerHolder {
        public final MainActivityViewModel viewModel;

        public TimeoutHandler(MainActivityViewModel viewModel) {
            super();
            this.viewModel = viewModel;
        }
    }
}
