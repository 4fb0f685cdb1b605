/*
 * Holds the request, dialog, activity and callback given at construction. A click closes the
 * dialog first and then calls request.p with that activity and callback.
 */
package permission;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.bumptech.glide.c_2;

/**
 * The permission dialog's Allow button: closes the dialog and asks the system.
 */
public final class AllowClickListener implements View.OnClickListener {

    private final c_2 request;
    private final Dialog dialog;
    private final Activity activity;
    private final PermissionCallback callback;

    public AllowClickListener(c_2 request, Dialog dialog, Activity activity, PermissionCallback callback) {
        this.request = request;
        this.dialog = dialog;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        request.p(activity, callback);
    }
}
