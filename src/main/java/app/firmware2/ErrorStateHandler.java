/*
 * Publishes an error message as an ErrorInfo with no second text. It writes uiState with
 * postValue, so ErrorConsumer and FirmwareDownloadConsumer can call it off the main thread.
 */
package app.firmware2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.state2.ErrorInfo;

public final class ErrorStateHandler extends Lambda implements Function1 {
    public final MainActivityViewModel viewModel;

    public ErrorStateHandler(MainActivityViewModel mainActivityViewModel) {
        super(1);
        this.viewModel = mainActivityViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        Intrinsics.checkNotNullParameter(str, "errorMessage");
        this.viewModel.uiState.postValue(new ErrorInfo(str, null));
        return Unit.INSTANCE;
    }
}
