package unnamed;

import android.util.Log;

/** Stand-in for the support SDK's logger and its web asset addresses. */
public final class Logger2 {
    public static String webChatJsUrl;
    public static String webChatMappingUrl;
    public static String helpCenterJsUrl;
    public static String helpCenterMappingUrl;
    public static final Object COMPLETING_WAITING_CHILDREN = new Object();

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void w(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public static void i(String tag, String message, Throwable error) {
        Log.i(tag, message, error);
    }

    public static Object unboxState(Object state) {
        return state;
    }
}
