package parser;

/**
 * Holds the counter that the call screen resets when a call connects.
 */
public final class PathParser {

    public static int counter;

    private PathParser() {
    }
}
