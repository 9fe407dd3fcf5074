/*
 * Callback that, when invoked, calls the listener's showAbout method through the factory it holds
 * and returns Unit.
 */
package app.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ShowAboutAction implements Function0<Unit> {
    public ShowAboutAction(SettingsMenuFactory factory) {
        this.factory = factory;
    }

    @Override
    public Unit invoke() {
        factory.listener.showAbout();
        return Unit.INSTANCE;
    }

    public final SettingsMenuFactory factory;
}
