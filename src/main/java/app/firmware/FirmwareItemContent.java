/*
 * Composes one row of the firmware list for a given index. It looks up the FirmwareInfo, builds a
 * row whose modifier carries a SelectFirmwareAction for that entry, and emits the version label
 * and a cached "Filled.NavigateNext" vector inside it. A divider follows every row except the
 * last. The four arguments are the item scope, the index, the composer and an int of flags; the
 * flags are completed from the scope and the index before the skip test.
 */
package app.firmware;

import androidx.compose.ui.node.e$a;

import e0.n0_2;
import e0.p3_2;
import e0.w1_2;

import i0.r2;
import i0.x1_2;

import java.util.ArrayList;
import java.util.List;

import k1.x_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import m1.e$a_2$a;

import org.dorbezo.acmc.R;
import org.model.firmware.FirmwareInfo;

import w.b0_2;

import y0.r0_2;

public final class FirmwareItemContent extends Lambda implements Function4 {

    /**
     * Supplies the item at each index. FirmwareListContent passes the same list both here and as
     * allFirmwares.
     */
    public final List<FirmwareInfo> firmwares;

    /**
     * Only its size is read, to decide whether a divider follows the row.
     */
    public final List<FirmwareInfo> allFirmwares;

    public final FirmwareUpdateFragment fragment;

    public FirmwareItemContent(List list, List list2, FirmwareUpdateFragment firmwareUpdateFragment) {
        super(4);
        this.firmwares = list;
        this.allFirmwares = list2;
        this.fragment = firmwareUpdateFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        x.c_2 itemScope = (x.c_2) obj;
        int intValue = ((Number) obj2).intValue();
        i0.h_2 composer = (i0.h_2) obj3;
        int intValue2 = ((Number) obj4).intValue();
        // 14 is 2+4+8. When none of those bits came in, 4 is added if composer.B(itemScope) is
        // true and 2 otherwise.
        if ((intValue2 & 14) == 0) {
            intValue2 = (composer.B(itemScope) ? 4 : 2) | intValue2;
        }
        // 112 is 16+32+64. When none of those bits came in, 32 or 16 is added depending on
        // composer.j(intValue).
        if ((intValue2 & 112) == 0) {
            intValue2 |= composer.j(intValue) ? 32 : 16;
        }
        // nothing changed: recomposition of this item can be skipped
        if ((intValue2 & 731) == 146 && composer.w()) {
            // The mask 731 is 512+128+64+16+8+2+1 and the target 146 is 128+16+2. Incoming 128,
            // completed with 2 and 16, gives 146 and reaches this line. If B had added 4 instead,
            // the flags would be 148, the masked value 144, and the row is built.
            composer.g();
        } else {
            // get throws IndexOutOfBoundsException if the index is not below firmwares.size().
            FirmwareInfo firmwareInfo = this.firmwares.get(intValue);
            t0.f_2.a_2 modifier = t0.f_2.a_2.c;
            // A new action is created on each pass and captures this row's FirmwareInfo; its
            // invoke stores that value in the fragment's selectedFirmware.
            SelectFirmwareAction selectFirmwareAction = new SelectFirmwareAction(this.fragment, firmwareInfo);
            t0.f_2 rowModifier = androidx.compose.foundation.layout.c_2.d(androidx.compose.foundation.layout.d_2.c(androidx.compose.foundation.layout.c_2.d(t0.e.a(modifier, new t.i_2(true, null, null, selectFirmwareAction)), 4, 0.0f, 2)), 0.0f, 12, 1);
            var arrangement = w.c_2.f;
            t0.b_2.b_3 verticalAlignment = t0.a_2.a_3.e;
            // The h calls with fixed keys here and the y and z calls after the icon bracket the
            // row's content. The label and icon must stay between the h call keyed 2058660585 and
            // those closing calls.
            composer.h(693286680);
            x_2 measurePolicy = b0_2.a(arrangement, verticalAlignment, composer);
            composer.h(-1323940314);
            int keyHash = composer.x();
            x1_2 localMap = composer.p();
            e$a constructor = m1.e.a_2.b_4;
            p0.a_2 materialized = k1.o.a(rowModifier);

            // Precondition: composer.A() must be an i0.d_2. Otherwise ad.f_2.W() runs, and if it
            // returns, throw null raises a NullPointerException.
            if (!(composer.A() instanceof i0.d_2)) {
                ad.f_2.W();
                throw null;
            }
            composer.v();
            if (composer.o()) {
                composer.d(constructor);
            } else {
                composer.q();
            }
            z4.a_2.L(composer, measurePolicy, m1.e.a_2.e_3);
            z4.a_2.L(composer, localMap, m1.e.a_2.d_4);
            e$a_2$a setKeyHash = m1.e.a_2.f;
            // The key hash is written only when o() is true or the value from i() differs from it.
            // For example, if 42 is already stored and keyHash is 42, nothing is written.
            if (composer.o() || !Intrinsics.areEqual(composer.i(), Integer.valueOf(keyHash))) {
                composer.u(Integer.valueOf(keyHash));
                composer.D(Integer.valueOf(keyHash), setKeyHash);
            }
            materialized.W(new r2<>(composer), composer, 0);
            composer.h(2058660585);
            // The label joins the title_version string, ": " and getVersionForDisplay(). Resource
            // text T and version V give "T: V".
            p3_2.b(a2.l_2.V(R.string.title_version, composer) + ": " + firmwareInfo.getVersionForDisplay(), null, 0L, ad.f_2.T(16), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131062);
            c1.c_2 icon = f0.b_2.a;
            // Same lazy caching as the back icon, but in f0.b_2.a: the vector is built only while
            // that field is null, then reused.
            if (icon == null) {
                c1.c_2.a_2 builder = new c1.c_2.a_2("Filled.NavigateNext");
                int defaultFillType = c1.m_2.a;
                r0_2 fill = new r0_2(y0.t_2.b);
                ArrayList arrayList = new ArrayList();
                arrayList.add(new c1.e.f_2(10.0f, 6.0f));
                arrayList.add(new c1.e.e_2(8.59f, 7.41f));
                arrayList.add(new c1.e.e_2(13.17f, 12.0f));
                arrayList.add(new c1.e.m_2(-4.58f, 4.59f));
                arrayList.add(new c1.e.e_2(10.0f, 18.0f));
                arrayList.add(new c1.e.m_2(6.0f, -6.0f));
                arrayList.add(c1.e.b_2.c);
                c1.c_2.a_2.a(builder, arrayList, fill);
                icon = builder.b();
                f0.b_2.a = icon;
            }
            w1_2.b(icon, androidx.compose.foundation.layout.d_2.e(modifier, 32), 0L, composer, 432, 8);
            composer.y();
            composer.z();
            composer.y();
            composer.y();
            // divider between items, not after the last one
            if (intValue < this.allFirmwares.size() - 1) {
                // The divider color is y0.t_2.b, the same value that fills the arrow's path.
                long color = y0.t_2.b;
                n0_2.a(androidx.compose.foundation.layout.c_2.d(androidx.compose.foundation.layout.d_2.c(modifier), 8, 0.0f, 2), color, 0.0f, 0.0f, composer, 54, 12);
            }
        }
        return Unit.INSTANCE;
    }
}
