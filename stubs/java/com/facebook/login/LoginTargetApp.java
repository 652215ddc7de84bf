package com.facebook.login;

/** Stand-in for the app a login targets. */
public enum LoginTargetApp {
    FACEBOOK,
    INSTAGRAM
}
