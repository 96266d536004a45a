package util;

/**
 * String helper that the code calls for "prefix + value" labels.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static String concat(String first, String second) {
        // A null part becomes the text "null", as Java string concatenation does.
        return first + second;
    }
}
