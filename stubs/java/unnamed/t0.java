package unnamed;

/** Stand-in for an argument check (R8 name t0): i(message) rejects the argument. */
public final class t0 {
    public static void i(String message) {
        throw new IllegalArgumentException(message);
    }
}
