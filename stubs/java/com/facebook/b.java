package com.facebook;

/** Stand-in for the lock object that guards the static login callbacks. */
public final class b {
}
