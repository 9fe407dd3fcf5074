/*
 * Switches between a scan result list and a two-column device menu depending on whether a device
 * is connected. It turns each AppState posted by the view model into status text, a dialog or a
 * new screen. Clicks from the adapters and helper listeners go to this activity or to the view
 * model, which posts the next state for render. The device settings screen is started for a
 * result, and its ACTION extra picks the follow-up dialog. permissionRequester receives the grant
 * results forwarded from the platform callback.
 */
package org.dorbezo.acmc.main_screen.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.function.Consumer;

import org.braretro.BaseActivity;
import org.dorbezo.acmc.R;
import org.dorbezo.acmc.access.ActivityAccessLog;
import org.dorbezo.acmc.access.ExpandableAccessList;
import org.dorbezo.acmc.device_settings_view.ActivityPropertiesDevice;
import org.koin.java.KoinJavaComponent;

import app.device.ui.BeaconAdapter;
import app.device.ui.DeviceMenuAdapter;
import app.device.ui.ItemClickHandler;
import app.device.ui.LongItemClickHandler;
import app.firmware.FirmwareUpdateFragment;
import app.firmware2.MainActivityViewModel;
import app.mailrequest.Device;
import app.mailrequest.DeviceSession;
import app.permission.ActivityPermissionRequester;
import app.permission.NoOpStringsCallback;
import app.permission.PermissionRequester;
import app.settings.dialog.DialogClickListener;
import app.settings.dialog.SelectionClickListener;
import app.state2.AppState;
import app.state2.Attempt;
import app.state2.Cancelling;
import app.state2.Cleared;
import app.state2.Code;
import app.state2.Count;
import app.state2.ContentUri;
import app.state2.Done;
import app.state2.Dropped;
import app.state2.Entries;
import app.state2.Failed;
import app.state2.ErrorInfo;
import app.state2.FileList;
import app.state2.FileName;
import app.state2.Finished;
import app.state2.Idle;
import app.state2.Initial;
import app.state2.NamedValue;
import app.state2.Opened;
import app.state2.Paused;
import app.state2.PendingFiles;
import app.state2.ProgressCount;
import app.state2.Ready;
import app.state2.RecordId;
import app.state2.Refreshing;
import app.state2.Request;
import app.state2.Retries;
import app.state2.Retrying;
import app.state2.SelectedFiles;
import app.state2.SerialRequest;
import app.state2.Snapshot;
import app.state2.Started;
import app.state2.Stopped;
import app.state2.Stopping;
import app.state2.Tick;
import app.cardreader.CardReaderDevice;
import app.ui.AuthorizeCancelHandler;
import app.ui.CompanyProfileDialogBuilder;
import app.ui.DeviceResetDialogBuilder;
import app.ui.EngineerCodeDialog;
import app.ui.ExitOrUpdateClickListener;
import app.ui.FileDialogHolder;
import app.ui.FileRequestHandler;
import app.ui.FileShareHandler;
import app.ui.FirmwareCallback;
import app.ui.FirmwareFileAction;
import app.ui.FirmwareUpgradeDialogBuilder;
import app.ui.HoldTouchListener;
import app.ui.LicenseFileHandler;
import app.ui.LicenseUpgradeDialogBuilder;
import app.ui.MainActivityClickListener;
import app.ui.MultiChoiceClickListener;
import app.ui.ResetFileHandler;
import app.ui.RestoreDialogBuilder;
import app.ui.RestoreFileHandler;
import app.ui.ServiceClickListener;
import app.ui.dialog.SettingClickListener;
import bluetooth.BleScanManager;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import settings.AppPreferences;
import state.ConfirmDisconnect;
import state.FileCategory;
import state.FileHelper;
import state.Options;

/**
 * The launcher: the list of devices found by the scan, the device menu of the connected device,
 * the dialogs its items open and the version text.
 */
public class MainActivity extends BaseActivity {
    public static int DEFAULT_FLAGS;

    /** Request code of the device settings screen. */
    private static final int SETTINGS_REQUEST = 2;

    /**
     * Resolved from Koin in onCreate, so it is null before then; getViewModel hands it to objects
     * that hold this activity.
     */
    private MainActivityViewModel viewModel;

    public Job helper;

    /**
     * An inner instance, so the scan callback can reach this activity's statusText and viewModel.
     */
    public final ScanStarter scanStarter = new ScanStarter();

    /** Asks for the runtime permissions of the scan and of the device menu items. */
    public final PermissionRequester permissionRequester = new ActivityPermissionRequester(this, 1);

    /**
     * Built in onCreate; its beacon list is replaced whenever viewModel.devices emits.
     */
    private BeaconAdapter beaconAdapter;
    /**
     * Its items are replaced on every Entries state, and it is rebound when the settings screen
     * returns.
     */
    private final DeviceMenuAdapter menuAdapter = new DeviceMenuAdapter();
    private TextView statusText;

    public MainActivityViewModel getViewModel() {
        return this.viewModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come before the observers below and before any click that reaches getViewModel.
        this.viewModel = (MainActivityViewModel) KoinJavaComponent.get(MainActivityViewModel.class);
        this.statusText = findViewById(R.id.status_text);
        this.beaconAdapter = new BeaconAdapter(new ItemClickHandler(this), new LongItemClickHandler(this));
        RecyclerView deviceList = findViewById(R.id.device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        deviceList.setAdapter(this.beaconAdapter);
        RecyclerView menu = findViewById(R.id.device_menu);
        menu.setLayoutManager(new GridLayoutManager(this, 2));
        menu.setAdapter(this.menuAdapter);
        // Each listener class serves two buttons, told apart by its second argument.
        findViewById(R.id.scan_button).setOnClickListener(new ServiceClickListener(this, 0));
        findViewById(R.id.rescan_button).setOnClickListener(new ServiceClickListener(this, 1));
        findViewById(R.id.exit_button).setOnClickListener(new ExitOrUpdateClickListener(this, 0));
        findViewById(R.id.update_button).setOnClickListener(new ExitOrUpdateClickListener(this, 1));
        findViewById(R.id.version_text).setOnTouchListener(new HoldTouchListener(this));
        updateVersionText();
        // The whole list is replaced and redrawn; rows are not diffed.
        this.viewModel.devices.observe(this, beacons -> {
            this.beaconAdapter.beacons = beacons;
            this.beaconAdapter.notifyDataSetChanged();
        });
        // LiveData calls render on the main thread for each posted state while the activity is
        // started, and hands a new observer the latest value as soon as it subscribes.
        this.viewModel.uiState.observe(this, this::render);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the requester can run the callback passed with its request.
        this.permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // A connected device is left through the disconnect prompt when changes are pending.
        if (DeviceSession.SessionHolder.INSTANCE.connection != null) {
            // The activity is not finished here; whether it closes depends on the state the view
            // model posts next.
            this.viewModel.checkDeviceReady();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy on every destroy, configuration changes included.
        this.viewModel.releaseResources();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SETTINGS_REQUEST) {
            // The settings screens change the configuration in memory: rebind the menu so that
            // Apply shows while changes are pending.
            this.menuAdapter.notifyDataSetChanged();
        }
        // For example, a cancelled settings screen (RESULT_CANCELED) still rebinds the menu above
        // but opens no dialog.
        if (requestCode != SETTINGS_REQUEST || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String action = data.getStringExtra("ACTION");
        // The constant-first equals calls let a null ACTION pass the first three tests, so only
        // the last branch needs an explicit null check.
        if ("CHANGE_COMPANY_PROFILE".equals(action)) {
            // All three file dialogs list the same default file category; each uses its own
            // builder, file handler and click-listener mode.
            List<File> files = FileHelper.listFiles(this, FileCategory.DEFAULT);
            CompanyProfileDialogBuilder builder = new CompanyProfileDialogBuilder(this, new FileRequestHandler(this));
            builder.createDialog().setItems(names(files), new SettingClickListener(builder, 5, files)).show();
        } else if ("MENU_UPGRADE_ACTION".equals(action)) {
            this.viewModel.upgrade();
        } else if ("MENU_UPGRADE_BLUETOOTH_ACTION".equals(action)) {
            List<File> files = FileHelper.listFiles(this, FileCategory.DEFAULT);
            DeviceResetDialogBuilder builder = new DeviceResetDialogBuilder(this, new ResetFileHandler(this));
            builder.createDialog().setItems(names(files), new DialogClickListener(builder, 2, files)).show();
        } else if (action != null) {
            // Operation mode, Apple Wallet and extended Mifare settings need a licence file.
            List<File> files = FileHelper.listFiles(this, FileCategory.DEFAULT);
            LicenseUpgradeDialogBuilder builder = new LicenseUpgradeDialogBuilder(this, new LicenseFileHandler(this));
            builder.createDialog().setItems(names(files), new SettingClickListener(builder, 6, files)).show();
        }
    }

    /** Shows the app version, marked when the development server is chosen. */
    public void updateVersionText() {
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package leaves the version part of the string empty.
            version = "";
        }
        AppPreferences preferences = (AppPreferences) KoinJavaComponent.get(AppPreferences.class);
        boolean development = preferences.getEnvironment() == 2;
        ((TextView) findViewById(R.id.version_text)).setText(getString(development ? R.string.title_app_version_dev : R.string.title_app_version, version));
    }

    /** Opens the cloud update dialog on the firmware found for the connected device. */
    public void showCloudUpdateDialog(List cloudFiles) {
        FirmwareUpdateFragment fragment = new FirmwareUpdateFragment();
        Bundle arguments = new Bundle();
        // Passed as a JSON string under FOUND_UPDATES_KEY so the list fits in the arguments
        // Bundle.
        arguments.putString("FOUND_UPDATES_KEY", new com.google.gson.Gson().toJson(cloudFiles));
        fragment.setArguments(arguments);
        fragment.show(getSupportFragmentManager(), "FirmwareUpdateFragment");
    }

    /** Scans the stored files again, dropping the firmware already unpacked. */
    public void restartImport(Object unused) {
        this.viewModel.confirmRefresh(true);
    }

    /** Uploads the checked firmware files found by the scan of the stored files. */
    public void importFiles(boolean clearCache, List files, List checkResults) {
        // Each file gets its own uploadFile call with the same clearCache flag; every element must
        // be a File, or the cast throws.
        for (Object file : files) {
            this.viewModel.uploadFile(clearCache, Uri.fromFile((File) file));
        }
    }

    private void render(AppState state) {
        // Visibility follows the session's connection, not the state, so every state decides again
        // which list shows.
        boolean connected = DeviceSession.SessionHolder.INSTANCE.connection != null;
        findViewById(R.id.device_list).setVisibility(connected ? android.view.View.GONE : android.view.View.VISIBLE);
        findViewById(R.id.device_menu).setVisibility(connected ? android.view.View.VISIBLE : android.view.View.GONE);
        // Exactly one branch runs for each state, tested in this order; order matters where a
        // state matches two tests, as Done for a card reader is caught before the general Done
        // branch.
        if (state instanceof Cleared) {
            this.statusText.setText("");
        } else if (state instanceof Code || state instanceof Initial) {
            this.statusText.setText(R.string.title_connecting);
        } else if (state instanceof Dropped) {
            // A new dialog is built each time this state is rendered.
            new EngineerCodeDialog(this, new AuthorizeCancelHandler(this)).dialog.show();
        } else if (state instanceof Entries) {
            this.statusText.setText(deviceTitle());
            this.menuAdapter.items = ((Entries) state).entries;
            this.menuAdapter.notifyDataSetChanged();
        } else if (state instanceof ErrorInfo) {
            ErrorInfo error = (ErrorInfo) state;
            // The cause can be null, as saveTemplate posts it; the dialog then shows only a title.
            new AlertDialog.Builder(this).setTitle(error.message).setMessage(error.cause).setPositiveButton(R.string.title_ok, null).show();
        } else if (state instanceof NamedValue) {
            NamedValue value = (NamedValue) state;
            // Same dialog form as ErrorInfo, with name as title and value as message.
            new AlertDialog.Builder(this).setTitle(value.name).setMessage(value.value).setPositiveButton(R.string.title_ok, null).show();
        } else if (state instanceof Failed) {
            // posted as every Apply starts; an Apply that fails ends in ErrorInfo
            this.statusText.setText(getString(R.string.title_apply_progress, 0));
        } else if (state instanceof Count) {
            this.statusText.setText(getString(R.string.title_apply_progress, ((Count) state).count));
        } else if (state instanceof Stopped) {
            // the Apply is done, its MIFARE sectors included
            this.statusText.setText(R.string.title_done);
        } else if (state instanceof Ready) {
            // the reader waits for the master card
            this.statusText.setText(R.string.title_present_card);
        } else if (state instanceof Opened) {
            this.statusText.setText(R.string.title_downloading);
        } else if (state instanceof Refreshing) {
            // the upgrade over NFC waits for the phone at the reader
            this.statusText.setText(R.string.title_hold_phone_to_reader);
        } else if (state instanceof SerialRequest) {
            // the MAC address the reader reported over NFC
            new AlertDialog.Builder(this).setTitle(R.string.title_device_serial).setMessage(((SerialRequest) state).serial.toString()).setPositiveButton(R.string.title_ok, null).show();
        } else if (state instanceof RecordId) {
            // a card read or a credential written by the reader
            this.statusText.setText(((RecordId) state).id);
        } else if (state instanceof Started || state instanceof Retrying) {
            // Both states start the progress text at 0; later values come from ProgressCount or
            // Retries.
            this.statusText.setText(getString(R.string.title_upgrade_progress, 0));
        } else if (state instanceof ProgressCount) {
            this.statusText.setText(getString(R.string.title_upgrade_progress, ((ProgressCount) state).count));
        } else if (state instanceof Retries) {
            // the upload over NFC reports its progress this way
            this.statusText.setText(getString(R.string.title_upgrade_progress, ((Retries) state).count));
        } else if (state instanceof Cancelling) {
            this.statusText.setText(R.string.title_upgrade_done);
        } else if (state instanceof Idle) {
            this.statusText.setText(R.string.title_restarting);
        } else if (state instanceof Tick) {
            // For example, 4500 milliseconds remaining shows 4, since integer division drops the
            // fraction.
            this.statusText.setText(getString(R.string.title_wait_seconds, ((Tick) state).millisRemaining / 1000));
        } else if (state instanceof Finished) {
            this.statusText.setText("");
        } else if (state instanceof Options) {
            // Started for a result so onActivityResult can rebind the menu and act on the returned
            // ACTION.
            startActivityForResult(new Intent(this, ActivityPropertiesDevice.class), SETTINGS_REQUEST);
        } else if (state instanceof Done && DeviceSession.SessionHolder.INSTANCE.connection instanceof CardReaderDevice) {
            // a card reader keeps no access list: its access is the credentials it issues
            String[] credentials = {getString(R.string.title_master_card), getString(R.string.title_mifare_classic), getString(R.string.title_mifare_plus)};
            new AlertDialog.Builder(this).setTitle(R.string.top_title_access).setItems(credentials, (dialog, which) -> {
                // which is the index of the tapped row in the credentials array.
                if (which == 0) {
                    this.viewModel.issueMasterCards();
                } else if (which == 1) {
                    this.viewModel.startDevice();
                } else {
                    this.viewModel.stopDevice();
                }
            }).show();
        } else if (state instanceof Done || state instanceof Attempt) {
            // The getter is called only to learn whether the device supports it; Consumer discards
            // what it returns.
            startIfSupported(ExpandableAccessList.class, Device::getRelays);
        } else if (state instanceof Stopping || state instanceof Paused) {
            // Same check with getSession; an unsupported device gets the error dialog instead of
            // the log screen.
            startIfSupported(ActivityAccessLog.class, Device::getSession);
        } else if (state instanceof ConfirmDisconnect) {
            // Yes drops the pending changes; restoring the device's defaults disconnects once done.
            new AlertDialog.Builder(this).setTitle(R.string.title_disconnect_pending)
                    .setPositiveButton(R.string.title_yes, new MainActivityClickListener(this, 1))
                    .setNeutralButton(R.string.title_restore_defaults, new MainActivityClickListener(this, 0))
                    .setNegativeButton(R.string.title_no, null).show();
        } else if (state instanceof FileName) {
            saveTemplate(((FileName) state).fileName);
        } else if (state instanceof ContentUri) {
            // Read permission on the content URI goes to the app picked in the chooser.
            Intent share = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                    .putExtra(Intent.EXTRA_STREAM, ((ContentUri) state).uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, null));
        } else if (state instanceof PendingFiles) {
            List<File> files = ((PendingFiles) state).files;
            FileDialogHolder holder = new FileDialogHolder(this, new FileShareHandler(this));
            new AlertDialog.Builder(this).setTitle(R.string.top_title_manage_templates)
                    .setItems(names(files), new app.settings2.OptionClickListener(holder, this, files, 1))
                    .setNegativeButton(R.string.title_cancel, null).show();
        } else if (state instanceof SelectedFiles) {
            List<File> files = ((SelectedFiles) state).files;
            RestoreDialogBuilder builder = new RestoreDialogBuilder(this, new RestoreFileHandler(this));
            builder.createDialog(this).setItems(names(files), new MultiChoiceClickListener(builder, 2, files)).show();
        } else if (state instanceof FileList) {
            List<File> files = ((FileList) state).files;
            // FirmwareRequestHandler is an inner class, so its callbacks act on this activity and
            // its view model.
            FirmwareUpgradeDialogBuilder builder = new FirmwareUpgradeDialogBuilder(this, new FirmwareRequestHandler());
            builder.createDialog().setItems(names(files), new MultiChoiceClickListener(builder, 3, files)).show();
        } else if (state instanceof Snapshot) {
            Snapshot snapshot = (Snapshot) state;
            // Row 0 scans the stored files again, row 1 imports the files found.
            String[] choices = {getString(R.string.title_rescan), getString(R.string.title_import)};
            new AlertDialog.Builder(this).setTitle(R.string.title_import_firmware)
                    .setItems(choices, new SelectionClickListener(this, snapshot.files, snapshot.entries, 2))
                    .setNegativeButton(R.string.title_cancel, null).show();
        } else if (state instanceof Request) {
            Request request = (Request) state;
            // A granted request runs its callback at once; otherwise each listed service asks for
            // its own permission and the callback is not invoked here.
            if (request.source.isGranted()) {
                request.callback.invoke();
            } else {
                for (app.dialog.MenuOption option : request.source.getServices()) {
                    option.request(this);
                }
            }
        }
    }

    /** The connected device's name, or its type's name when it has none. */
    private String deviceTitle() {
        Device device = DeviceSession.SessionHolder.INSTANCE.connection;
        if (device == null) {
            return "";
        }
        String name = device.getName();
        return name.isEmpty() ? DeviceSession.getDeviceTitle(this, device.getDeviceType()) : name;
    }

    /** Readers keep neither an access list nor a log: their session refuses to hand one out. */
    private void startIfSupported(Class<?> screen, Consumer<Device> source) {
        Device device = DeviceSession.SessionHolder.INSTANCE.connection;
        try {
            // Without a connection the screen opens without the check.
            if (device != null) {
                source.accept(device);
            }
            // Reached only when the check did not throw, so an unsupported device never opens the
            // screen.
            startActivity(new Intent(this, screen));
        } catch (UnsupportedOperationException e) {
            new AlertDialog.Builder(this).setTitle(R.string.title_error_unsupported_operation).setPositiveButton(R.string.title_ok, null).show();
        }
    }

    /** Saves the connected device's settings as a template in the app's files, then offers to share it. */
    private void saveTemplate(String fileName) {
        Device device = DeviceSession.SessionHolder.INSTANCE.connection;
        if (device == null) {
            return;
        }
        // Written to the app's private files directory; FileOutputStream overwrites any file with
        // the same name.
        File file = new File(getFilesDir(), fileName);
        // try-with-resources closes the stream whether exportFirmware finishes or throws.
        try (OutputStream out = new FileOutputStream(file)) {
            device.getConfig().exportFirmware(out);
        } catch (IOException e) {
            // The failure is posted as a state so render shows it in the ErrorInfo dialog, and no
            // URI is made for the partial file.
            this.viewModel.uiState.setValue(new ErrorInfo(String.valueOf(e.getMessage()), null));
            return;
        }
        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, "org.dorbezo.acmc", file);
        new AlertDialog.Builder(this).setTitle(R.string.title_saved).setMessage(fileName)
                .setPositiveButton(R.string.title_share, new MultiChoiceClickListener(this, 0, uri))
                .setNegativeButton(R.string.title_ok, null).show();
    }

    /**
     * Keeps the order of files, so a dialog row index picks the matching File.
     */
    private static String[] names(List<File> files) {
        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = files.get(i).getName();
        }
        return names;
    }

    /** Starts a device scan from either scan button, once the scan's permissions are granted. */
    public final class ScanStarter {
        public void start() {
            // Android 12 and later ask for the Bluetooth scan and connect permissions; earlier
            // versions ask for fine location instead.
            String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                    : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            // The scan starts only inside the grant callback; a denial goes to the no-op callback
            // and leaves the status text unchanged.
            permissionRequester.requestPermissions(permissions, () -> {
                BleScanManager.Holder.INSTANCE.start(MainActivity.this, viewModel.devices);
                statusText.setText(R.string.title_scanning);
                // Unit.INSTANCE is the return value the Kotlin function type expects.
                return Unit.INSTANCE;
            }, NoOpStringsCallback.INSTANCE);
        }
    }

    /** The firmware upgrade dialog: a file from storage, or one of the listed files. */
    public final class FirmwareRequestHandler implements FirmwareCallback {
        @Override
        public void onRequest() {
            // launch takes this activity as its CoroutineScope, so FirmwareFileAction runs as a
            // coroutine in that scope.
            BuildersKt.launch(MainActivity.this, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FirmwareFileAction(MainActivity.this, null));
        }

        @Override
        public void onFileSelected(File file) {
            viewModel.loadFirmwareFile(Uri.fromFile(file));
        }
    }
}
