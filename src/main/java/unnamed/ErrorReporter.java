package unnamed;

import android.util.Log;

/** Reports an error that the caller recovers from. */
public final class ErrorReporter {
    private static final String TAG = "GHSDK";

    public static void report(String message) {
        Log.e(TAG, message);
    }

    /**
     * Logs under GHSDK together with the exception's stack trace.
     */
    public static void report(Exception error) {
        Log.e(TAG, "Unexpected error", error);
    }
}
