/*
 * Immutable holder of a settings menu entry. The constructor resolves the defaults mask once, and
 * the getters only return the stored values.
 */
package app.settings;

import app.dialog.MenuOption;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A menu entry that runs an action. Each set bit of defaults takes the default for one argument:
 * 4 checkable (false), 8 enabled (true), 16 summary (none), 32 permissions and 64 options (empty).
 */
public final class ActionMenuItem implements SettingsMenuItem {
    public final String name;
    public final Function0<Unit> action;
    public final boolean checkable;
    public final boolean enabled;
    public final String summary;
    public final String[] permissions;
    public final MenuOption[] items;

    /**
     * Bits other than 4, 8, 16, 32 and 64 are ignored. Example: defaults 12 (4 | 8) with checkable
     * true and enabled false gives checkable false and enabled true, while summary, permissions
     * and items stay as passed.
     */
    public ActionMenuItem(String name, Function0<Unit> action, boolean checkable, boolean enabled,
                          String summary, String[] permissions, MenuOption[] items, int defaults) {
        this.name = name;
        this.action = action;
        // A clear bit 4 keeps the argument, and a set bit forces false.
        this.checkable = (defaults & 4) == 0 && checkable;
        // Bit 8 can only turn enabled on, never off.
        this.enabled = (defaults & 8) != 0 || enabled;
        this.summary = (defaults & 16) != 0 ? null : summary;
        // Each default builds a new empty array; without bit 32 the caller's array is kept as
        // passed, even if it is null.
        this.permissions = (defaults & 32) != 0 ? new String[0] : permissions;
        this.items = (defaults & 64) != 0 ? new MenuOption[0] : items;
    }

    @Override
    public boolean isCheckable() {
        return checkable;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String[] getPermissions() {
        // Hands out the stored array itself, so a caller can change its entries.
        return permissions;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public MenuOption[] getItems() {
        return items;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Function0<Unit> getAction() {
        return action;
    }
}
