package com.facebook.login;

import android.content.Intent;

import com.facebook.internal.h;
import com.facebook.l;

/** Stand-in for the login manager's callback with a FacebookCallback (R8 name s). */
public final class s implements h {
    private final w loginManager;
    private final l<x> callback;

    public s(w loginManager, l<x> callback) {
        this.loginManager = loginManager;
        this.callback = callback;
    }

    @Override
    public boolean a(int resultCode, Intent data) {
        return loginManager.c(resultCode, data, callback);
    }
}
