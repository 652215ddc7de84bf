package com.facebook;

/** Stand-in for the Facebook callback manager type (R8 name j). */
public interface j {
}
