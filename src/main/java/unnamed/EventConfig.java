package unnamed;

/**
 * Argument checks: throwIllegalArgument(value, "Unsupported hashing algorithm: ") throws an
 * IllegalArgumentException whose message ends with the value.
 */
public final class EventConfig {
    private EventConfig() {
    }

    public static void throwIllegalArgument(Object value, String prefix) {
        throw new IllegalArgumentException(prefix + value);
    }
}
