package com.facebook.internal;

import com.facebook.FacebookException;
import com.facebook.m;

/** Stand-in for the SDK's argument and state checks (R8 name j0). */
public final class j0 {
    public static void M() {
        if (!m.q.get()) {
            throw new FacebookException("The SDK has not been initialized.");
        }
    }

    public static void F(String arg, String name) {
        if (arg == null || arg.isEmpty()) {
            throw new IllegalArgumentException("Argument '" + name + "' cannot be null or empty");
        }
    }
}
