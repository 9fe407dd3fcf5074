/*
 * Combines runtime permissions with menu options that must also be enabled; both arrays are kept
 * as given and returned as they are by the getters.
 */
package permission.check;

import android.content.Context;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import app.dialog.MenuOption;

public final class PermissionsRequirement implements Requirement {

public final Context context;

public final String[] permissions;

public final MenuOption[] services;

public PermissionsRequirement(Context context, String[] permissions, MenuOption[] services) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(services, "services");
        this.context = context;
        this.permissions = permissions;
        this.services = services;
    }

// Granted when every permission is held and every service is enabled.
@Override
public boolean isGranted() {
    // Permissions are checked first, then services, stopping at the first failure; 0 is
    // PackageManager.PERMISSION_GRANTED.
    for (String permission : this.permissions) {
        if (ContextCompat.checkSelfPermission(this.context, permission) != 0) {
            return false;
        }
    }
    for (MenuOption service : this.services) {
        if (!service.isEnabled()) {
            return false;
        }
    }
    return true;
}

@Override
public MenuOption[] getServices() {
        // Returns the stored array itself, so a caller changing it changes what isGranted checks.
        return services;
    }

@Override
public String[] getPermissions() {
        return permissions;
    }
}
