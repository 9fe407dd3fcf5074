/*
 * Provides a shared no-argument callback that does nothing but return Unit.INSTANCE; NoOpCommand
 * uses it.
 */
package nfc.upload;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class UnitCallback extends Lambda<Unit> implements Function0<Unit> {

public static final UnitCallback INSTANCE = new UnitCallback();

public UnitCallback() {
        super(0);
    }

@Override
public final Unit invoke() {
        return Unit.INSTANCE;
    }
}
