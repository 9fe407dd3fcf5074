/*
 * Reacts to a tap on a scan result as a one-argument Kotlin function. It stops the shared scan
 * manager, stores the beacon on the activity's view model and then calls renameDevice with an
 * empty name, in that order.
 */
package app.device.ui;

import app.firmware2.MainActivityViewModel;

import bluetooth.BleScanManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.dorbezo.acmc.main_screen.view.MainActivity;

/**
 * A tap on a found device: the scan stops and the app connects to it.
 */
public final class ItemClickHandler extends Lambda<Unit> implements Function1<BleScanManager.Beacon, Unit> {
    public final MainActivity activity;

    public ItemClickHandler(MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Unit invoke(BleScanManager.Beacon beacon) {
        BleScanManager.Holder.INSTANCE.stop();
        MainActivityViewModel viewModel = this.activity.getViewModel();
        // The beacon is stored before renameDevice is called, so that call already has it as the
        // connected device.
        viewModel.connectedDevice = beacon;
        viewModel.renameDevice("");
        return Unit.INSTANCE;
    }
}
