package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;

/** Stand-in for the ads SDK's interstitial ad. */
public class InterstitialAd extends FullScreenAd {
    /**
     * The request's settings are ignored, and any non-empty unit id loads a blank ad.
     */
    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        load(context, adUnitId, new InterstitialAd(), new Loaded<InterstitialAd>() {
            @Override
            public void onLoaded(InterstitialAd ad) {
                callback.onAdLoaded(ad);
            }

            @Override
            public void onFailed(LoadAdError error) {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    public void show(Activity activity) {
        show(activity, null);
    }
}
