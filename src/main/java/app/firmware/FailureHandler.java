/*
 * Turns a failure into an error-callback call. The Throwable is not read, and the wrapped
 * ErrorMessageHandler is invoked with an empty string for every failure.
 */
package app.firmware;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FailureHandler extends Lambda<Unit> implements Function1<Throwable, Unit> {

    public final Function1<String, Unit> onError;

    public FailureHandler(ErrorMessageHandler errorMessageHandler) {
        super(1);
        this.onError = errorMessageHandler;
    }

    @Override
    public final Unit invoke(Throwable obj) {
        this.onError.invoke("");
        return Unit.INSTANCE;
    }
}
