/*
 * Callback given to upgrade items when the device's settings require NFC; it calls the listener's
 * upgrade method and returns Unit.
 */
package app.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NfcUpgradeAction implements Function0<Unit> {
    public final SettingsMenuFactory factory;

    public NfcUpgradeAction(SettingsMenuFactory factory) {
        this.factory = factory;
    }

    @Override
    public Unit invoke() {
        factory.listener.upgrade();
        return Unit.INSTANCE;
    }
}
