/*
 * Turns menu actions, device events and picked files into AppState values on uiState. Most actions
 * read the current Device from the shared DeviceSession holder and fall back to Cleared when no
 * device is connected. Files chosen by URI are read fully into memory and checked by their header
 * or by FileHelper.parse. They are then sent to the device, wrapped in an NFC request, or split
 * into a firmware payload that is handed to FirmwareUpdater. A subscription to the update dialog's
 * shared subject starts firmware downloads through apiManager, and these subscriptions are kept in
 * disposables. The constructor registers listeners on process-wide holders, and releaseResources
 * removes them again.
 */
package app.firmware2;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import firmware.api.FirmwareApi;
import firmware.api.FirmwareApiFactory;
import firmware.api.ApiClientFactory;

import viewmodel.ViewModelOwner;

import util.ProductTypeUtil;

import env.ServerEnvironments;

import app.firmware.FirmwareUpdateFragment;

import device.protocol.FileTypes;
import device.protocol.FirmwareFile;
import device.protocol.MacAddress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.Subject;

import okhttp3.ResponseBody;

import org.model.firmware.FirmwareInfo;

import retrofit2.Response;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScope;

import app.mailrequest.Device;
import app.mailrequest.CardSettings;
import app.mailrequest.DeviceSession;
import app.mailrequest.MailRequestDatabase;

import org.dorbezo.acmc.R;

import permission.check.NfcRequirement;

import settings.AppPreferences;

import app.reader.BluetoothTransportManager;

import bluetooth.BleScanManager;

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
import app.state2.Initial;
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
import app.state2.SelectedFiles;
import app.state2.SerialRequest;
import app.state2.Snapshot;
import app.state2.Stopping;
import app.state2.Tick;
import app.state2.TimerHolder;

import updater.FirmwareUpdater;
import updater.MacAddressObservers;

import upgrade.UpgradeSession;

import app.util.bytes.ByteArrays;
import bytes.Crypt;

import text.Strings;

/**
 * All results reach the screen as states on uiState. Code that may run off the main thread uses
 * postValue, which LiveData accepts from any thread, instead of setValue.
 */
public final class MainActivityViewModel extends ViewModel implements SettingsListener {
    public final Context context;

    public final MailRequestDatabase database;

    public final FirmwareApiFactory apiManager;

    /**
     * Starts as Cleared, and each action replaces the previous state rather than adding to it.
     */
    public final MutableLiveData<AppState> uiState;

    public final MutableLiveData<List<BleScanManager.Beacon>> devices;

    /**
     * Although the listener is declared lazy, the constructor reads it at once, so it exists from
     * construction. releaseResources reads the same instance to unregister it.
     */
    public final Lazy<ViewModelListener> deviceListener;

    /**
     * Restarted with 60250 after relay commands and after status changes in states 8 or 9, and
     * with 10250 after startDevice.
     */
    public final TimeoutHandler timeout;

    /**
     * Stays null until assigned from outside this class, and while it is null the paging methods
     * emit Cleared.
     */
    public PageState pageState;

    /**
     * The beacon selected for connecting. renameDevice and startBluetoothUpdate do nothing while
     * it is null.
     */
    public BleScanManager.Beacon connectedDevice;

    public final CompositeDisposable disposables;

    /**
     * Set by startFirmwareUpgrade$default when an upgrade begins, and cleared there only when the
     * file is rejected.
     */
    public boolean busy;

    /**
     * Kept so that releaseResources can remove this exact instance from the global
     * MacAddressObservers list.
     */
    private final Function1<MacAddress, Unit> macAddressObserver;

    /**
     * The key passed to countConfirmable in both getDemandCount and reset.
     */
    public static final UUID serviceUuid;

    static {
        serviceUuid = UUID.fromString("6DBA3E9E-F6E0-4B65-B6A8-1C259E306918");
    }

    public static final Crypt.Encoding keyMaterial = new Crypt.Encoding(
            -2084658916,
            -1523279691,
            227976017,
            1331110099,
            2137325827,
            -1050070171,
            1349831955,
            -1612217311
    );

    /**
     * Registers in this order: the device listener with the session holder, then the MAC observer
     * in the shared list, then the subject subscription. These registrations outlive the view
     * model unless releaseResources removes them.
     */
    public MainActivityViewModel(Context context, MailRequestDatabase database, FirmwareApiFactory apiManager) {
        super();
        this.context = context;
        this.database = database;
        this.apiManager = apiManager;
        this.uiState = new MutableLiveData<>(Cleared.INSTANCE);
        this.devices = new MutableLiveData<>();
        final class DeviceListenerFactory extends Lambda<ViewModelListener> implements Function0<ViewModelListener> {
            @Override
            public final ViewModelListener invoke() {
                return new ViewModelListener(MainActivityViewModel.this);
            }

            public DeviceListenerFactory() {
                super(0);
            }
        }
        DeviceListenerFactory factory = new DeviceListenerFactory();
        this.deviceListener = LazyKt.lazy(factory);
        this.disposables = new CompositeDisposable();
        DeviceSession.SessionHolder.INSTANCE.addListener(this.deviceListener.getValue());
        final class MacAddressObserver extends Lambda<Unit> implements Function1<MacAddress, Unit> {
            @Override
            public final Unit invoke(MacAddress value) {
                // Each MAC address reported through the shared observer list becomes a
                // SerialRequest state. Because LiveData.setValue throws off the main thread, this
                // observer has to be invoked on the main thread.
                MainActivityViewModel.this.uiState.setValue(new SerialRequest(value));
                return Unit.INSTANCE;
            }

            public MacAddressObserver() {
                super(1);
            }
        }
        MacAddressObserver observer = new MacAddressObserver();
        this.macAddressObserver = observer;
        ArrayList<Function1<MacAddress, Unit>> observers = MacAddressObservers.observers;
        // The contains check keeps the same observer from being added twice.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
        // Subscribes before timeout is assigned. The consumer never touches timeout, so this order
        // does not matter here.
        this.subscribeToDeviceEvents();
        this.timeout = new TimeoutHandler(this);
    }

    /**
     * A non-null record id is shown as a RecordId state. The timeout is restarted only when the
     * session state's ordinal is 8 or 9, using the same 60250 as stopDevice and issueMasterCards.
     */
    public static final void handleStatusChange(MainActivityViewModel viewModel, String recordId) {
        if (recordId != null) {
            viewModel.uiState.setValue(new RecordId(recordId));
        }
        int ordinal = DeviceSession.SessionHolder.INSTANCE.state.ordinal();
        if (ordinal == 8 || ordinal == 9) {
            viewModel.timeout.startTimer(60250L);
        }
    }

    @Override
    public final void back() {
        PageState pageState = this.pageState;
        if (pageState != null) {
            // Moves one page back. openTemplates moves one page forward and goToPage jumps to a
            // given page. None of them checks bounds, so any limiting is left to
            // PageState.setCurrentPage.
            pageState.setCurrentPage(pageState.currentPage - 1);
        }
        MutableLiveData<AppState> state = this.uiState;
        PageState pageState2 = this.pageState;
        // Entries for the current page is emitted even when the page did not change, so the list
        // is shown again.
        state.setValue(pageState2 != null ? new Entries(pageState2.getCurrentItems()) : Cleared.INSTANCE);
    }

    @Override
    public final void openTemplates() {
        PageState pageState = this.pageState;
        if (pageState != null) {
            pageState.setCurrentPage(pageState.currentPage + 1);
        }
        MutableLiveData<AppState> state = this.uiState;
        PageState pageState2 = this.pageState;
        state.setValue(pageState2 != null ? new Entries(pageState2.getCurrentItems()) : Cleared.INSTANCE);
    }

    @Override
    public final void goToPage(int value) {
        PageState pageState = this.pageState;
        if (pageState != null) {
            pageState.setCurrentPage(value);
        }
        MutableLiveData<AppState> state = this.uiState;
        PageState pageState2 = this.pageState;
        state.setValue(pageState2 != null ? new Entries(pageState2.getCurrentItems()) : Cleared.INSTANCE);
    }

    @Override
    public final void save() {
        MutableLiveData<AppState> state = this.uiState;
        Device device = DeviceSession.SessionHolder.INSTANCE.connection;
        AppState result;
        if (device != null) {
            // A config with unsaved changes blocks saving and produces a failure title and message
            // instead of a file name.
            boolean notReady = device.getConfig().isDirty();
            Context context = this.context;
            if (notReady) {
                String title = context.getString(R.string.title_action_failed);
                String message = context.getString(R.string.title_error_device_not_ready_save);
                result = new NamedValue(title, message);
            } else {
                String name = device.getName();
                // An empty device name is replaced by the title for the device type, so the file
                // name is never just the extension.
                if (name.length() == 0) {
                    name = DeviceSession.getDeviceTitle(context, device.getDeviceType());
                }
                // The file name is the device name followed by the config's own file extension.
                String fileName = new StringBuilder(name).append(device.getConfig().getFileExtension()).toString();
                result = new FileName(fileName);
            }
        } else {
            result = Cleared.INSTANCE;
        }
        state.setValue(result);
    }

    @Override
    public final void manageTemplates() {
        MutableLiveData<AppState> state = this.uiState;
        Device device = DeviceSession.SessionHolder.INSTANCE.connection;
        // manageTemplates and restore list the same device files. Only the state type differs,
        // PendingFiles here and SelectedFiles in restore, so the two flows can be told apart.
        state.setValue(device != null ? new PendingFiles(FileHelper.filesForDevice(this.context, device)) : Cleared.INSTANCE);
    }

    @Override
    public final void restore() {
        MutableLiveData<AppState> state = this.uiState;
        Device device = DeviceSession.SessionHolder.INSTANCE.connection;
        state.setValue(device != null ? new SelectedFiles(FileHelper.filesForDevice(this.context, device)) : Cleared.INSTANCE);
    }

    public final void refreshFiles() {
        // Rescans without forcing deletion, which also rebuilds the event subscription as
        // described in scanFirmwareFiles.
        this.scanFirmwareFiles(false);
    }

    @Override
    public final int getDemandCount(Device device) {
        // Returns 0 for devices whose settings do not support demands. Otherwise the result is the
        // number of rows in the DEMANDS table plus the confirmable records for serviceUuid.
        boolean supported = device.getSettings().supportsDemands();
        int count = 0;
        if (supported) {
            MailRequestDatabase database = this.database;
            int records = database.countConfirmable(serviceUuid);
            Cursor cursor = database.readableDb().query("DEMANDS", null, null, null, null, null, null);
            // the cursor is closed on both paths, suppressing a failure on close
            try {
                // moveToFirst only tests that the table is not empty, while getCount counts every
                // row. For example, 3 rows and 2 confirmable records give 5, and an empty table
                // with 2 confirmable records gives 2.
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
                // The original failure is rethrown after the cursor is closed, so the confirmable
                // records are never added on this path.
                throw throwable;
            }
            cursor.close();
            count += records;
        }
        return count;
    }

    @Override
    public final void showLog() {
        this.uiState.setValue(Paused.INSTANCE);
    }

    @Override
    public final void reset() {
        // The Attempt state carries the current count of confirmable records for serviceUuid.
        this.uiState.setValue(new Attempt(this.database.countConfirmable(serviceUuid)));
    }

    @Override
    public final void openAccess() {
        this.uiState.setValue(Done.INSTANCE);
    }

    @Override
    public final void openLog() {
        this.uiState.setValue(Stopping.INSTANCE);
    }

    @Override
    public final void openSettings() {
        this.uiState.setValue(Options.INSTANCE);
    }

    /**
     * The menu model has about and help actions, but no item places them and this screen has no
     * about or help page.
     */
    @Override
    public final void showAbout() {
        throw new UnsupportedOperationException("Unsupported operation");
    }

    @Override
    public final void showHelp() {
        throw new UnsupportedOperationException("Unsupported operation");
    }

    public final void releaseResources() {
        // dispose, unlike the clear used in scanFirmwareFiles, also disposes at once anything
        // added to the container later. A subscription made after this point would therefore be
        // cancelled immediately.
        this.disposables.dispose();
        this.database.close();
        DeviceSession session = DeviceSession.SessionHolder.INSTANCE;
        ViewModelListener listener = this.deviceListener.getValue();
        // Undoes the constructor's registrations on the shared session and the MAC observer list,
        // so this view model no longer receives their events.
        session.listeners.remove(listener);
        MacAddressObservers.observers.remove(this.macAddressObserver);
        BleScanManager.Holder.INSTANCE.release();
    }

    @Override
    public final void upgrade() {
        MutableLiveData<AppState> state = this.uiState;
        Context context = this.context;
        // Lists the files in the DEFAULT category so one can be picked for the upgrade.
        ArrayList list = FileHelper.listFiles(context, FileCategory.DEFAULT);
        state.setValue(new FileList(list));
    }

    public final void sendStreamToDevice(Uri fileUri) {
        Context context = this.context;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(fileUri);
            if (inputStream == null) {
                throw new IOException(context.getString(R.string.uri_stream_exception));
            }
            Device dev = DeviceSession.SessionHolder.INSTANCE.connection;
            if (dev != null) {
                CardSettings config = dev.getConfig();
                if (config != null) {
                    // The stream is handed to loadFirmware still open. When there is no device or
                    // no config, nothing is sent and no state changes.
                    config.loadFirmware(inputStream);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // String.valueOf turns a null exception message into the text "null", so ErrorInfo
            // always gets a string.
            this.uiState.setValue(new ErrorInfo(String.valueOf(exception.getMessage()), null));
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
            // Reads the whole stream in chunks of up to 65535 bytes and writes only the count read
            // on each pass. For example, a 100000-byte file arrives as 65535 bytes and then 34465
            // bytes.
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
            // The file is validated first, and startFirmwareUpgrade$default then applies its own
            // header checks.
            FirmwareFile.validate(bytes);
            // A mask of 6 has both bit 2 and bit 4 set, so the 0 passed here is replaced by a
            // chunk size of 248 and a FileUploaderListener is created.
            MainActivityViewModel.startFirmwareUpgrade$default(this, bytes, 0, 6);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            this.uiState.setValue(new ErrorInfo(String.valueOf(exception.getMessage()), null));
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
            // The type defaults to 1. A file of at least 17 bytes is typed by its first byte: -102
            // gives 2 and -101 gives 3.
            int fileType = 1;
            if (bytes.length >= 17) {
                byte first = bytes[0];
                if (first == -102) {
                    fileType = 2;
                } else if (first == -101) {
                    fileType = 3;
                }
            }
            // Only type 2 is accepted, so type 3, type 1 and any file shorter than 17 bytes all
            // fail with unknown_file_name.
            if (fileType != 2) {
                throw new IOException(context.getString(R.string.unknown_file_name));
            }
            Device dev = DeviceSession.SessionHolder.INSTANCE.connection;
            if (dev != null) {
                // With no connected device the file is read and checked but not sent, and no state
                // is set.
                dev.sendData(bytes);
            }
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            this.uiState.setValue(new ErrorInfo(String.valueOf(exception.getMessage()), null));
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
            // The length test comes first, so bytes[0] is read only when at least 17 bytes exist.
            // The first byte must be -100.
            if (bytes.length < 17 || bytes[0] != -100) {
                throw new Exception(context.getString(R.string.unknown_file_name));
            }
            Device dev = DeviceSession.SessionHolder.INSTANCE.connection;
            if (dev != null) {
                dev.sendData(bytes);
            }
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            this.uiState.setValue(new ErrorInfo(String.valueOf(exception.getMessage()), null));
        }
    }

    public final void uploadFile(boolean clearCache, Uri fileUri) {
        try {
            // clearCache is passed to readAndCheckFile as its strict flag.
            byte[] bytes = this.readAndCheckFile(clearCache, fileUri);
            Device dev = DeviceSession.SessionHolder.INSTANCE.connection;
            if (dev == null) {
                // With no device the method returns silently once the file has been read and
                // checked.
                return;
            }
            if (dev.getSettings().isNfcRequired()) {
                // Readers that require NFC receive the bytes through a ReaderConfigUpdate given to
                // requestNfc. Other readers receive them directly.
                dev.requestNfc(new ReaderConfigUpdate(this, bytes));
            } else {
                dev.sendData(bytes);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ErrorInfo errorInfo = new ErrorInfo(String.valueOf(exception.getMessage()), null);
            // postValue: a downloaded firmware file reaches this on the io thread.
            this.uiState.postValue(errorInfo);
        }
    }

    /**
     * strict is forwarded to FileHelper.parse. Any exception from opening, reading or parsing the
     * file reaches the caller, and the bytes are returned unchanged.
     */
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
        FileHelper.parse(context, strict, bytes);
        return bytes;
    }

    public final void scanFirmwareFiles(boolean forceDelete) {
        CompositeDisposable disposables = this.disposables;
        // drops the current subscriptions while keeping the container usable
        disposables.clear();
        // Re-subscribes because clear also dropped the shared-subject subscription and any
        // download still in flight. Without this, later firmware choices would be ignored.
        this.subscribeToDeviceEvents();
        Context context = this.context;
        File filesDir = context.getFilesDir();
        ArrayList files = new ArrayList<>();
        ArrayList firmwares = new ArrayList<>();
        // A files directory that is missing, or that returns null from listFiles, still produces a
        // Snapshot with empty lists.
        if (filesDir.isDirectory()) {
            File[] children = filesDir.listFiles();
            if (children != null) {
                for (File file : children) {
                    // Subdirectories are skipped, so only the top level of the files directory is
                    // scanned.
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
                            // Parsing here is non-strict. A file that fails is logged and left out
                            // of the results.
                            FirmwareFile.FirmwareType firmwareFile = FileHelper.parse(context, false, bytes);
                            // Both lists are appended together after a successful parse, so index
                            // i in files matches index i in firmwares.
                            files.add(file);
                            firmwares.add(firmwareFile);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            }
        }
        this.uiState.setValue(new Snapshot(forceDelete, files, firmwares));
    }

    public final void renameDevice(String value) {
        BleScanManager.Beacon result = this.connectedDevice;
        // Connects the selected beacon's BluetoothDevice using value. Initial is set only when
        // connect returns true, so a failed connect leaves the state unchanged.
        if (result != null && DeviceSession.SessionHolder.INSTANCE.connect(this.context, result.getDevice(), value)) {
            this.uiState.setValue(Initial.INSTANCE);
        }
    }

    public final void startDevice() {
        Device dev = DeviceSession.SessionHolder.INSTANCE.connection;
        MutableLiveData<AppState> state = this.uiState;
        if (dev == null) {
            state.setValue(Cleared.INSTANCE);
            return;
        }
        state.setValue(Starting.INSTANCE);
        // The timer is started 250 longer than the 10000 tick shown to the user (10000 + 250 =
        // 10250).
        state.setValue(new Tick(10000L));
        dev.getRelays().issueMifareClassic();
        this.timeout.startTimer(10250L);
    }

    public final void stopDevice() {
        Device dev = DeviceSession.SessionHolder.INSTANCE.connection;
        MutableLiveData<AppState> state = this.uiState;
        if (dev == null) {
            state.setValue(Cleared.INSTANCE);
            return;
        }
        state.setValue(Completed.INSTANCE);
        // Shows Completed, issues the MIFARE Plus command, then waits with the long timeout of
        // 60250.
        dev.getRelays().issueMifarePlus();
        this.timeout.startTimer(60250L);
    }

    @Override
    public final void refresh() {
        Device dev = DeviceSession.SessionHolder.INSTANCE.connection;
        if (dev != null) {
            // Applies the device's settings without changing uiState.
            dev.apply();
        }
    }

    // bit 2 of the mask selects the default chunk size, bit 4 the default listener
    public static void startFirmwareUpgrade$default(MainActivityViewModel viewModel, byte[] data, int chunkSize, int mask) {
        // For example, loadFirmwareFile passes a mask of 6: 6 & 2 is non-zero, so chunkSize
        // becomes 248, and 6 & 4 is non-zero, so a listener is created.
        if ((mask & 2) != 0) {
            chunkSize = 248;
        }
        FileUploaderListener listener;
        if ((mask & 4) != 0) {
            listener = new FileUploaderListener(viewModel);
        } else {
            listener = null;
        }
        // Marks the view model busy and drops the device link before the file is even parsed; a
        // file rejected below stays disconnected. Busy, the view model ignores the OFFLINE that
        // would clear the session, so the session is cleared here, the link closed with it.
        viewModel.busy = true;
        Device dev = DeviceSession.SessionHolder.INSTANCE.connection;
        if (dev != null) {
            dev.disconnect();
            DeviceSession.SessionHolder.INSTANCE.reset();
        }
        // Uses postValue so the Refreshing state can be published from any thread.
        viewModel.uiState.postValue(Refreshing.INSTANCE);
        try {
            // Expected layout: bytes 0 to 31 are the header, bytes 32 to 63 are the info block,
            // and the firmware payload starts at byte 64.
            byte[] header = Arrays.copyOfRange(data, 0, 32);
            if (FirmwareFile.parseHeader(header) == null) {
                throw new IOException("Unknown firmware file format");
            }
            ByteArrays.readShortLe(4, header);
            ByteArrays.readShortLe(6, header);
            byte[] info = Arrays.copyOfRange(data, 32, 64);
            if (!FirmwareFile.isValidInfoBlock(info)) {
                throw new IOException("Unknown firmware file format");
            }
            byte kind = info[0];
            // The payload size is a little-endian int at offset 1 of the info block.
            int size = ByteArrays.readIntLe(1, info);
            ByteArrays.readIntLe(5, info);
            // Payloads larger than 1048576 bytes (1 MiB) are refused.
            if (size > 1048576) {
                throw new IOException("Unsupported firmware size");
            }
            // For example, a size of 4096 gives an end of 4160, so the data must hold at least
            // 4160 bytes. Any bytes after end are ignored.
            int end = size + 64;
            if (end > data.length) {
                throw new IOException("Unknown firmware file format");
            }
            byte[] firmware = Arrays.copyOfRange(data, 64, end);
            Handler previousHandler = FirmwareUpdater.handler;
            UpgradeSession session = new UpgradeSession(firmware, chunkSize, listener);
            Handler handler = FirmwareUpdater.handler;
            if (handler != null) {
                // Clears every queued callback and message on the shared handler before the new
                // session replaces the old one, so steps queued for an earlier session do not run
                // against it.
                handler.removeCallbacksAndMessages(null);
            }
            // The session is stored globally before it is started, and the value returned by start
            // is kept in FirmwareUpdater.current.
            FirmwareUpdater.session = session;
            FirmwareUpdater.current = session.start();
        } catch (IOException iOException) {
            iOException.printStackTrace();
            // A rejected file ends the upgrade: session states are handled again and the error is
            // shown in place of Refreshing.
            viewModel.busy = false;
            viewModel.uiState.postValue(new ErrorInfo(String.valueOf(iOException.getMessage()), null));
        }
    }

    public final void startBluetoothUpdate(Uri fileUri) {
        BleScanManager.Beacon result = this.connectedDevice;
        // Without a selected beacon the call does nothing and sets no state.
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
                // Only files that FileTypes classifies as type 3 are accepted for a Bluetooth
                // update.
                if (fileTypes.type != 3) {
                    String message = this.context.getString(R.string.unknown_file_name);
                    throw new Exception(message);
                }
                Context context = this.context;
                ViewModelOwner callback = new ViewModelOwner(this);
                BluetoothTransportManager manager = BluetoothTransportManager.InstanceHolder.INSTANCE;
                // A handler is created only when none exists. A call made while a transfer handler
                // is present is therefore ignored without an error.
                if (manager.handler == null) {
                    manager.handler = new BluetoothTransportManager.ResultHandler(context, bluetoothDevice, fileTypes, callback);
                }
                return;
            } catch (Exception exception) {
                exception.printStackTrace();
                MutableLiveData<AppState> state = this.uiState;
                String message = String.valueOf(exception.getMessage());
                state.setValue(new ErrorInfo(message, null));
            }
        }
    }

    public final void confirmRefresh(boolean clearCache) {
        if (clearCache) {
            // Clearing the cache rescans with forced deletion and skips the NFC check entirely.
            this.scanFirmwareFiles(true);
            return;
        }
        Device dev = DeviceSession.SessionHolder.INSTANCE.connection;
        Device.ReaderControls features;
        // A missing device or missing settings is treated as not requiring NFC.
        boolean nfcRequired = dev != null && (features = dev.getSettings()) != null && features.isNfcRequired();
        if (nfcRequired) {
            final class RescanAction extends Lambda<Unit> implements Function0<Unit> {
                @Override
                public final Unit invoke() {
                    MainActivityViewModel.this.scanFirmwareFiles(false);
                    return Unit.INSTANCE;
                }

                public RescanAction() {
                    super(0);
                }
            }
            // The rescan is placed in the Request as a deferred action, so no scan runs here.
            this.uiState.setValue(new Request(new NfcRequirement(this.context), new RescanAction()));
        } else {
            this.scanFirmwareFiles(false);
        }
    }

    /**
     * Runs in viewModelScope, which is cancelled when the view model is cleared and dispatches on
     * the main thread, so setValue is allowed inside. The task shows Ready, issues the master card
     * command, then starts the 60250 timeout.
     */
    public final void issueMasterCards() {
        @DebugMetadata(c = "org.dorbezo.acmc.main_screen.viewmodel.MainActivityViewModelImpl$onIssueMasterCardsClassicRequest$1", f = "MainActivityViewModelImpl.kt", l = {}, m = "invokeSuspend")
        final class IssueMasterCardsTask extends SuspendLambda implements Function2<Object, Object, Object> {
            @Override
            public final Object invoke(Object scope, Object completion) {
                return ((IssueMasterCardsTask) (Object) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            }

            @Override
            public final Object invokeSuspend(Object result) {
                ResultKt.throwOnFailure(result);
                Device dev = DeviceSession.SessionHolder.INSTANCE.connection;
                MainActivityViewModel viewModel = MainActivityViewModel.this;
                if (dev == null) {
                    viewModel.uiState.setValue(Cleared.INSTANCE);
                    return Unit.INSTANCE;
                }
                viewModel.uiState.setValue(Ready.INSTANCE);
                dev.getRelays().issueMasterId();
                viewModel.timeout.startTimer(60250L);
                return Unit.INSTANCE;
            }

            public IssueMasterCardsTask(Continuation<? super IssueMasterCardsTask> completion) {
                super(2, (Continuation) completion);
            }

            @Override
            public final Continuation<Unit> create(Object value, Continuation<?> completion) {
                return (Continuation<Unit>) (Continuation) new IssueMasterCardsTask((Continuation) completion);
            }
        }
        // EmptyCoroutineContext adds nothing to the scope's own context, and DEFAULT start
        // schedules the task immediately.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new IssueMasterCardsTask(null));
    }

    public final void subscribeToDeviceEvents() {
        // Each call adds one more subscription to the shared subject. scanFirmwareFiles clears the
        // old one first, so only a single subscription remains.
        Subject<Object> subject = FirmwareUpdateFragment.Companion.getSharedSubject();
        Scheduler scheduler = AndroidSchedulers.mainThread();
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        // Flowable.bufferSize is RxJava's default prefetch size, which is 128 unless the
        // rx3.buffer-size system property overrides it.
        int bufferSize = Flowable.bufferSize();
        if (bufferSize <= 0) {
            throw new IllegalArgumentException("bufferSize > 0 required but it was " + bufferSize);
        }
        // Events are delivered on the main thread. Passing false for delayError lets an error
        // overtake items still waiting in the queue.
        Observable<Object> observable = subject.observeOn(scheduler, false, bufferSize);
        Consumer<Object> consumer = new Consumer<Object>() {
            @Override
            public final void accept(Object value) {
                // The update dialog publishes the chosen FirmwareInfo; its version is downloaded.
                int intValue = ((FirmwareInfo) value).getFirmwareVersion();
                Device device = DeviceSession.SessionHolder.INSTANCE.connection;
                String address = null;
                int deviceType;
                String typeName;
                // With no device, or a device type of 0, typeName stays null and String.valueOf
                // sends the text "null" as the type. The address is handled the same way.
                if (device != null && (deviceType = device.getDeviceType()) != 0) {
                    typeName = Strings.deviceTypeName(deviceType);
                } else {
                    typeName = null;
                }
                String typeText = String.valueOf(typeName);
                if (device != null) {
                    MacAddress macAddress = device.getStatus();
                    if (macAddress != null) {
                        address = macAddress.formatHex();
                    }
                }
                String addressText = String.valueOf(address);
                MainActivityViewModel viewModel = MainActivityViewModel.this;
                // Opened is shown before the download request is started.
                viewModel.uiState.setValue(Opened.INSTANCE);
                ErrorStateHandler connectCallback = new ErrorStateHandler(viewModel);
                Single<Response<ResponseBody>> request = viewModel.apiManager.api.downloadFirmware(typeText, intValue);
                Scheduler ioScheduler = Schedulers.io();
                Objects.requireNonNull(ioScheduler, "scheduler is null");
                Single<Response<ResponseBody>> subscribed = request.subscribeOn(ioScheduler);
                Objects.requireNonNull(ioScheduler, "scheduler is null");
                // Both subscribing and observing happen on the io scheduler, so
                // FirmwareDownloadConsumer and ErrorConsumer run off the main thread.
                Single<Response<ResponseBody>> observed = subscribed.observeOn(ioScheduler);
                FirmwareDownloadConsumer onSuccess = new FirmwareDownloadConsumer<>(viewModel, addressText, connectCallback);
                ErrorConsumer onError = new ErrorConsumer<>(connectCallback, viewModel);
                Disposable observer = observed.subscribe(onSuccess, onError);
                // The download is added to disposables so that clear or dispose cancels it.
                viewModel.disposables.add(observer);
            }
        };
        Disposable observer = observable.subscribe(consumer);
        this.disposables.add(observer);
    }

    public final void checkDeviceReady() {
        Device dev = DeviceSession.SessionHolder.INSTANCE.connection;
        if (dev != null) {
            // Pending changes lead to a ConfirmDisconnect state instead of an immediate
            // disconnect. With no device nothing happens.
            if (dev.hasPendingChanges()) {
                this.uiState.setValue(ConfirmDisconnect.INSTANCE);
            } else {
                dev.disconnect();
            }
        }
    }

    public final void setServerEnvironment(int serverEnvironment) {
        FirmwareApiFactory factory = this.apiManager;
        AppPreferences serverPreferences = factory.preferences;
        SharedPreferences.Editor editor = serverPreferences.preferences.edit();
        editor.putString("selectedServerEnvironmentKey", ServerEnvironments.nameOf(serverEnvironment));
        // apply updates the in-memory preferences immediately and writes them to disk later, so
        // the read on the next line already sees the new value.
        editor.apply();
        // Ordinal 0 selects the production default, 1 selects the development default, and any
        // other value throws NoWhenBranchMatchedException.
        int ordinal = ProductTypeUtil.ordinal(serverPreferences.getEnvironment());
        String baseUrl;
        if (ordinal != 0) {
            if (ordinal != 1) {
                throw new NoWhenBranchMatchedException();
            }
            if (!Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(FirmwareApi.class), Reflection.getOrCreateKotlinClass(FirmwareApi.class))) {
                throw new IllegalStateException("No dev address for this api provided!");
            }
            baseUrl = "https://dev-updates.example:8093/";
        } else {
            if (!Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(FirmwareApi.class), Reflection.getOrCreateKotlinClass(FirmwareApi.class))) {
                throw new IllegalStateException("No prod address for this api provided!");
            }
            baseUrl = "https://updates.example:8093/";
        }
        // Builds a new client from baseUrlOr with the chosen default and replaces factory.api.
        // Later downloadFirmware calls in subscribeToDeviceEvents then go through this client.
        Object api = ApiClientFactory.create(serverPreferences.baseUrlOr(baseUrl)).create(FirmwareApi.class);
        factory.api = (FirmwareApi) api;
    }

    public static void clearFirmwareCache(Context context) {
        File directory = new File(context.getFilesDir(), "latest_firmware");
        // Walking bottom-up deletes the files inside a directory before the directory itself,
        // which must be empty to be deleted. Entries that are already gone count as removed, and
        // failures are not reported to the caller.
        Iterator<File> iterator = FilesKt.walkBottomUp(directory).iterator();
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

    /**
     * Links TimerHolder to the view model that owns it. The view model creates one instance in its
     * constructor and calls startTimer on it with the durations shown above.
     */
    public static final class TimeoutHandler extends TimerHolder {
        public final MainActivityViewModel viewModel;

        public TimeoutHandler(MainActivityViewModel viewModel) {
            super();
            this.viewModel = viewModel;
        }
    }
}
