/*
 * Three-argument composable body that builds the uppercased R.string.title_cancel label and passes
 * it to p3_2.b. It skips that work when the 81-mask test and composer.w() both pass.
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

public final class ScreenCancelButtonContent extends Lambda implements Function3 {
    public static final ScreenCancelButtonContent INSTANCE = new ScreenCancelButtonContent();

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        i0.h_2 composer = (i0.h_2) obj2;
        int changed = ((Number) obj3).intValue();
        // 81 is 64+16+1: changed = 16 matches, while 48 or 80 do not and the label is built.
        if ((changed & 81) == 16 && composer.w()) {
            composer.g();
        } else {
            // Locale.ROOT keeps the uppercased text the same on every device locale.
            String upperCase = a2.l_2.V(R.string.title_cancel, composer).toUpperCase(Locale.ROOT);
            p3_2.b(upperCase, null, ((x_2) composer.m(y_2.a_5)).c(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066);
        }
        return Unit.INSTANCE;
    }

    public ScreenCancelButtonContent() {
        super(3);
    }
}
