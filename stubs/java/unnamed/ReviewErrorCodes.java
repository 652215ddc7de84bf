package unnamed;

import java.util.HashMap;

/** Stand-in for Play's review error codes: their messages and names. */
public final class ReviewErrorCodes {
    public static final HashMap<Integer, String> messages = new HashMap<>();
    public static final HashMap<Integer, String> names = new HashMap<>();

    static {
        messages.put(-1, "The Play Store app is either not installed or not the official version.");
        names.put(-1, "PLAY_STORE_NOT_FOUND");
        messages.put(-100, "Retry with an exponential backoff. Consider filing a bug if fails consistently.");
        names.put(-100, "INTERNAL_ERROR");
    }
}
