package com.facebook.login;

import android.content.Context;

/** Stand-in for the login logger's holder (R8 name v): one logger per process. */
public final class v {
    public static final v a = new v();
    private final r logger = new r();

    public r a(Context context) {
        return logger;
    }
}
