/*
 * Callback that, when invoked, calls the listener's openSettings method through the factory it
 * holds and returns Unit.
 */
package app.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OpenLogAction implements Function0<Unit> {
    public OpenLogAction(SettingsMenuFactory factory) {
        this.factory = factory;
    }

    @Override
    public Unit invoke() {
        factory.listener.openSettings();
        return Unit.INSTANCE;
    }

    public final SettingsMenuFactory factory;
}
