/*
 * Zero-argument callback holding one fragment reference. Each invoke calls Q(true, false) on that
 * fragment and returns Unit; DismissDialogAction and RetryAction have the same body.
 */
package app.firmware;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CloseAction extends Lambda implements Function0 {

    public final FirmwareUpdateFragment fragment;

    public CloseAction(FirmwareUpdateFragment firmwareUpdateFragment) {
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
