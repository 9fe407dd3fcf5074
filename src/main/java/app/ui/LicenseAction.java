/*
 * Variant of PickFileAction whose picked Uri goes to sendConfigurationFile. LicenseFileHandler
 * makes the same view model call for a file that is already listed, so both paths of the licence
 * dialog end there.
 */
package app.ui;

import android.net.Uri;

import app.firmware2.MainActivityViewModel;

import kotlin.coroutines.Continuation;

import org.dorbezo.acmc.main_screen.view.MainActivity;

/**
 * Picks a licence file from storage and sends it to the device.
 */
public final class LicenseAction extends PickFileAction {
    public LicenseAction(MainActivity activity, Continuation<?> continuation) {
        super(activity, continuation);
    }

    @Override
    protected PickFileAction copy(Continuation<?> continuation) {
        return new LicenseAction(this.activity, continuation);
    }

    @Override
    protected void onPicked(MainActivityViewModel viewModel, Uri uri) {
        viewModel.sendConfigurationFile(uri);
    }
}
