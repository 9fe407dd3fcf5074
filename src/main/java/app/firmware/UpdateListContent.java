/*
 * Fills a lazy list scope with one row per update string of the captured FirmwareInfo. It pairs an
 * UpdateItemKeyLambda with an UpdateItemContent built over the same list.
 */
package app.firmware;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.model.firmware.FirmwareInfo;

import x.d0_2;

public final class UpdateListContent extends Lambda implements Function1 {

    public final FirmwareInfo firmwareInfo;

    public UpdateListContent(FirmwareInfo firmwareInfo) {
        super(1);
        this.firmwareInfo = firmwareInfo;
    }

    @Override
    public final Object invoke(Object obj) {
        d0_2 lazyListScope = (d0_2) obj;
        // getUpdates() is called on each invoke, and that one list supplies the count, keys and
        // content, so indices stay in range. An empty list yields no rows.
        List<String> updates = this.firmwareInfo.getUpdates();
        lazyListScope.a(updates.size(), new UpdateItemKeyLambda(updates), p0.b_2.c(-632812321, new UpdateItemContent(updates), true));
        return Unit.INSTANCE;
    }
}
