package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Mobile Ads SDK's entry point. No network. */
public class MobileAds {
    private static int adInspectorOpenings;

    /** Opens the ad inspector, which the user then closes; the listener hears of it on the main thread. */
    public static void openAdInspector(Context context, final OnAdInspectorClosedListener listener) {
        adInspectorOpenings++;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdInspectorClosed(null);
            }
        });
    }

    public static int getAdInspectorOpenings() {
        return adInspectorOpenings;
    }
}
