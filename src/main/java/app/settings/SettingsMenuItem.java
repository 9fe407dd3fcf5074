/*
 * Common contract for settings entries, implemented by fixed items and by PagedMenuItem, which
 * forwards each call to a child chosen at call time.
 */
package app.settings;

import app.dialog.MenuOption;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface SettingsMenuItem {
    boolean isCheckable();

    boolean isEnabled();

    String[] getPermissions();

    String getSummary();

    MenuOption[] getItems();

    String getName();

    Function0<Unit> getAction();
}
