package com.facebook.internal;

import com.facebook.b;
import com.facebook.j;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the callback manager (R8 name i): a = this manager's callbacks, c = the static ones under lock b. */
public final class i implements j {
    public static final b b = new b();
    public static final HashMap c = new HashMap();
    public final Map<Integer, h> a = new HashMap<>();
}
