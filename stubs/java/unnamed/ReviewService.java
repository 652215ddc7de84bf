package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for Play's in-app review service: it talks to the Play Store app, which it finds
 * installed (serviceManager) or not (null).
 */
public final class ReviewService {
    public static final String PLAY_STORE = "com.android.vending";
    public static final PlayCoreLogger logger = new PlayCoreLogger("ReviewService");
    public final String packageName;
    public final ServiceConnectionManager serviceManager;

    public ReviewService(Context context) {
        packageName = context.getPackageName();
        serviceManager = isInstalled(context, PLAY_STORE) ? new ServiceConnectionManager() : null;
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
