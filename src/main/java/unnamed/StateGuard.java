package unnamed;

import android.util.Log;

/** Reports an invalid state that the caller recovers from. */
public final class StateGuard {
    /**
     * Logs under GHSDK, the same tag ErrorReporter uses, with the stack trace.
     */
    public static void guard(Exception error) {
        Log.e("GHSDK", "Invalid state", error);
    }
}
