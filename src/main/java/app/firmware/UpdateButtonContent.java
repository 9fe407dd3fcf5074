/*
 * Three-argument composable body for the update button label. Unless the 81-mask test and
 * composer.w() pass, it uppercases R.string.action_update and passes it to p3_2.b with the color
 * from composer.m(y_2.a_5).
 */
package app.firmware;

import e0.p3_2;
import e0.x_2;
import e0.y_2;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import org.dorbezo.acmc.R;

public final class UpdateButtonContent extends Lambda implements Function3 {
    public static final UpdateButtonContent INSTANCE = new UpdateButtonContent();

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        i0.h_2 composer = (i0.h_2) obj2;
        int changed = ((Number) obj3).intValue();
        // 81 is 64+16+1, so only flags with bit 16 set and bits 1 and 64 clear, such as 16, reach
        // the skip branch.
        if ((changed & 81) == 16 && composer.w()) {
            composer.g();
        } else {
            // Locale.ROOT keeps the uppercasing independent of the device locale.
            String upperCase = a2.l_2.V(R.string.action_update, composer).toUpperCase(Locale.ROOT);
            p3_2.b(upperCase, null, ((x_2) composer.m(y_2.a_5)).c(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066);
        }
        return Unit.INSTANCE;
    }

    public UpdateButtonContent() {
        super(3);
    }
}
