/*
 * Fills in c_2's hooks for a fixed list of runtime permissions. k reports whether every one is
 * held. p stores the callback and calls Activity.requestPermissions with request code 1. g builds
 * an intent that names the permissions, and o reads grant results from an intent. onResult wraps
 * the activity's grant array in such an intent, so the same check in o decides the outcome.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bumptech.glide.c_2;

/**
 * Asks for a set of runtime permissions and answers the callback with the outcome.
 */
public final class PermissionRequest extends c_2 {

    static final String ACTION = "android.content.pm.action.REQUEST_PERMISSIONS";
    static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private final Context context;
    private final String[] permissions;
    private PermissionCallback callback;

    public PermissionRequest(Context context, String... permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    @Override
    public boolean k() {
        // An empty permission list passes this loop, and k returns true.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void p(Activity activity, PermissionCallback callback) {
        this.callback = callback;
        activity.requestPermissions(permissions, 1);
    }

    @Override
    public Intent g(Context context, Intent input) {
        return new Intent(ACTION).putExtra(NAMES, permissions);
    }

    @Override
    public Boolean o(int resultCode, Intent data) {
        int[] results = data.getIntArrayExtra(RESULTS);
        // An empty result array, as when the request is interrupted, counts as denied.
        if (results == null || results.length == 0) {
            return false;
        }
        // Example: results [GRANTED, DENIED] return false at the second entry, so onResult calls
        // onDenied.
        for (int result : results) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hands the system's answer to the callback given to p.
     */
    public void onResult(int[] grantResults) {
        // p must run before this, because callback is set only there.
        if (o(Activity.RESULT_OK, new Intent().putExtra(RESULTS, grantResults))) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
