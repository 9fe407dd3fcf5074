/*
 * Shared do-nothing Function1 that ignores its argument and returns Unit; the permission requester
 * installs it as onDenied after it handles a result.
 */
package app.permission;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * A no-operation Function1 implementation taking denied permissions.
 */
public final class NoOpStringsAction extends Lambda implements Function1 {
    public static final NoOpStringsAction INSTANCE = new NoOpStringsAction();

    public NoOpStringsAction() {
        super(1);
    }

    @Override
    public final Object invoke(Object it) {
        return Unit.INSTANCE;
    }
}
