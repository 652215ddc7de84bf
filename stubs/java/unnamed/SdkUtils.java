package unnamed;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the support SDK's utilities: settings, host overrides and cache keys. */
public final class SdkUtils {
    public static SdkSettings settings;
    public static final Set<String> overriddenHosts = new HashSet<>();

    public static boolean isHostOverridden(String host) {
        return overriddenHosts.contains(host);
    }

    public static String buildKey(String path, String query) {
        return query == null || query.isEmpty() ? path : path + "?" + query;
    }
}
