/*
 * Describes a precondition by its permissions, its menu options and whether it is met.
 */
package permission.check;

import app.dialog.MenuOption;

public interface Requirement {

MenuOption[] getServices();

boolean isGranted();

String[] getPermissions();
}
