package com.facebook;

/** Stand-in for the Graph request callback (R8 name o). */
public interface o {
    void onCompleted(u response);
}
