/*
 * Joins text and ints in argument order; for example, concat("a", 1, "b", 2, "c") gives "a1b2c".
 */
package unnamed;

public final class FormatUtils {
    public static String concat(String first, int second, String third, int fourth, String fifth) {
        return first + second + third + fourth + fifth;
    }

    /** The name around the code, e.g. "SUCCESS(0)". */
    public static String codeName(int code, String prefix, String suffix) {
        return prefix + code + suffix;
    }

    public static String prefixed(int code, String prefix) {
        return prefix + code;
    }
}
