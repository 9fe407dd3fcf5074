/*
 * Callback for the apply item in createRequestMenu; it calls the listener's refresh method and
 * returns Unit.
 */
package app.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RefreshAction implements Function0<Unit> {
    public RefreshAction(SettingsMenuFactory factory) {
        this.factory = factory;
    }

    @Override
    public Unit invoke() {
        factory.listener.refresh();
        return Unit.INSTANCE;
    }

    public final SettingsMenuFactory factory;
}
