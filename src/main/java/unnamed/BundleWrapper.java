/*
 * Keeps its own clone of a Bundle, so later puts or removals on the caller's bundle do not show
 * here; the no-argument form starts empty.
 */
package unnamed;

import android.os.Bundle;

public final class BundleWrapper {
   public static final AppLogger DEFAULT_INSTANCE = AppLogger.getInstance();
   public final Bundle bundle;

   public BundleWrapper(Bundle source) {
      this.bundle = (Bundle)source.clone();
   }

   public BundleWrapper() {
      this(new Bundle());
   }
}
