package unnamed;

import java.lang.reflect.Field;

/** The runtime's Unsafe, for atomic field access through field offsets. */
public final class UnsafeHolder {
    public static final sun.misc.Unsafe unsafe;

    static {
        try {
            // theUnsafe is a private static field, hence setAccessible and the null receiver.
            Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            unsafe = (sun.misc.Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            // On failure the class cannot be initialised, and every later use fails.
            throw new ExceptionInInitializerError(e);
        }
    }
}
