/*
 * Callback that, when invoked, calls the listener's restore method through the factory it holds
 * and returns Unit.
 */
package app.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RestoreBackupAction implements Function0<Unit> {
    public RestoreBackupAction(SettingsMenuFactory factory) {
        this.factory = factory;
    }

    @Override
    public Unit invoke() {
        factory.listener.restore();
        return Unit.INSTANCE;
    }

    public final SettingsMenuFactory factory;
}
