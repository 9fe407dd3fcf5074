/*
 * Fills a lazy list scope with one entry per firmware. It passes the list size, a
 * FirmwareKeyLambda and a FirmwareItemContent wrapped by p0.b_2.c to the scope's a method.
 */
package app.firmware;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.model.firmware.FirmwareInfo;

import x.d0_2;

public final class FirmwareListContent extends Lambda implements Function1 {

    public final List<FirmwareInfo> firmwares;

    public final FirmwareUpdateFragment fragment;

    public FirmwareListContent(List<FirmwareInfo> list, FirmwareUpdateFragment firmwareUpdateFragment) {
        super(1);
        this.firmwares = list;
        this.fragment = firmwareUpdateFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        d0_2 lazyListScope = (d0_2) obj;
        List<FirmwareInfo> list = this.firmwares;
        // The same list is passed as both firmwares and allFirmwares, so the item lookup and the
        // last-row divider check share one size. An empty list gives a count of zero.
        lazyListScope.a(list.size(), new FirmwareKeyLambda(list), p0.b_2.c(-1091073711, new FirmwareItemContent(list, list, this.fragment), true));
        return Unit.INSTANCE;
    }
}
