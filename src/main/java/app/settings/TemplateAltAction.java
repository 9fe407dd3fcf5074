/*
 * Callback for the more item in createApplyMenu; it calls the listener's openTemplates method and
 * returns Unit.
 */
package app.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TemplateAltAction implements Function0<Unit> {
    public TemplateAltAction(SettingsMenuFactory factory) {
        this.factory = factory;
    }

    @Override
    public Unit invoke() {
        factory.listener.openTemplates();
        return Unit.INSTANCE;
    }

    public final SettingsMenuFactory factory;
}
