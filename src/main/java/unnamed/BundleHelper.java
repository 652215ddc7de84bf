/*
 * Builds a one-entry Bundle with the string under key, through BundleUtils.
 */
package unnamed;

import android.os.Bundle;

public final class BundleHelper {
    public static Bundle of(String key, String value) {
        return BundleUtils.ofString(key, value);
    }
}
