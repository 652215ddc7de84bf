package unnamed;

/** Stand-in for the support SDK's bootstrap step. */
public final class SdkBootstrap {
    public static volatile boolean bootstrapped;

    public static void initialize() {
        bootstrapped = true;
    }
}
