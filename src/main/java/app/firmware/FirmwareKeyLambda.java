/*
 * Index-to-key function for the firmware list. It calls get on the captured list, which throws
 * IndexOutOfBoundsException for an index outside it, and returns null for every valid index.
 */
package app.firmware;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FirmwareKeyLambda extends Lambda implements Function1 {

    public final List firmwares;

    public FirmwareKeyLambda(List list) {
        super(1);
        this.firmwares = list;
    }

    @Override
    public final Object invoke(Object obj) {
        int intValue = ((Number) obj).intValue();
        this.firmwares.get(intValue);
        return null;
    }
}
