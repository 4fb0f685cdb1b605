package permission;

import android.app.Dialog;
import android.view.View;

/**
 * The permission dialog's Cancel button: closes the dialog and reports the denial.
 */
public final class CancelClickListener implements View.OnClickListener {

    private final Dialog dialog;
    private final PermissionCallback callback;

    public CancelClickListener(Dialog dialog, PermissionCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        callback.onDenied();
    }
}
