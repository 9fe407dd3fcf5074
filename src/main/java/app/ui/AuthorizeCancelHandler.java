/*
 * Answers a code prompt for MainActivity. An entered code goes to the view model's renameDevice.
 * Cancel tears down the device session and the BLE scan, then resets the UI state.
 */
package app.ui;

import org.dorbezo.acmc.main_screen.view.MainActivity;

import bluetooth.BleScanManager;
import app.mailrequest.DeviceSession;
import app.state2.Cleared;
import app.firmware2.MainActivityViewModel;
import kotlin.jvm.internal.Intrinsics;

public final class AuthorizeCancelHandler implements AuthCallback {
    public final MainActivity activity;

    public AuthorizeCancelHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override // app.ui.AuthCallback
    public final void onAuthorized(String authorizeCode) {
        Intrinsics.checkNotNullParameter(authorizeCode, "authorizeCode");
        int flags = MainActivity.DEFAULT_FLAGS;
        this.activity.getViewModel().renameDevice(authorizeCode);
    }

    @Override // app.ui.AuthCallback
    public final void onCancel() {
        int flags = MainActivity.DEFAULT_FLAGS;
        MainActivityViewModel viewModel = this.activity.getViewModel();
        // The session and the scan are shut down before Cleared is published, so any observer
        // reacting to Cleared runs after the teardown.
        DeviceSession.SessionHolder.INSTANCE.reset();
        BleScanManager.Holder.INSTANCE.stop();
        viewModel.uiState.setValue(Cleared.INSTANCE);
    }
}
