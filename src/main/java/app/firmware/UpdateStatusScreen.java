/*
 * Two-argument wrapper that calls FirmwareUpdateFragment.renderError again with the fragment,
 * message and flags captured at construction.
 */
package app.firmware;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class UpdateStatusScreen extends Lambda implements Function2 {

    public final FirmwareUpdateFragment fragment;

    public final String message;

    public final int changedFlags;

    public UpdateStatusScreen(FirmwareUpdateFragment firmwareUpdateFragment, String str, int i2) {
        super(2);
        this.fragment = firmwareUpdateFragment;
        this.message = str;
        this.changedFlags = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        i0.h_2 composer = (i0.h_2) obj;
        ((Number) obj2).intValue();
        // The incoming second argument is dropped. The stored flags get bit 1 set before z4.a_2.O;
        // for example, stored 2 becomes 3.
        int updatedFlags = z4.a_2.O(this.changedFlags | 1);
        FirmwareUpdateFragment.renderError(this.fragment, this.message, composer, updatedFlags);
        return Unit.INSTANCE;
    }
}
