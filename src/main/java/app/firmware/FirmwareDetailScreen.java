/*
 * Two-argument wrapper that calls FirmwareUpdateFragment.renderFirmwareInfo again with the
 * fragment, FirmwareInfo, boolean and flags it captured at construction. This lets the same call
 * be repeated later when only a composer is supplied.
 */
package app.firmware;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import org.model.firmware.FirmwareInfo;

public final class FirmwareDetailScreen extends Lambda implements Function2 {

    public final FirmwareUpdateFragment fragment;

    public final FirmwareInfo firmwareInfo;

    public final boolean flag;

    public final int changedFlags;

    public FirmwareDetailScreen(FirmwareUpdateFragment firmwareUpdateFragment, FirmwareInfo firmwareInfo, boolean z, int i2) {
        super(2);
        this.fragment = firmwareUpdateFragment;
        this.firmwareInfo = firmwareInfo;
        this.flag = z;
        this.changedFlags = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        i0.h_2 composer = (i0.h_2) obj;
        ((Number) obj2).intValue();
        // The incoming second argument is read and then dropped. The stored flags get bit 1 set
        // before z4.a_2.O; for example, stored 4 becomes 5.
        int updatedFlags = z4.a_2.O(this.changedFlags | 1);
        FirmwareInfo firmwareInfo = this.firmwareInfo;
        boolean z = this.flag;
        FirmwareUpdateFragment.renderFirmwareInfo(this.fragment, firmwareInfo, z, composer, updatedFlags);
        return Unit.INSTANCE;
    }
}
