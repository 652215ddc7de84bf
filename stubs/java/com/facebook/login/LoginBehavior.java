package com.facebook.login;

/** Stand-in for the login behaviour; its name is the login intent's action. */
public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
