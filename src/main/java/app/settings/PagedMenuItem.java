/*
 * Fills one menu slot with one of several items, picking the item whose SparseArray key equals the
 * integer the idProvider function returns at call time. Every SettingsMenuItem method repeats that
 * lookup on each call, so the item shown changes as soon as the provider's answer does, with no
 * refresh step. Callers fill items after construction. A key with no entry, or an object-valued
 * answer that comes back null, ends in IllegalStateException.
 */
package app.settings;

import android.util.SparseArray;
import app.dialog.MenuOption;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Delegates every call to the item whose key idProvider currently returns.
public final class PagedMenuItem implements SettingsMenuItem {
    /**
     * Keyed by the values idProvider can return; SettingsMenuFactory stores entries at keys 0 and
     * 1.
     */
    public final SparseArray<SettingsMenuItem> items;
    public final Function0<Integer> idProvider;

    public PagedMenuItem(Function0<Integer> idProvider) {
        this.idProvider = idProvider;
        this.items = new SparseArray<>();
    }

    @Override
    public Function0<Unit> getAction() {
        int id = idProvider.invoke();
        SettingsMenuItem menuItem = items.get(id);

        if (menuItem != null) {
            Function0<Unit> action = menuItem.getAction();

            if (action != null) {
                return action;
            }
        }

        // Reached both when no item sits at the key and when the item returns a null action; the
        // message calls idProvider a second time rather than reusing id.
        throw new IllegalStateException(
                "No MenuItem with id: " + idProvider.invoke() + "$"
        );
    }

    @Override
    public boolean isCheckable() {
        int id = idProvider.invoke();
        SettingsMenuItem menuItem = items.get(id);

        if (menuItem != null) {
            // Primitive results need no null check, so only a missing key reaches the throw below.
            return menuItem.isCheckable();
        }

        throw new IllegalStateException(
                "No MenuItem with id: " + idProvider.invoke() + "$"
        );
    }

    @Override
    public boolean isEnabled() {
        int id = idProvider.invoke();
        SettingsMenuItem menuItem = items.get(id);

        if (menuItem != null) {
            return menuItem.isEnabled();
        }

        throw new IllegalStateException(
                "No MenuItem with id: " + idProvider.invoke() + "$"
        );
    }

    @Override
    public String[] getPermissions() {
        int id = idProvider.invoke();
        SettingsMenuItem menuItem = items.get(id);

        if (menuItem != null) {
            String[] permissions = menuItem.getPermissions();

            // An empty permissions array is returned as is; only null falls through to the
            // exception.
            if (permissions != null) {
                return permissions;
            }
        }

        throw new IllegalStateException(
                "No MenuItem with id: " + idProvider.invoke() + "$"
        );
    }

    @Override
    public String getSummary() {
        int id = idProvider.invoke();
        SettingsMenuItem menuItem = items.get(id);

        if (menuItem != null) {
            String summary = menuItem.getSummary();

            if (summary != null) {
                return summary;
            }
        }

        throw new IllegalStateException(
                "No MenuItem with id: " + idProvider.invoke() + "$"
        );
    }

    @Override
    public MenuOption[] getItems() {
        int id = idProvider.invoke();
        SettingsMenuItem menuItem = items.get(id);

        if (menuItem != null) {
            MenuOption[] menuOptions = menuItem.getItems();

            if (menuOptions != null) {
                return menuOptions;
            }
        }

        throw new IllegalStateException(
                "No MenuItem with id: " + idProvider.invoke() + "$"
        );
    }

    @Override
    public String getName() {
        int id = idProvider.invoke();
        SettingsMenuItem menuItem = items.get(id);

        if (menuItem != null) {
            String name = menuItem.getName();

            if (name != null) {
                return name;
            }
        }

        throw new IllegalStateException(
                "No MenuItem with id: " + idProvider.invoke() + "$"
        );
    }
}
