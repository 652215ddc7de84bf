package org.fmod;

import android.content.Context;

/** Stand-in for the FMOD sound engine's Java side: it only keeps the context it was started with. */
public class FMOD {
    private static Context gContext;

    public static void init(Context context) {
        gContext = context;
    }

    public static void close() {
        gContext = null;
    }
}
