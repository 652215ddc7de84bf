/*
 * Wraps the AppsFlyer SDK singleton in static calls. initializeAppsflyer must run first: it
 * initialises and starts the SDK and stores the activity context that every later logEvent passes.
 * Each event goes through appsflyerTrackCustomEventStatic, which may update the customer user id
 * before logging.
 */
package com.bradero.game;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's events through the AppsFlyer SDK. The guid given with an event becomes the
 * customer user id when it is not empty.
 */
public class AppsflyerAndroid {
    private static final String DEV_KEY = "APPSFLYER_DEV_KEY";
    /**
     * Null until initializeAppsflyer sets it. Events logged before then pass a null context.
     */
    private static Context m_Context;

    public static void initializeAppsflyer(Application app, Context activityContext) {
        m_Context = activityContext;
        AppsFlyerLib.getInstance().init(DEV_KEY, null, app);
        AppsFlyerLib.getInstance().start(activityContext);
    }

    public static void setGlobalID(String guid) {
        AppsFlyerLib.getInstance().setCustomerUserId(guid);
    }

    public static void appsflyerTrackCustomEventStatic(String eventName, Map<String, Object> params, String guid) {
        // A null or empty guid leaves the customer user id set earlier in place.
        if (guid != null && !guid.isEmpty()) {
            setGlobalID(guid);
        }
        AppsFlyerLib.getInstance().logEvent(m_Context, eventName, params);
    }

    public static void trackInitiatedCheckout(String country, String guid) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Example: trackInitiatedCheckout("DE", "") logs INITIATED_CHECKOUT with {COUNTRY: "DE"}
        // and leaves the user id unchanged.
        params.put(AFInAppEventParameterName.COUNTRY, country);
        appsflyerTrackCustomEventStatic(AFInAppEventType.INITIATED_CHECKOUT, params, guid);
    }
}
