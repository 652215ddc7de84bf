/*
 * Throws IllegalStateException with the message; it never returns normally.
 */
package unnamed;

public final class ExceptionHelper {
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
