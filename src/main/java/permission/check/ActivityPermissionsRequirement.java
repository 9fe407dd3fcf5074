/*
 * Checks a set of runtime permissions against the main activity; it offers no menu options and is
 * met only when every listed permission is granted.
 */
package permission.check;

import android.content.Context;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import org.dorbezo.acmc.main_screen.view.MainActivity;

import app.dialog.MenuOption;

public final class ActivityPermissionsRequirement implements Requirement {

public final Context context;

public final String[] permissions;

public ActivityPermissionsRequirement(MainActivity context, String[] permissions) {
        Intrinsics.checkNotNullParameter(context, "context");

        this.context = (Context) context;
        this.permissions = permissions;
    }

@Override
public boolean isGranted() {
    String[] arr = this.permissions;

    for (String p: arr) {
        // A result of 0 is PackageManager.PERMISSION_GRANTED; the loop stops at the first other
        // result, and an empty array counts as granted.
        boolean isGranted = ContextCompat.checkSelfPermission(this.context, p) == 0;

        if (isGranted == false) {
            return false;
        }
    }

    return true;
}

@Override
public MenuOption[] getServices() {
        return new MenuOption[0];
    }

@Override
public String[] getPermissions() {
        return this.permissions;
    }
}
