package unnamed;

import android.app.Application;

/** Stand-in for the Facebook SDK's app-event activation: records the application it was activated for. */
public final class AppEventsActivation {
    public static volatile String activatedAppId;

    public static void activate(Application application, String applicationId) {
        activatedAppId = applicationId;
    }
}
