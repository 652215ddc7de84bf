package com.facebook;

/** Stand-in for the access token manager (R8 name h): holds the current token. */
public final class h {
    public static final Companion f = new Companion();
    private static final h instance = new h();
    private volatile AccessToken current;

    public static final class Companion {
        public h e() {
            return instance;
        }
    }

    public AccessToken a() {
        return current;
    }

    /**
     * saveToCache is ignored and nothing persists; the SDK caches the token when it is true.
     */
    public void c(AccessToken token, boolean saveToCache) {
        current = token;
    }
}
