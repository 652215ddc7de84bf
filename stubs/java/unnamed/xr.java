package unnamed;

/** Stand-in for the Firebase app (R8 name xr): c() is the default app, b(type) one of its components. */
public final class xr {
    private static final xr defaultApp = new xr();
    private final qg0 remoteConfigComponent = new qg0();

    public static xr c() {
        return defaultApp;
    }

    public Object b(Class<?> type) {
        if (type == qg0.class) {
            return remoteConfigComponent;
        }
        throw new IllegalArgumentException("No component " + type.getName());
    }
}
