package unnamed;

/**
 * Logging stubs; every method here is a no-op.
 */
public final class LogStubs {

    public static void reset() { }

    public static void log(String line) { }

    public static void logWith(String tag, Object value) { }

    /**
     * No-op; arguments are ignored, so null is accepted for each.
     */
    public static void logWithDetails(String tag, Object value, Object key, Object parentKey) { }
}
