package unnamed;

/** Stand-in for the support SDK's settings. */
public final class SdkSettings {
    public boolean debuggable;
}
