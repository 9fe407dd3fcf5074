/*
 * Callback that, when invoked, calls the listener's manageTemplates method through the factory it
 * holds and returns Unit.
 */
package app.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TemplatesAction implements Function0<Unit> {
    public TemplatesAction(SettingsMenuFactory factory) {
        this.factory = factory;
    }

    @Override
    public Unit invoke() {
        factory.listener.manageTemplates();
        return Unit.INSTANCE;
    }

    public final SettingsMenuFactory factory;
}
