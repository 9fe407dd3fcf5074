/*
 * Zero-argument callback bound to one FirmwareInfo; invoking it stores that firmware in the
 * fragment's selectedFirmware. FirmwareItemContent creates one per row, so each row selects its
 * own entry.
 */
package app.firmware;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.model.firmware.FirmwareInfo;

public final class SelectFirmwareAction extends Lambda implements Function0 {

    public final FirmwareInfo firmwareInfo;

    public final FirmwareUpdateFragment fragment;

    public SelectFirmwareAction(FirmwareUpdateFragment firmwareUpdateFragment, FirmwareInfo firmwareInfo) {
        super(0);
        this.firmwareInfo = firmwareInfo;
        this.fragment = firmwareUpdateFragment;
    }

    @Override
    public final Object invoke() {
        this.fragment.selectedFirmware.setValue(this.firmwareInfo);
        return Unit.INSTANCE;
    }
}
