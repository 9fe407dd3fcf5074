/*
 * Variant of PickFileAction whose picked Uri goes to loadFirmwareFile.
 */
package app.ui;

import android.net.Uri;

import app.firmware2.MainActivityViewModel;

import kotlin.coroutines.Continuation;

import org.dorbezo.acmc.main_screen.view.MainActivity;

/**
 * Picks a firmware file from storage and uploads it to the device.
 */
public final class FirmwareFileAction extends PickFileAction {
    public FirmwareFileAction(MainActivity activity, Continuation<?> continuation) {
        super(activity, continuation);
    }

    @Override
    protected PickFileAction copy(Continuation<?> continuation) {
        // Keeps the same activity, so every coroutine instance created from this one reaches the
        // same view model and holder.
        return new FirmwareFileAction(this.activity, continuation);
    }

    @Override
    protected void onPicked(MainActivityViewModel viewModel, Uri uri) {
        viewModel.loadFirmwareFile(uri);
    }
}
