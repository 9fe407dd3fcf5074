/*
 * Checks a typed code against the pending authorization of the current device connection. A match
 * authorizes the device. A mismatch publishes an access-denied ErrorInfo on the view model's
 * uiState, and cancel does nothing.
 */
package app.ui;

import androidx.lifecycle.MutableLiveData;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.main_screen.view.MainActivity;

import app.firmware2.MainActivityViewModel;
import app.mailrequest.Device;
import app.mailrequest.DeviceSession;
import app.state2.ErrorInfo;
import app.state2.AppState;
import kotlin.jvm.internal.Intrinsics;

public final class AuthorizeCodeHandler implements AuthCallback {
    public final MainActivity activity;

    public AuthorizeCodeHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override // app.ui.AuthCallback
    public final void onAuthorized(String authorizeCode) {
        Intrinsics.checkNotNullParameter(authorizeCode, "authorizeCode");
        int flags = MainActivity.DEFAULT_FLAGS;
        MainActivityViewModel viewModel = this.activity.getViewModel();
        viewModel.getClass();
        Device remote = DeviceSession.SessionHolder.INSTANCE.connection;
        // With no open connection the code is dropped silently and no error is shown.
        if (remote == null) {
            return;
        }
        // This is an exact string match. For example, pending "123456" against typed "012345"
        // takes the error branch.
        if (Intrinsics.areEqual(remote.getPendingAuth().getCode(), authorizeCode)) {
            remote.authorize();
        } else {
            MutableLiveData<AppState> uiState = viewModel.uiState;
            String string = viewModel.context.getString(R.string.title_error_access_denied);
            Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.stri…itle_error_access_denied)");
            uiState.setValue(new ErrorInfo(string, null));
        }
    }

    @Override // app.ui.AuthCallback
    public final void onCancel() {
    }
}
