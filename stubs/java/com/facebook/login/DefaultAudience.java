package com.facebook.login;

/** Stand-in for the default audience of a login request. */
public enum DefaultAudience {
    FRIENDS
}
