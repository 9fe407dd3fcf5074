/*
 * Callback for the restore entry on page 2; invoking it calls the listener's restore method and
 * returns Unit.
 */
package app.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RestoreAction implements Function0<Unit> {
    public RestoreAction(SettingsMenuFactory factory) {
        this.factory = factory;
    }

    @Override
    public Unit invoke() {
        factory.listener.restore();
        return Unit.INSTANCE;
    }

    public final SettingsMenuFactory factory;
}
