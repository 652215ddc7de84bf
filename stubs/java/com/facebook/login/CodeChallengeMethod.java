package com.facebook.login;

/** Stand-in for the PKCE code challenge methods. */
public enum CodeChallengeMethod {
    S256,
    PLAIN
}
