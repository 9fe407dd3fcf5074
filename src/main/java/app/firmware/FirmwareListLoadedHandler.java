/*
 * Receives the loaded firmware list and publishes it through the fragment's infos state. When the
 * list has exactly one entry, that entry is also set as the selected info.
 */
package app.firmware;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.model.firmware.FirmwareInfo;

public final class FirmwareListLoadedHandler extends Lambda implements Function1 {

    public final FirmwareUpdateFragment fragment;

    public FirmwareListLoadedHandler(FirmwareUpdateFragment firmwareUpdateFragment) {
        super(1);
        this.fragment = firmwareUpdateFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        List list = (List) obj;
        FirmwareUpdateFragment firmwareUpdateFragment = this.fragment;
        // The list is stored before the selection check, so infos are set even when nothing gets
        // selected. An empty list, or one with two or more entries, leaves the selected info as it
        // was.
        firmwareUpdateFragment.getInfosState().setValue(list);
        // a single firmware is selected right away
        if (list.size() == 1) {
            // first() cannot throw here, because the size check guarantees exactly one element.
            firmwareUpdateFragment.getSelectedInfo().setValue((FirmwareInfo) CollectionsKt.first(list));
        }
        return Unit.INSTANCE;
    }
}
