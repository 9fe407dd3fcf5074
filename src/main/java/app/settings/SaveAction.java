/*
 * Callback for the save entry on page 2; invoking it calls the listener's save method and returns
 * Unit.
 */
package app.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SaveAction implements Function0<Unit> {
    public SaveAction(SettingsMenuFactory factory) {
        this.factory = factory;
    }

    @Override
    public Unit invoke() {
        factory.listener.save();
        return Unit.INSTANCE;
    }

    public final SettingsMenuFactory factory;
}
