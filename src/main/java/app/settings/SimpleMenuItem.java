package app.settings;

import app.dialog.MenuOption;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Item with a live name and a fixed summary, never checkable, always enabled, no permissions and
 * no options.
 */
public final class SimpleMenuItem implements SettingsMenuItem {
    public final String summary;
    public final Function0<Unit> action;
    public final String[] permissions;
    public final boolean checkable;
    public final boolean enabled;
    public final Function0<String> nameProvider;
    public final MenuOption[] items;

    public SimpleMenuItem(
            RequestQueueTitle nameProvider,
            ResetAction callback
    ) {
        // the summary keeps the name as it was when the item was built
        this.summary = nameProvider.invoke();
        // Empty arrays here keep PagedMenuItem's null checks from throwing for this item.
        this.action = callback;
        this.permissions = new String[0];
        this.checkable = false;
        this.enabled = true;
        this.nameProvider = nameProvider;
        this.items = new MenuOption[0];
    }

    @Override
    public Function0<Unit> getAction() {
        return action;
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
        // Calls the provider each time, so the name follows the current demand count.
        return nameProvider.invoke();
    }
}
