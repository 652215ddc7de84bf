package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the support SDK's user login: keeps the user data it was given. */
public final class UserDataSetter {
    public static volatile Map<String, Object> userData = new HashMap<>();

    public static void setUserData(Map<String, Object> data) {
        userData = new HashMap<>(data);
    }
}
