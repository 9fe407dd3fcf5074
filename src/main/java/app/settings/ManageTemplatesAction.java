/*
 * Callback that forwards to the listener's manageTemplates when invoked and returns Unit;
 * createSettingsMenu attaches it to the manage templates entry.
 */
package app.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ManageTemplatesAction implements Function0<Unit> {
    public ManageTemplatesAction(SettingsMenuFactory factory) {
        this.factory = factory;
    }

    @Override
    public Unit invoke() {
        factory.listener.manageTemplates();
        return Unit.INSTANCE;
    }

    public final SettingsMenuFactory factory;
}
