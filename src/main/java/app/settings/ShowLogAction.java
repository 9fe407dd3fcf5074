/*
 * Callback that, when invoked, calls the listener's showLog method through the factory it holds
 * and returns Unit.
 */
package app.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ShowLogAction implements Function0<Unit> {
    public ShowLogAction(SettingsMenuFactory factory) {
        this.factory = factory;
    }

    @Override
    public Unit invoke() {
        factory.listener.showLog();
        return Unit.INSTANCE;
    }

    public final SettingsMenuFactory factory;
}
