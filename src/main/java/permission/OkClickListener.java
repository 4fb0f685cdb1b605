/*
 * Keeps the request, activity and callback so that a click can call request.p with them; the
 * dialog argument and the pressed button's index are not used.
 */
package permission;

import android.app.Activity;
import android.content.DialogInterface;

import com.bumptech.glide.c_2;

/**
 * The plain alert's OK button: asks the system for the permissions.
 */
public final class OkClickListener implements DialogInterface.OnClickListener {

    private final c_2 request;
    private final Activity activity;
    private final PermissionCallback callback;

    public OkClickListener(c_2 request, Activity activity, PermissionCallback callback) {
        this.request = request;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        request.p(activity, callback);
    }
}
