package com.facebook;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

/** Stand-in for the Facebook SDK's core (R8 name m): the application id and context it was initialised with. */
public final class m {
    public static final AtomicBoolean q = new AtomicBoolean(false);
    public static volatile String d;
    public static volatile String f_2;
    public static volatile String g;
    public static volatile boolean u;
    private static volatile Context context;

    public static Context a() {
        return context;
    }

    public static String b() {
        return d;
    }

    public static synchronized void i(Context applicationContext) {
        context = applicationContext.getApplicationContext();
        q.set(true);
    }
}
