package com.google.firebase.concurrent;

import java.util.concurrent.Executor;

/** Stand-in for Firebase's executors (R8 name a): a() is the direct executor. */
public final class a {
    public static Executor a() {
        return Runnable::run;
    }
}
