/*
 * Reacts to a long press on a scan result as a one-argument Kotlin function. The shared scanner
 * stops, the beacon becomes the view model's connected device, and an EngineerCodeDialog is shown
 * with an AuthorizeCancelHandler for the same activity. Unlike the plain tap, no rename call is
 * made here.
 */
package app.device.ui;

import app.ui.AuthorizeCancelHandler;
import app.ui.EngineerCodeDialog;

import bluetooth.BleScanManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.dorbezo.acmc.main_screen.view.MainActivity;

/**
 * A long press on a found device: the scan stops and the code entered is used to connect.
 */
public final class LongItemClickHandler extends Lambda<Unit> implements Function1<BleScanManager.Beacon, Unit> {
    public final MainActivity activity;

    public LongItemClickHandler(MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Unit invoke(BleScanManager.Beacon beacon) {
        BleScanManager.Holder.INSTANCE.stop();
        this.activity.getViewModel().connectedDevice = beacon;
        // The dialog is built and shown last, after the beacon is stored on the view model.
        new EngineerCodeDialog(this.activity, new AuthorizeCancelHandler(this.activity)).dialog.show();
        return Unit.INSTANCE;
    }
}
