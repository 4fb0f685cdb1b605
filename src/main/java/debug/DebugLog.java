/*
 * Writes to the Android log under one tag, prefixing each message with the class and method that
 * called the public method. where() finds that caller in a fresh stack trace, and argument arrays
 * print as [a, b].
 */
package debug;

import android.util.Log;

import java.util.Arrays;

/**
 * The app's log: each call writes its arguments under the calling class and method.
 */
public final class DebugLog {

    private static final String TAG = "Dialer";

    private DebugLog() {
    }

    private static String where() {
        // Frame 0 is where, 1 the public log method and 2 its caller; calling where from anywhere
        // else shifts that index.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        return caller.getClassName() + "." + caller.getMethodName();
    }

    public static void debug(Object[] args) {
        Log.d(TAG, where() + " " + Arrays.toString(args));
    }

    public static void info(Object[] args) {
        Log.i(TAG, where() + " " + Arrays.toString(args));
    }

    public static void error(Object[] args) {
        Log.e(TAG, where() + " " + Arrays.toString(args));
    }

    public static void debugText(String text) {
        Log.d(TAG, where() + " " + text);
    }

    public static void trace() {
        Log.d(TAG, where(), new Throwable("trace"));
    }
}
