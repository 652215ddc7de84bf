package unnamed;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for Play Core's connection to the Play Store service: requests run on its handler. */
public final class ServiceConnectionManager {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Handler getHandler() {
        return handler;
    }
}
