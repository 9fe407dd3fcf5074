/*
 * Rx error consumer that turns a throwable into a user-facing message and hands it to the error
 * callback, which the view model supplies as an ErrorStateHandler.
 */
package app.firmware2;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.dorbezo.acmc.R;

public final class ErrorConsumer<T> implements Consumer {
    public final Function1<String, Unit> onError;
    public final MainActivityViewModel viewModel;

    public ErrorConsumer(ErrorStateHandler errorStateHandler, MainActivityViewModel mainActivityViewModel) {
        this.onError = errorStateHandler;
        this.viewModel = mainActivityViewModel;
    }

    @Override
    public final void accept(Object obj) {
        Throwable th = (Throwable) obj;
        Intrinsics.checkNotNullParameter(th, "throwable");
        String message = th.getMessage();
        // A throwable without a message falls back to the localized action-failed title, so the
        // callback always receives a non-null string.
        if (message == null) {
            message = this.viewModel.context.getString(R.string.title_action_failed);
            Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.string.title_action_failed)");
        }
        this.onError.invoke(message);
    }
}
