/*
 * One-argument callback that casts its argument to String and stores it in the fragment's
 * errorMessage state. A non-String argument makes the cast throw ClassCastException, while null is
 * stored as is.
 */
package app.firmware;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ErrorMessageHandler extends Lambda implements Function1 {

    public final FirmwareUpdateFragment fragment;

    public ErrorMessageHandler(FirmwareUpdateFragment firmwareUpdateFragment) {
        super(1);
        this.fragment = firmwareUpdateFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        this.fragment.getErrorMessage().setValue((String) obj);
        return Unit.INSTANCE;
    }
}
