/*
 * Callback that, when invoked, calls the listener's showHelp method through the factory it holds
 * and returns Unit.
 */
package app.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ShowHelpAction implements Function0<Unit> {
    public ShowHelpAction(SettingsMenuFactory factory) {
        this.factory = factory;
    }

    @Override
    public Unit invoke() {
        factory.listener.showHelp();
        return Unit.INSTANCE;
    }

    public final SettingsMenuFactory factory;
}
