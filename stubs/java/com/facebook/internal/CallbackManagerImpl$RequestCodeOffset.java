package com.facebook.internal;

/** Stand-in for the SDK's request code offsets; b() gives the activity request code. */
public enum CallbackManagerImpl$RequestCodeOffset {
    Login,
    Share,
    GameRequest;

    /**
     * Codes start at 8000 here; the SDK adds each offset to its callback base, 0xface by default.
     */
    public int b() {
        return 8000 + ordinal();
    }
}
