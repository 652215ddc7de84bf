package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** Stand-in for the ads SDK's rewarded ad. */
public class RewardedAd extends FullScreenAd {
    /**
     * The request is ignored and nothing is fetched; any non-empty unit id loads.
     */
    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        load(context, adUnitId, new RewardedAd(), new Loaded<RewardedAd>() {
            @Override
            public void onLoaded(RewardedAd ad) {
                callback.onAdLoaded(ad);
            }

            @Override
            public void onFailed(LoadAdError error) {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    @Override
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        super.show(activity, listener);
    }
}
