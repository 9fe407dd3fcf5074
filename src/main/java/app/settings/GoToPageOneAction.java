/*
 * Callback that asks the factory's listener to switch to page index 1; createSettingsMenu uses it
 * for the last item on page 2.
 */
package app.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class GoToPageOneAction implements Function0<Unit> {
    public GoToPageOneAction(SettingsMenuFactory factory) {
        this.factory = factory;
    }

    @Override
    public Unit invoke() {
        factory.listener.goToPage(1);
        return Unit.INSTANCE;
    }

    public final SettingsMenuFactory factory;
}
