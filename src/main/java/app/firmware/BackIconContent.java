/*
 * Two-argument composable body for the back-arrow icon. Unless the flag test and composer.w() both
 * pass, it builds the "Filled.NavigateBefore" vector if none exists yet, caches it in the static
 * field f0.a_2.a, and hands it to w1_2.b with the base modifier passed through d_2.e with 32. The
 * lambda captures nothing, so one shared INSTANCE serves every call.
 */
package app.firmware;

import e0.w1_2;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import y0.r0_2;

public final class BackIconContent extends Lambda implements Function2 {
    public static final BackIconContent INSTANCE = new BackIconContent();

    @Override
    public final Object invoke(Object obj, Object obj2) {
        i0.h_2 composer = (i0.h_2) obj;
        // 11 is 8+2+1, so the test holds only when bit 2 is set and bits 1 and 8 are clear. For
        // example, flags 2 pass, while flags 3 or 10 fall through to the icon code.
        if ((((Number) obj2).intValue() & 11) == 2 && composer.w()) {
            composer.g();
        } else {
            c1.c_2 icon = f0.a_2.a;
            // The vector is built only while the static field is null. The first call fills the
            // path list and stores the result, and later calls reuse that same object.
            if (icon == null) {
                c1.c_2.a_2 builder = new c1.c_2.a_2("Filled.NavigateBefore");
                int defaultFillType = c1.m_2.a;
                r0_2 fill = new r0_2(y0.t_2.b);
                ArrayList arrayList = new ArrayList();
                arrayList.add(new c1.e.f_2(15.41f, 7.41f));
                arrayList.add(new c1.e.e_2(14.0f, 6.0f));
                arrayList.add(new c1.e.m_2(-6.0f, 6.0f));
                arrayList.add(new c1.e.m_2(6.0f, 6.0f));
                arrayList.add(new c1.e.m_2(1.41f, -1.41f));
                arrayList.add(new c1.e.e_2(10.83f, 12.0f));
                arrayList.add(c1.e.b_2.c);
                c1.c_2.a_2.a(builder, arrayList, fill);
                icon = builder.b();
                f0.a_2.a = icon;
            }
            w1_2.b(icon, androidx.compose.foundation.layout.d_2.e(t0.f_2.a_2.c, 32), 0L, composer, 432, 8);
        }
        return Unit.INSTANCE;
    }

    public BackIconContent() {
        super(2);
    }
}
