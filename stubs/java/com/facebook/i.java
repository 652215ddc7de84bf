package com.facebook;

/** Stand-in for the authentication token manager (R8 name i): holds the current OpenID token. */
public final class i {
    public static final Companion f = new Companion();
    private static final i instance = new i();
    private volatile String current;

    public static final class Companion {
        public i f() {
            return instance;
        }
    }

    public String b() {
        return current;
    }

    /**
     * saveToCache is ignored and nothing persists; the SDK caches the token when it is true.
     */
    public void a(String idToken, boolean saveToCache) {
        current = idToken;
    }
}
