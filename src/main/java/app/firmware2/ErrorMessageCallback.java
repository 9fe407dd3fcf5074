/*
 * Receives a throwable and passes its message, which can be null, to the shared
 * IgnoreStringHandler instance; the return value is always Unit.
 */
package app.firmware2;

import app.ui.IgnoreStringHandler;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ErrorMessageCallback extends Lambda implements Function1 {
    public final Function1<String, Unit> callback;

    public ErrorMessageCallback() {
        super(1);
        this.callback = IgnoreStringHandler.INSTANCE;
    }

    @Override
    public final Object invoke(Object obj) {
        Throwable th = (Throwable) obj;
        Intrinsics.checkNotNullParameter(th, "it");
        this.callback.invoke(th.getMessage());
        return Unit.INSTANCE;
    }
}
