/*
 * Creates a new Bundle holding a single string entry, value under key.
 */
package unnamed;

import android.os.Bundle;

public final class BundleUtils {
    public static Bundle ofString(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
