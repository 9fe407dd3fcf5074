/*
 * Reads the server choice from the app's private preferences file. getEnvironment turns the stored
 * environment name back into ServerEnvironments' int value. baseUrlOr lets a stored base URL
 * override the address the caller picked for that environment.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import env.ServerEnvironments;

/**
 * The app's stored server settings: the chosen server environment and, when set, a base URL that
 * replaces the firmware server's address (for example a server on this machine).
 */
public final class AppPreferences {
    public static final String ENVIRONMENT_KEY = "selectedServerEnvironmentKey";

    public static final String BASE_URL_KEY = "serverBaseUrlKey";

    public final SharedPreferences preferences;

    public AppPreferences(Context context) {
        // Opens the file named after the package plus "_preferences" in private mode, the same
        // name Android gives the app's default shared preferences.
        this.preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The stored environment as ServerEnvironments' value (1 prod, 2 dev); prod when nothing is
     * stored.
     */
    public int getEnvironment() {
        return ServerEnvironments.valueOf(this.preferences.getString(ENVIRONMENT_KEY, ServerEnvironments.nameOf(ServerEnvironments.PROD)));
    }

    /**
     * The stored base URL when one is set, else the given address of the chosen environment.
     */
    public String baseUrlOr(String environmentUrl) {
        String baseUrl = this.preferences.getString(BASE_URL_KEY, null);
        return baseUrl == null || baseUrl.isEmpty() ? environmentUrl : baseUrl;
    }
}
