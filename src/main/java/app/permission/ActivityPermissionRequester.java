package app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Handles permission requests for an Activity.
 * Implements permission management based on PermissionRequester.
 */
public final class ActivityPermissionRequester implements PermissionRequester {
    /**
     * One requester serves one request code; results carrying another code are ignored.
     */
    public final Activity activity;
    public final int requestCode;

    public String[] pendingPermissions;
    public Function0<Unit> onGranted;
    public Function1<? super String[], Unit> onDenied;

    /**
     * Initialize ActivityPermissionRequester with an Activity and a request code.
     *
     * @param activity    The Activity context for managing permission requests.
     * @param requestCode The request code to identify the permission request.
     */
    public ActivityPermissionRequester(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.pendingPermissions = new String[0];
        this.onGranted = NoOpCallback.INSTANCE;
        this.onDenied = NoOpStringsCallback.INSTANCE;
    }

    /**
     * Request permissions; posts result to action on completion.
     *
     * @param permissions The permissions to request.
     * @param onGranted   Action to perform when permissions are granted.
     * @param onDenied    Action to perform when permissions are denied, with a list of denied
     *                    permissions as input.
     */
    @Override
    public void requestPermissions(String[] permissions,
                                   Function0<Unit> onGranted,
                                   Function1<? super String[], Unit> onDenied) {

        List denied = new ArrayList();

        for (String permission : permissions) {
            boolean isDenied = ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;

            if (isDenied) {
                denied.add(permission);
            }
        }

        // Granted permissions are skipped, so an empty array here means everything is already
        // granted.
        this.pendingPermissions = (String[]) denied.toArray(new String[0]);

        boolean allPermissionsGranted = this.pendingPermissions.length == 0;

        if (allPermissionsGranted) {
            // Callback runs synchronously and the stored callbacks are left unchanged.
            onGranted.invoke();
        } else {
            // All requested permissions are stored, not only the denied ones, and they are all
            // requested again.
            this.pendingPermissions = permissions;
            this.onGranted = onGranted;
            this.onDenied = onDenied;
            ActivityCompat.requestPermissions(activity, permissions, this.requestCode);
        }
    }

    /**
     * Invoke appropriate action based on the permission request result.
     *
     * @param requestCode  The request code corresponding to the permission request.
     * @param permissions  The permissions requested.
     * @param grantResults The results of the permission requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        boolean noPermissions = permissions.length == 0;
        // Results with an empty permission array are ignored and keep the callbacks pending.
        if (this.requestCode != requestCode || noPermissions) {
            return;
        }

        List deniedPermissions = new ArrayList();

        // current result
        for (int i = 0, end = permissions.length; i < end; i++) {
            // Assumes grantResults is at least as long as permissions.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permissions[i]);
            }
        }

        // historical requests
        for (String previous : pendingPermissions) {
            // A pending permission missing from the result counts as denied.
            if (!ArraysKt.contains(permissions, previous)) {
                deniedPermissions.add(previous);
            }
        }

        String[] permissionsDenied = (String[]) deniedPermissions.toArray(new String[0]);

        Function0<Unit> granted = onGranted;
        Function1<? super String[], Unit> denied = onDenied;

        // drop callbacks
        pendingPermissions = new String[0];
        // Callbacks are reset before use, so a repeated result does not invoke them twice.
        onGranted = NoOpAction.INSTANCE;
        onDenied = NoOpStringsAction.INSTANCE;

        // Exactly one of the two callbacks runs per accepted result.
        if (permissionsDenied.length == 0) {
            granted.invoke();
        } else {
            denied.invoke(permissionsDenied);
        }
    }
}
