package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the support SDK's key-value store: a named shared preferences file. */
public final class KeyValueStore {
    private final SharedPreferences preferences;

    public KeyValueStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return preferences.getString(key, null);
    }
}
