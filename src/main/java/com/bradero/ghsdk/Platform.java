/*
 * Supplies platform identifiers: a fixed platform name, an advertising ID looked up on demand, and
 * an app set ID that initialize fetches asynchronously and caches in a static field. Until that
 * fetch succeeds, both app set getters return an empty string.
 */
package com.bradero.ghsdk;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Class Utility for platform.
 */
class Platform {
    private static final String _tag = "platform";
    /**
     * Holds only developer-scoped IDs; it stays empty if the ID has app scope or the request never
     * succeeds.
     */
    private static String _appSetId = "";

    public Platform() {
    }

    public static String getCachedAppSetId() {
        return _appSetId;
    }

    public static void setAppSetId(String id) {
        _appSetId = id;
    }

    /**
     * Returns an empty string when there is no main activity or when the lookup throws; the
     * exception is logged.
     */
    public static String getAdId() {
        Context context = Util.getMainActivity();
        if (context != null) {
            try {
                AdvertisingIdClient.Info adInfo =
                        AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                return adInfo.getId();
            } catch (Exception e) {
                Logger.error(_tag, e);
            }
        }
        return "";
    }

    public static String getAppSetId() {
        return _appSetId;
    }

    public static String getPlatform() {
        return "ANDROID";
    }

    public static void initialize(Context context) {
        EarlyLogger.debug(_tag, "initialize: called");
        AppSet.getClient(context)
                .getAppSetIdInfo()
                .addOnSuccessListener(new OnSuccessListener <AppSetIdInfo>() {
                    @Override
                    public void onSuccess(AppSetIdInfo appSetIdInfo) {
                        // Only a developer-scoped ID is cached; an app-scoped one is logged and
                        // dropped, leaving the previous value in place.
                        if (appSetIdInfo.getScope() == AppSetIdInfo.SCOPE_DEVELOPER) {
                            setAppSetId(appSetIdInfo.getId());

                            EarlyLogger.debug(_tag, "AppSetId: " + getCachedAppSetId());
                        } else {
                            EarlyLogger.warn(_tag, "Ignoring AppSet ID with 'SCOPE_APP'");
                        }
                    }
                });
    }
}
