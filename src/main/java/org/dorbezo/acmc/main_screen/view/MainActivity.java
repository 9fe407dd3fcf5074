package org.dorbezo.acmc.main_screen.view;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import org.braretro.BaseActivity;
import org.dorbezo.acmc.R;
import org.koin.java.KoinJavaComponent;

import app.firmware2.MainActivityViewModel;
import app.permission.ActivityPermissionRequester;
import app.permission.PermissionRequester;
import app.ui.ServiceClickListener;
import kotlinx.coroutines.Job;
import settings.AppPreferences;

/**
 * The launcher: the device list with its scan buttons, the device menu and the version text.
 */
public class MainActivity extends BaseActivity {
    public static int DEFAULT_FLAGS;

    private MainActivityViewModel viewModel;

    public Job helper;

    public final ScanStarter scanStarter = new ScanStarter();

    /** Asks for the runtime permissions of the scan and of the device menu items. */
    public final PermissionRequester permissionRequester = new ActivityPermissionRequester(this, 1);

    public MainActivityViewModel getViewModel() {
        return this.viewModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.viewModel = (MainActivityViewModel) KoinJavaComponent.get(MainActivityViewModel.class);
        findViewById(R.id.scan_button).setOnClickListener(new ServiceClickListener(this, 0));
        findViewById(R.id.rescan_button).setOnClickListener(new ServiceClickListener(this, 1));
        updateVersionText();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        this.viewModel.releaseResources();
        super.onDestroy();
    }

    /** Shows the app version, marked when the development server is chosen. */
    public void updateVersionText() {
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        AppPreferences preferences = (AppPreferences) KoinJavaComponent.get(AppPreferences.class);
        boolean development = preferences.getEnvironment() == 2;
        ((TextView) findViewById(R.id.version_text)).setText(getString(development ? R.string.title_version_dev : R.string.title_version, version));
    }

    /** Starts a device scan from either scan button. */
    public final class ScanStarter {
        public void start() {
        }
    }
}
