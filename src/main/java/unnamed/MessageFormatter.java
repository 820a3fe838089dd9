package unnamed;

/**
 * Builds the bridges' messages from a prefix and a value: format(7, "Invalid handle: ") gives
 * "Invalid handle: 7".
 */
public final class MessageFormatter {
    private MessageFormatter() {
    }

    public static String format(int value, String prefix) {
        return MethodNames.concat(value, prefix);
    }
}
