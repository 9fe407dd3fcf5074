/*
 * Handles a dialog button press for MainActivity, acting on the current device connection. Kind 0
 * sends a ReaderSignal built with the view model, and any other kind disconnects the device. Both
 * do nothing when no connection is open.
 */
package app.ui;

import android.content.DialogInterface;

import app.firmware2.MainActivityViewModel;
import app.mailrequest.Device;
import app.mailrequest.DeviceSession;
import app.signal.ReaderSignal;
import kotlin.jvm.internal.Intrinsics;

import org.dorbezo.acmc.main_screen.view.MainActivity;

public final class MainActivityClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity target;

    public MainActivityClickListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.target = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int kind = this.kind;
        MainActivity context = this.target;
        switch (kind) {
            case 0: {
                int flags = MainActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(context, "this$0");
                MainActivityViewModel viewModel = context.getViewModel();
                // The connection is read from the shared session holder at click time, so it is
                // the one open when the button is pressed, not one from when the dialog was built.
                Device remote = DeviceSession.SessionHolder.INSTANCE.connection;
                if (remote == null) {
                    return;
                }
                remote.send(new ReaderSignal(viewModel));
                return;
            }
            default: {
                int flags = MainActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(context, "this$0");
                context.getViewModel();
                Device remote2 = DeviceSession.SessionHolder.INSTANCE.connection;
                if (remote2 == null) {
                    return;
                }
                // The disconnect goes through the Device, and the session holder's field is not
                // cleared here.
                remote2.disconnect();
                return;
            }
        }
    }
}
