/*
 * Provides one shared, stateless kotlin.coroutines.f instance, created when the class initializes.
 */
package unnamed;

public final class EmptyContext implements kotlin.coroutines.f {
    public static final EmptyContext INSTANCE;

    static {
        EmptyContext emptyContext = new EmptyContext();
        INSTANCE = emptyContext;
    }

}
