/*
 * String helpers: a brace-placeholder formatter, repetition, padding, joining, digit grouping,
 * null-aware checks, literal splitting and repeated substring replacement.
 */
package com.ellelin.mobile.sucre;

import java.util.Collection;
import java.util.regex.Pattern;

public class Strings {

    public final static String EMPTY = "";

    /**
     * Replaces {} and {n} placeholders with String.valueOf of the matching argument, in one
     * left-to-right pass. Unnumbered placeholders take arguments in order, counted separately from
     * numbered ones: format("{} and {0} {}", "a", "b") gives "a and a b". A backslash before a
     * brace emits that brace literally.
     */
    public static String format(String pattern, Object... args) {
        final int length = pattern.length();
        StringBuilder builder = new StringBuilder(length);
        // Filled lazily, so each argument is converted once no matter how often it is referenced.
        String[] strings = null;
        boolean readingStarted = false;
        // -1 means that no digit of the current placeholder has been read yet
        int currentArgumentIndex = -1;
        // next argument index for placeholders written without a number, e.g. {}
        int indexlessArgument = 0;
        for (int i = 0; i < length; i++) {
            int c = pattern.charAt(i);

            if (c == '\\' && i + 1 < length && "{}".indexOf(pattern.charAt(i + 1)) >= 0) {
                builder.append(pattern.charAt(i + 1));
                ++i;
            } else if (c == '{' && !readingStarted) {
                readingStarted = true;
            } else if (isDigit((char) c) && readingStarted) {
                if (currentArgumentIndex < 0) {
                    currentArgumentIndex = 0;
                }
                currentArgumentIndex *= 10;
                currentArgumentIndex += c - '0';
            } else if (c == '}' && readingStarted) {
                readingStarted = false;
                if (currentArgumentIndex == -1) {
                    currentArgumentIndex = indexlessArgument;
                    indexlessArgument++;
                }
                if (strings == null) {
                    strings = new String[args.length];
                }

                // An index past the last argument throws, with the pattern and a caret line
                // marking the offending position.
                if (currentArgumentIndex >= args.length) {
                    throw new IndexOutOfBoundsException("Unexpected argument index at:\n" + pattern + "\n" + replicate(" ", i - 1) + "^");
                }

                if (strings[currentArgumentIndex] == null) {
                    strings[currentArgumentIndex] = String.valueOf(args[currentArgumentIndex]);
                }

                builder.append(strings[currentArgumentIndex]);
                currentArgumentIndex = -1;
            } else if (!readingStarted) {
                builder.append((char) c);
            } else {
                // Inside a placeholder, any character other than a digit or } is rejected,
                // including a second {.
                throw new IllegalArgumentException("Wrong format: " + pattern);
            }
        }

        // A placeholder still open at the end, such as a trailing "{1", is dropped without error.
        return builder.toString();
    }

    /**
     * Zero times or an empty pattern yields the empty string; a negative count throws.
     */
    public static String replicate(String pattern, int times) {
        if (times < 0) {
            throw new IllegalArgumentException("Times should be positive");
        }
        if (pattern.isEmpty()) {
            return EMPTY;
        }
        StringBuilder sb = new StringBuilder(pattern.length() * times);
        for (int i = 0; i < times; i++) {
            sb.append(pattern);
        }
        return sb.toString();
    }

    /**
     * Prepends symbol until src reaches totalSize. Longer input is returned unchanged, not cut:
     * paddLeft("7", '0', 3) is "007".
     */
    public static String paddLeft(String src, char symbol, int totalSize) {
        int needAdd = totalSize - src.length();
        if (needAdd <= 0) {
            return src;
        }
        StringBuilder res = new StringBuilder(totalSize);
        while (needAdd > 0) {
            res.append(symbol);
            needAdd--;
        }
        return res.append(src).toString();
    }

    public static String paddRight(String src, char symbol, int totalSize) {
        int needAdd = totalSize - src.length();
        if (needAdd <= 0) {
            return src;
        }
        StringBuilder res = new StringBuilder(totalSize);
        res.append(src);
        while (needAdd > 0) {
            res.append(symbol);
            needAdd--;
        }
        return res.toString();
    }

    /**
     * The first element is converted with toString, so it must be non-null. Later null elements
     * appear as "null" through string concatenation.
     */
    public static String join(String delimiter, Object... args) {
        if (args.length == 0) {
            return EMPTY;
        }
        String res = args[0].toString();
        for (int i = 1; i < args.length; ++i) {
            res += delimiter + args[i];
        }
        return res;
    }

    public static String join(String[] array) {
        return join(array, EMPTY);
    }

    /**
     * The argument order is array first, then delimiter, unlike the varargs join.
     */
    public static String join(String[] array, String delim) {
        if (array == null || array.length == 0) {
            return EMPTY;
        }
        StringBuilder builder = new StringBuilder(array[0]);
        for (int i = 1; i < array.length; i++)
            builder.append(delim).append(array[i]);
        return builder.toString();
    }

    /**
     * Inserts separator between groups of every characters, counted from the right, with any
     * shorter group first. For example, separate("1234567", ",", 3) starts with "1" (7 % 3), then
     * appends ",234" and ",567" to give "1,234,567". every must be positive.
     */
    public static String separate(String string, String separator, int every) {
        if (string.length() <= every) {
            return string;
        }
        StringBuilder builder = new StringBuilder(string.length() + separator.length() * (string.length() / every));
        int fromIndex = 0, toIndex;
        // When the length is an exact multiple, the first full group is written here so that the
        // loop never starts with a separator.
        if ((fromIndex = string.length() % every) != 0) {
            builder.append(string.substring(0, fromIndex));
        } else {
            builder.append(string.substring(0, every));
            fromIndex = every;
        }
        while (fromIndex <= string.length() - every) {
            builder.append(separator);
            toIndex = fromIndex + every;
            builder.append(string.substring(fromIndex, toIndex));
            fromIndex = toIndex;
        }
        return builder.toString();
    }

    public static String join(String delimiter, Collection<String> collection) {
        return join(delimiter, collection.toArray(new Object[collection.size()]));
    }

    public static boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }

    @Deprecated
    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Null-tolerant only on the left: a null s1 gives false, even when s2 is also null.
     */
    public static boolean equals(String s1, String s2) {
        return s1 != null && s1.equals(s2);
    }

    /**
     * Quoting makes delim literal, even for regex characters. String.split drops trailing empty
     * parts, so splitting "a.b." on '.' gives two elements.
     */
    public static String[] splitChar(String source, char delim) {
        return source.split(Pattern.quote(String.valueOf(delim)));
    }

    /**
     * Replaces each non-overlapping occurrence from left to right, recursing once per match on the
     * remainder; inserted text is not searched again.
     */
    public static String gsub(String source, String search_for, String replace_with) {
        int pos = source.indexOf(search_for);
        if (pos < 0) {
            return source;
        } else {
            return source.substring(0, pos) + replace_with + gsub(source.substring(pos + search_for.length()), search_for, replace_with);
        }
    }

    /**
     * Accepts ASCII digits only.
     */
    static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
