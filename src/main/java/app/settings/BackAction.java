/*
 * Invocable callback for menu items that asks the factory's listener to go back, then returns Unit
 * as Function0 requires.
 */
package app.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BackAction implements Function0<Unit> {
    public BackAction(SettingsMenuFactory factory) {
        this.factory = factory;
    }

    @Override
    public Unit invoke() {
        factory.listener.back();
        return Unit.INSTANCE;
    }

    public final SettingsMenuFactory factory;
}
