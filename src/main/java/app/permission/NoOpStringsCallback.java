/*
 * Shared do-nothing Function1 that ignores its argument and returns Unit; it is the permission
 * requester's initial onDenied before any request is made.
 */
package app.permission;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * A no-operation Function1 implementation taking denied permissions.
 */
public final class NoOpStringsCallback extends Lambda implements Function1 {

    public static final NoOpStringsCallback INSTANCE = new NoOpStringsCallback();

    public NoOpStringsCallback() {
        super(1);
    }

    @Override
    public final Object invoke(Object it) {
        return Unit.INSTANCE;
    }
}
