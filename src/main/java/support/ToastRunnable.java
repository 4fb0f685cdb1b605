package support;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast when run; post it to the main thread.
 */
public final class ToastRunnable implements Runnable {

    private final Context context;
    private final String text;
    private final int duration;

    public ToastRunnable(Context context, String text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    @Override
    public void run() {
        Toast.makeText(context, text, duration).show();
    }
}
