package unnamed;

/**
 * Builds the bridges' messages from a prefix and a value: concat(7, "Invalid handle: ") gives
 * "Invalid handle: 7".
 */
public final class MethodNames {
    private MethodNames() {
    }

    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    public static String format(int value, String prefix) {
        return concat(value, prefix);
    }
}
