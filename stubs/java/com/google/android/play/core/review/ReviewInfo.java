package com.google.android.play.core.review;

/** Stand-in for Play's review info: the grant to show one review flow. */
public final class ReviewInfo {
    final String token;

    public ReviewInfo(String token) {
        this.token = token;
    }
}
