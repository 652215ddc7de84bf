package com.facebook.internal;

import android.content.Intent;

/** Stand-in for a callback registered for an activity request code (R8 name h). */
public interface h {
    boolean a(int resultCode, Intent data);
}
