/*
 * Two-argument wrapper that calls FirmwareUpdateFragment.renderUpdateList again with the fragment,
 * firmware list and flags captured at construction. This lets the same call be repeated later when
 * only a composer is supplied.
 */
package app.firmware;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import org.model.firmware.FirmwareInfo;

public final class FirmwareListScreen extends Lambda implements Function2 {

    public final FirmwareUpdateFragment fragment;

    public final List<FirmwareInfo> firmwares;

    public final int changedFlags;

    public FirmwareListScreen(FirmwareUpdateFragment firmwareUpdateFragment, List<FirmwareInfo> list, int i2) {
        super(2);
        this.fragment = firmwareUpdateFragment;
        this.firmwares = list;
        this.changedFlags = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        i0.h_2 composer = (i0.h_2) obj;
        ((Number) obj2).intValue();
        // The incoming second argument is dropped. The stored flags get bit 1 set before z4.a_2.O;
        // for example, stored 0 becomes 1.
        int updatedFlags = z4.a_2.O(this.changedFlags | 1);
        FirmwareUpdateFragment.renderUpdateList(this.fragment, this.firmwares, composer, updatedFlags);
        return Unit.INSTANCE;
    }
}
