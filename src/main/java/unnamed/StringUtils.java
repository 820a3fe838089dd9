package unnamed;

/**
 * String joins used in log lines and error names: concat("a: ", "b") and join("a::", "b") give
 * "a: b" and "a::b".
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String join(String first, String second) {
        return first + second;
    }
}
