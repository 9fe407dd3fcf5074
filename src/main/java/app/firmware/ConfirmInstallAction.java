/*
 * Zero-argument callback bound to one fragment and one FirmwareInfo. When invoked, it reads the
 * firmware's version number, passes it to f on the static FirmwareUpdateFragment.sharedSubject,
 * and then calls Q(true, false) on the fragment.
 */
package app.firmware;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.model.firmware.FirmwareInfo;

public final class ConfirmInstallAction extends Lambda implements Function0 {

    public final FirmwareInfo firmwareInfo;

    public final FirmwareUpdateFragment fragment;

    public ConfirmInstallAction(FirmwareUpdateFragment firmwareUpdateFragment, FirmwareInfo firmwareInfo) {
        super(0);
        this.firmwareInfo = firmwareInfo;
        this.fragment = firmwareUpdateFragment;
    }

    @Override
    public final Object invoke() {
        int firmwareVersion = this.firmwareInfo.getFirmwareVersion();
        // sharedSubject is static, so the version goes to the same object whichever fragment
        // instance created this action.
        u8.a_2 subject = FirmwareUpdateFragment.sharedSubject;
        androidx.fragment.app.n_2 dialog = this.fragment;
        subject.f(firmwareVersion);
        dialog.Q(true, false);
        return Unit.INSTANCE;
    }
}
