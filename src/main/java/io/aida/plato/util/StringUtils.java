/*
 * Checks on strings that accept null; empty means no characters, blank means nothing is left after
 * trim.
 */
package io.aida.plato.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        // trim removes characters up to U+0020, so " \t\n" is blank but a string of no-break
        // spaces is not.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean isPresent(String s) {
        return isNotBlank(s);
    }
}
