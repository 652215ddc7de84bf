package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Stand-in for the ads SDK's full-screen ads: a blank ad of an ad unit. Loading answers on the
 * main thread: an empty unit id fails with ERROR_CODE_INVALID_REQUEST, any other loads. Showing
 * opens the ad, grants a rewarded ad's reward, then closes it; an ad shows once.
 */
public abstract class FullScreenAd {
    public static final String ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";
    static final Handler mainThread = new Handler(Looper.getMainLooper());

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    public interface Loaded<T> {
        void onLoaded(T ad);

        void onFailed(LoadAdError error);
    }

    protected static <T> void load(Context context, final String adUnitId, final T ad, final Loaded<T> callback) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    callback.onFailed(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id.", MobileAds.ERROR_DOMAIN));
                } else {
                    callback.onLoaded(ad);
                }
            }
        });
    }

    /**
     * This always names the AdMob adapter; the SDK names whichever adapter filled the request.
     */
    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(ADAPTER);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    protected void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback callback = fullScreenContentCallback;
                if (callback == null) {
                    callback = new FullScreenContentCallback() {
                    };
                }
                if (shown) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", MobileAds.ERROR_DOMAIN));
                    return;
                }
                shown = true;
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
                if (rewardListener != null) {
                    // The reward is fixed at 10 coins; the SDK grants the amount configured for
                    // the ad unit.
                    rewardListener.onUserEarnedReward(new RewardItem("coins", 10));
                }
                // The ad closes at once; the SDK waits for the user to dismiss it.
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
