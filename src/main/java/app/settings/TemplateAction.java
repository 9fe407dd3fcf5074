/*
 * Callback for the template entry on page 1; invoking it calls the listener's openTemplates and
 * returns Unit.
 */
package app.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TemplateAction implements Function0<Unit> {
    public TemplateAction(SettingsMenuFactory factory) {
        this.factory = factory;
    }

    @Override
    public Unit invoke() {
        factory.listener.openTemplates();
        return Unit.INSTANCE;
    }

    public final SettingsMenuFactory factory;
}
