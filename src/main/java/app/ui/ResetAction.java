/*
 * Variant of PickFileAction in which the base class runs the picker and waits. This class supplies
 * a copy for each run and passes the picked Uri to startBluetoothUpdate on the view model.
 */
package app.ui;

import android.net.Uri;

import app.firmware2.MainActivityViewModel;

import kotlin.coroutines.Continuation;

import org.dorbezo.acmc.main_screen.view.MainActivity;

/**
 * Picks a master-access reset file from storage and sends it over Bluetooth.
 */
public final class ResetAction extends PickFileAction {
    public ResetAction(MainActivity activity, Continuation<?> continuation) {
        super(activity, continuation);
    }

    @Override
    protected PickFileAction copy(Continuation<?> continuation) {
        return new ResetAction(this.activity, continuation);
    }

    @Override
    protected void onPicked(MainActivityViewModel viewModel, Uri uri) {
        viewModel.startBluetoothUpdate(uri);
    }
}
