/*
 * Zero-argument callback that writes null into the fragment's selectedFirmware. It is the
 * counterpart of SelectFirmwareAction, which writes a chosen FirmwareInfo into the same field.
 */
package app.firmware;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ClearSelectionAction extends Lambda implements Function0 {

    public final FirmwareUpdateFragment fragment;

    public ClearSelectionAction(FirmwareUpdateFragment firmwareUpdateFragment) {
        super(0);
        this.fragment = firmwareUpdateFragment;
    }

    @Override
    public final Object invoke() {
        this.fragment.selectedFirmware.setValue(null);
        return Unit.INSTANCE;
    }
}
