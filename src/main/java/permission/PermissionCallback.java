package permission;

/**
 * Told once whether the permissions were granted.
 */
public interface PermissionCallback {

    void onGranted();

    void onDenied();
}
