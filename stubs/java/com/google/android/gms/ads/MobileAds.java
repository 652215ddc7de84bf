package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Mobile Ads SDK's entry point. No network. Initialisation starts its adapters,
 * which report ready when it completes, on the main thread after the call returns.
 */
public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";
    private static final String[] ADAPTERS = {"com.google.android.gms.ads.MobileAds", "com.google.ads.mediation.applovin.AppLovinMediationAdapter"};
    private static final Handler mainThread = new Handler(Looper.getMainLooper());
    private static final Map<String, AdapterStatus> adapterStatus = new LinkedHashMap<>();
    private static int adInspectorOpenings;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        for (String adapter : ADAPTERS) {
            adapterStatus.put(adapter, new AdapterStatus(AdapterStatus.State.NOT_READY, "Initializing.", 0));
        }
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                for (String adapter : ADAPTERS) {
                    // Every adapter turns ready with a fixed 12 ms latency; the SDK reports each
                    // adapter's own state and time.
                    adapterStatus.put(adapter, new AdapterStatus(AdapterStatus.State.READY, "Ready.", 12));
                }
                if (listener != null) {
                    listener.onInitializationComplete(getInitializationStatus());
                }
            }
        });
    }

    public static InitializationStatus getInitializationStatus() {
        final Map<String, AdapterStatus> snapshot = new LinkedHashMap<>(adapterStatus);
        return new InitializationStatus() {
            @Override
            public Map<String, AdapterStatus> getAdapterStatusMap() {
                return snapshot;
            }
        };
    }

    /** Opens the ad inspector, which the user then closes; the listener hears of it on the main thread. */
    public static void openAdInspector(Context context, final OnAdInspectorClosedListener listener) {
        adInspectorOpenings++;
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                // The inspector closes at once with no error, without showing the screen the SDK
                // opens.
                listener.onAdInspectorClosed(null);
            }
        });
    }

    public static int getAdInspectorOpenings() {
        return adInspectorOpenings;
    }
}
