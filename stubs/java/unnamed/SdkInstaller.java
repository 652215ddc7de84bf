package unnamed;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the support SDK's installer: keeps its stores and folders; parses stored headers. */
public final class SdkInstaller {
    public static String platformId;
    public static String domain;
    public static KeyValueStore credentialsStore;
    public static KeyValueStore sdkStore;
    public static KeyValueStore chatResourceCache;
    public static KeyValueStore helpCenterResourceCache;
    public static File cacheDir;
    public static File filesDir;

    public static void configure(String platformId, String domain, KeyValueStore credentialsStore, KeyValueStore sdkStore,
            KeyValueStore chatResourceCache, KeyValueStore helpCenterResourceCache, File cacheDir, File filesDir) {
        SdkInstaller.platformId = platformId;
        SdkInstaller.domain = domain;
        SdkInstaller.credentialsStore = credentialsStore;
        SdkInstaller.sdkStore = sdkStore;
        SdkInstaller.chatResourceCache = chatResourceCache;
        SdkInstaller.helpCenterResourceCache = helpCenterResourceCache;
        SdkInstaller.cacheDir = cacheDir;
        SdkInstaller.filesDir = filesDir;
    }

    /** Headers stored as a JSON object; none when absent or unreadable. */
    public static Map<String, String> parseHeaders(String headers) {
        Map<String, String> result = new HashMap<>();
        if (headers == null) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(headers);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, json.getString(key));
            }
        } catch (JSONException ignored) {
        }
        return result;
    }
}
