/*
 * Stand-in for the string helpers of the maker's toolkit (beldetia.util), which can't be had.
 */
package beldetia.util;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * @return true for null, empty or whitespace-only text
     */
    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }
}
