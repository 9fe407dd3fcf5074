/*
 * Index-to-key function for the update list. It calls get on the captured list, which throws for
 * an index out of range, and returns null for every valid index.
 */
package app.firmware;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class UpdateItemKeyLambda extends Lambda implements Function1 {

    public final List<String> updates;

    public UpdateItemKeyLambda(List list) {
        super(1);
        this.updates = list;
    }

    @Override
    public final Object invoke(Object obj) {
        int intValue = ((Number) obj).intValue();
        this.updates.get(intValue);
        return null;
    }
}
