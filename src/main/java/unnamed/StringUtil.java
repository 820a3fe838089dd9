/*
 * Appends first, separator and second to the given builder and returns its whole content,
 * including any text already in sb.
 */
package unnamed;

/**
 * appendAll("ellelin", "::", new StringBuilder(), "net") gives "ellelin::net".
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static String appendAll(String first, String separator, StringBuilder sb, String second) {
        sb.append(first);
        sb.append(separator);
        sb.append(second);
        return sb.toString();
    }
}
