/*
 * Throws IllegalArgumentException with the message; it never returns normally.
 */
package unnamed;

public final class RequirementHelper {
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
