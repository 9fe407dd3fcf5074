package app.permission;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Handles runtime permission requests and their results.
 */
public interface PermissionRequester {

    /**
     * Request runtime permissions if not already granted.
     * @param permissions The permissions to request.
     * @param onGranted Callback executed when all permissions are granted.
     * @param onDenied Action executed with array of denied permissions if at least one is not granted.
     */
    void requestPermissions(String[] permissions, Function0<Unit> onGranted,
                            Function1<? super String[], Unit> onDenied);

    /**
     * Process permission request results.
     * @param requestCode The permission request code.
     * @param permissions The requested permissions.
     * @param grantResults The granting results for the corresponding permissions.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
