package com.facebook.login;

/** Stand-in for the login manager's permission rules (R8 name u). */
public final class u {
    public static boolean a(String permission) {
        return permission != null && (permission.startsWith("publish") || permission.startsWith("manage"));
    }
}
