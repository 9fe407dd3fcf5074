/*
 * Variant of PickFileAction whose onPicked passes the chosen Uri to sendStreamToDevice. Nothing is
 * sent when the pick returns no Uri, because the base class calls onPicked only for a UriState.
 */
package app.ui;

import android.net.Uri;

import app.firmware2.MainActivityViewModel;

import kotlin.coroutines.Continuation;

import org.dorbezo.acmc.main_screen.view.MainActivity;

/**
 * Picks a saved configuration from storage and loads it into the device.
 */
public final class RestoreAction extends PickFileAction {
    public RestoreAction(MainActivity activity, Continuation<?> continuation) {
        super(activity, continuation);
    }

    @Override
    protected PickFileAction copy(Continuation<?> continuation) {
        return new RestoreAction(this.activity, continuation);
    }

    @Override
    protected void onPicked(MainActivityViewModel viewModel, Uri uri) {
        viewModel.sendStreamToDevice(uri);
    }
}
