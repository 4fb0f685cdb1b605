package logger;

/**
 * Holds the logger object that callers touch before each DebugLog call.
 */
public final class LoggerHolder {

    public static final Object logger = new Object();

    private LoggerHolder() {
    }
}
