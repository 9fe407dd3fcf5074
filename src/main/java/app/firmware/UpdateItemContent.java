/*
 * Composes one row of an update-notes list. For the given index, it passes that string from the
 * captured list to p3_2.b with the modifier from d_2.c and ad.f_2.T(16).
 */
package app.firmware;

import e0.p3_2;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

public final class UpdateItemContent extends Lambda implements Function4 {

    public final List<String> updates;

    public UpdateItemContent(List list) {
        super(4);
        this.updates = list;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        x.c_2 itemScope = (x.c_2) obj;
        int intValue = ((Number) obj2).intValue();
        i0.h_2 composer = (i0.h_2) obj3;
        int intValue2 = ((Number) obj4).intValue();
        // Same flag completion as in FirmwareItemContent: 4 or 2 from B(itemScope) when none of
        // bits 2, 4 and 8 came in, and 32 or 16 from j(intValue) when none of bits 16, 32 and 64
        // did.
        if ((intValue2 & 14) == 0) {
            intValue2 = (composer.B(itemScope) ? 4 : 2) | intValue2;
        }
        if ((intValue2 & 112) == 0) {
            intValue2 |= composer.j(intValue) ? 32 : 16;
        }
        // nothing changed: recomposition of this item can be skipped
        if ((intValue2 & 731) == 146 && composer.w()) {
            // Reached when the flags masked by 731 equal 146, for example incoming 128 completed
            // with 2 and 16.
            composer.g();
        } else {
            // get throws IndexOutOfBoundsException when the index is outside the updates list.
            p3_2.b(this.updates.get(intValue), androidx.compose.foundation.layout.d_2.c(t0.f_2.a_2.c), 0L, ad.f_2.T(16), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, (intValue2 & 14) >> 3 & 14 | 3120, 0, 131060);
        }
        return Unit.INSTANCE;
    }
}
