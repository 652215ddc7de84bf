package unnamed;

/** Stand-in for a message helper (R8 name l0): e(value, prefix, suffix) puts the value between the two. */
public final class l0 {
    public static String e(long value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
