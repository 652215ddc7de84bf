/*
 * Wraps a throwable with a handled flag stored as an int, 1 for handled and 0 otherwise, so the
 * flag can be changed atomically through its field offset.
 */
package unnamed;

public class Failure {
    private volatile int _handled$volatile;

    public final Throwable cause;

    public Failure(boolean handled, Throwable cause) {
        this.cause = cause;
        this._handled$volatile = handled ? 1 : 0;
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName() + "[" + this.cause + ']';
    }

    // Field offset used for atomic access to the handled flag.
    public static final long handledOffset;

    static {
        try {
            // The lookup uses the field's exact name, so renaming _handled$volatile makes class
            // initialization fail.
            handledOffset = UnsafeHolder.unsafe.objectFieldOffset(Failure.class.getDeclaredField("_handled$volatile"));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
