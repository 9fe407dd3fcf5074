/*
 * Callback for the request-queue item in the access slot; invoking it calls the listener's reset
 * and returns Unit.
 */
package app.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ResetAction implements Function0<Unit> {
    public ResetAction(SettingsMenuFactory factory) {
        this.factory = factory;
    }

    @Override
    public Unit invoke() {
        factory.listener.reset();
        return Unit.INSTANCE;
    }

    public final SettingsMenuFactory factory;
}
