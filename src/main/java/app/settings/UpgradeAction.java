/*
 * Callback given to upgrade items when the device's settings do not require NFC; it calls the
 * listener's upgrade and returns Unit.
 */
package app.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UpgradeAction implements Function0<Unit> {
    public UpgradeAction(SettingsMenuFactory factory) {
        this.factory = factory;
    }

    @Override
    public Unit invoke() {
        factory.listener.upgrade();
        return Unit.INSTANCE;
    }

    public final SettingsMenuFactory factory;
}
