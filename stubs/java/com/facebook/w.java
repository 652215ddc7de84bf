package com.facebook;

/** Stand-in for one SDK user setting (R8 name w): c = value, d = when it was last set. */
public final class w {
    public final String key;
    public Boolean c;
    public long d;

    public w(String key) {
        this.key = key;
    }
}
