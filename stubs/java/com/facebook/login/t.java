package com.facebook.login;

import android.content.Intent;

import com.facebook.internal.h;

/** Stand-in for the login manager's static callback (R8 name t): applies the result, tells no one. */
public final class t implements h {
    private final w loginManager;

    public t(w loginManager) {
        this.loginManager = loginManager;
    }

    @Override
    public boolean a(int resultCode, Intent data) {
        return loginManager.c(resultCode, data, null);
    }
}
