/*
 * Zero-argument callback that calls Q(true, false) on the fragment it was built with. It has the
 * same body as CloseAction and DismissDialogAction.
 */
package app.firmware;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RetryAction extends Lambda implements Function0 {

    public final FirmwareUpdateFragment fragment;

    public RetryAction(FirmwareUpdateFragment firmwareUpdateFragment) {
        super(0);
        this.fragment = firmwareUpdateFragment;
    }

    @Override
    public final Object invoke() {
        FirmwareUpdateFragment firmwareUpdateFragment = this.fragment;
        firmwareUpdateFragment.Q(true, false);
        return Unit.INSTANCE;
    }
}
