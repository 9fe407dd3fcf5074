/*
 * Callback for the settings entry on page 0; invoking it calls the listener's openSettings method
 * and returns Unit.
 */
package app.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OpenSettingsAction implements Function0<Unit> {
    public OpenSettingsAction(SettingsMenuFactory factory) {
        this.factory = factory;
    }

    @Override
    public Unit invoke() {
        factory.listener.openSettings();
        return Unit.INSTANCE;
    }

    public final SettingsMenuFactory factory;
}
