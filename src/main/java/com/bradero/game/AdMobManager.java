/*
 * Connects a native game layer to Google Mobile Ads for one interstitial slot and one rewarded
 * slot, keeping at most one loaded ad of each kind in a single shared instance. Static entry
 * points called from native code either read state directly or post work to the UI thread through
 * runOnUiThread, where initialization, ad unit changes, loading and showing take place. Outcomes
 * return to native code only through the static native callbacks declared at the end. The expected
 * order is initialize, set the ad unit id, preload, then show. A preload issued before
 * initialization or without a unit id reports failure code 0 or 1 instead of sending a request.
 */
package com.bradero.game;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.bradero.lib.GF2Activity;

public class AdMobManager {
    /**
     * Shared instance, created lazily by Instance() and used by every static entry point.
     */
    private static AdMobManager instance;

    /**
     * Both flags are set to true together in the initialization callback and nothing shown resets
     * them. They are volatile because the native thread reads them through the static getters
     * while the UI thread writes them.
     */
    private volatile boolean interstitialAdInitialized;
    private volatile boolean rewardedAdInitialized;

    /**
     * When an id changes, its setter clears the matching cached ad, so an ad loaded for the old
     * unit is never shown under the new one.
     */
    private volatile String interstitialAdUnitId;
    private volatile String rewardedAdUnitId;

    /**
     * Null means no ad is ready. These are set in the load callbacks and cleared at
     * initialization, on a unit id change, and on dismissal or a failed show.
     */
    private volatile InterstitialAd interstitialAd;
    private volatile RewardedAd rewardedAd;

    public AdMobManager() {
        rewardedAdInitialized = false;
        interstitialAdInitialized = false;
    }

    /**
     * Lazy creation is synchronized: every call made through the runOnUiThread wrappers runs on
     * the UI thread, but the static getters run on the native game thread.
     */
    public static synchronized AdMobManager Instance() {
        if (instance == null) {
            instance = new AdMobManager();
        }
        return instance;
    }

    /**
     * An empty string counts as unset, the same as null, so a preload with "" reports failure code
     * 1.
     */
    private boolean hasInterstitialAdUnitId() {
        return interstitialAdUnitId != null && !interstitialAdUnitId.isEmpty();
    }

    private boolean hasRewardedAdUnitId() {
        return rewardedAdUnitId != null && !rewardedAdUnitId.isEmpty();
    }

    /**
     * Only the interstitial flag is checked. Once initialization has completed, later calls skip
     * MobileAds.initialize and call nativeOnInitialized straight away.
     */
    private void initializeMobileAds(String appId) {
        if (interstitialAdInitialized) {
            nativeOnInitialized();
            return;
        }

        MobileAds.initialize(GF2Activity.mainActivity.get(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Cached ads are cleared before the flags are raised, so native code never sees an
                // initialized manager holding an ad from before initialization.
                interstitialAd = null;
                rewardedAd = null;

                interstitialAdInitialized = true;
                rewardedAdInitialized = true;

                nativeOnInitialized();
            }
        });
    }

    /**
     * Builds a plain request with no targeting or extras; both ad types share it.
     */
    private AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest request = builder.build();
        return request;
    }

    /**
     * Each call ends in exactly one native report: code 0 if not initialized, code 1 if no unit
     * id, an immediate loaded report if an ad is cached, or else the SDK's load result delivered
     * later.
     */
    private void loadInterstitialAd() {
        if (!interstitialAdInitialized) {
            nativeOnInterstitialAdLoadFailed(0);
            return;
        }

        if (!hasInterstitialAdUnitId()) {
            nativeOnInterstitialAdLoadFailed(1);
            return;
        }

        String adapterClassName;
        // The volatile field is read once into a local so the null check and the use apply to the
        // same object. A cached ad is reported again without a new request, so repeated preloads
        // do not stack loads.
        InterstitialAd preloaded = interstitialAd;
        if (preloaded != null) {
            ResponseInfo info = preloaded.getResponseInfo();
            adapterClassName = info.getMediationAdapterClassName();
            if (adapterClassName == null || adapterClassName.isEmpty()) {
                // For example, a null or empty adapter name becomes "undefined", so native code
                // receives a non-empty string on this path.
                adapterClassName = "undefined";
            }
            nativeOnInterstitialAdLoaded(adapterClassName);
            return;
        }

        final AdRequest adRequest = buildAdRequest();
        InterstitialAd.load(GF2Activity.mainActivity.get(), interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                nativeOnInterstitialAdLoadFailed(loadAdError.getCode());
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // The ad is cached before native code is notified, so
                // staticHasInterstitialAdPreloaded already returns true while the callback runs.
                interstitialAd = ad;

                String adapterClassName;
                ResponseInfo info = interstitialAd.getResponseInfo();
                adapterClassName = info.getMediationAdapterClassName();
                if (adapterClassName == null || adapterClassName.isEmpty()) {
                    adapterClassName = "undefined";
                }
                nativeOnInterstitialAdLoaded(adapterClassName);
            }
        });
    }

    /**
     * Mirrors the interstitial path, but failures carry a domain, a code and a message. Failures
     * produced locally use this class's name as the domain, with codes 0 and 1.
     */
    private void loadRewardedAd() {
        if (!rewardedAdInitialized) {
            nativeOnRewardedAdLoadFailed("com.bradero.game.AdMobManager", 0, "PreloadRewardedAd called before initialize.");
            return;
        }

        if (!hasRewardedAdUnitId()) {
            nativeOnRewardedAdLoadFailed("com.bradero.game.AdMobManager", 1, "PreloadRewardedAd called before AdUnitId was set.");
            return;
        }

        String adapterClassName;
        RewardedAd preloaded = rewardedAd;
        if (preloaded != null) {
            ResponseInfo info = preloaded.getResponseInfo();

            adapterClassName = info.getMediationAdapterClassName();
            if (adapterClassName == null || adapterClassName.isEmpty()) {
                adapterClassName = "undefined";
            }
            nativeOnRewardedAdLoaded(adapterClassName);
            return;
        }

        final AdRequest adRequest = buildAdRequest();
        RewardedAd.load(GF2Activity.mainActivity.get(), rewardedAdUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                String domain = loadAdError.getDomain();
                int code = loadAdError.getCode();
                String description = loadAdError.getMessage();

                // The full error is logged under the tag "DW" before the parts are forwarded.
                Log.d("DW", loadAdError.toString());

                nativeOnRewardedAdLoadFailed(domain, code, description);
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                String adapterClassName;

                // Unlike the interstitial path, missing response info yields the literal string
                // "null", and the adapter name is passed on exactly as returned, with no
                // "undefined" substitution.
                rewardedAd = ad;
                ResponseInfo info = rewardedAd.getResponseInfo();
                if (info != null) {
                    adapterClassName = info.getMediationAdapterClassName();
                } else {
                    adapterClassName = "null";
                }

                nativeOnRewardedAdLoaded(adapterClassName);
            }
        });
    }

    /**
     * The static getters run on the calling thread and read the volatile fields directly, without
     * posting. A set or preload still queued on the UI thread is therefore not visible yet. For
     * example, staticSetInterstitialAdUnitId followed at once by staticHasInterstitialAdUnitId can
     * return false until the posted runnable has run.
     */
    static public boolean staticHasInterstitialAdPreloaded() {
        return Instance().interstitialAd != null;
    }

    static public boolean staticHasInterstitialAdUnitId() {
        return Instance().hasInterstitialAdUnitId();
    }

    static public boolean staticHasRewardedAdPreloaded() {
        return Instance().rewardedAd != null;
    }

    static public boolean staticHasRewardedAdUnitId() {
        return Instance().hasRewardedAdUnitId();
    }

    /**
     * Returns at once; the work runs later on the UI thread, and its completion is reported only
     * through nativeOnInitialized.
     */
    static public void staticInitialize(final String appId) {
        GF2Activity.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Instance().initializeMobileAds(appId);
            }
        });
    }

    static public boolean staticIsInterstitialAdInitialized() {
        return Instance().interstitialAdInitialized;
    }

    static public boolean staticIsRewardedAdInitialized() {
        return Instance().rewardedAdInitialized;
    }

    /**
     * Posts the load to the UI thread. Whether it fails, succeeds or hits the cache is reported
     * later through the interstitial load callbacks.
     */
    static public void staticPreloadInterstitialAd() {
        GF2Activity.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Instance().loadInterstitialAd();
            }
        });
    }

    static public void staticPreloadRewardedAd() {
        GF2Activity.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Instance().loadRewardedAd();
            }
        });
    }

    /**
     * The new id takes effect only when the posted runnable runs, so a preload queued after this
     * call sees it, because runnables run in the order they were posted.
     */
    static public void staticSetInterstitialAdUnitId(final String adUnitId) {
        GF2Activity.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Instance().setInterstitialAdUnitId(adUnitId);
            }
        });
    }

    static public void staticSetRewardedAdUnitId(final String adUnitId) {
        GF2Activity.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Instance().setRewardedAdUnitId(adUnitId);
            }
        });
    }

    static public void staticShowInterstitialAd(final String adUnitId) {
        GF2Activity.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Instance().showInterstitialAd(adUnitId);
            }
        });
    }

    static public void staticShowRewardedAd(final String adUnitId) {
        GF2Activity.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Instance().showRewardedAd(adUnitId);
            }
        });
    }

    /**
     * TextUtils.equals treats two nulls as equal. An identical id keeps the cached ad. A different
     * id, including null, drops it, so the next preload loads for the new unit.
     */
    private void setInterstitialAdUnitId(String adUnitId) {
        if (TextUtils.equals(interstitialAdUnitId, adUnitId)) {
            return;
        }

        interstitialAd = null;
        interstitialAdUnitId = adUnitId;
    }

    private void setRewardedAdUnitId(String adUnitId) {
        if (TextUtils.equals(rewardedAdUnitId, adUnitId)) {
            return;
        }

        rewardedAd = null;
        rewardedAdUnitId = adUnitId;
    }

    /**
     * Returns silently if not initialized or if no ad is cached. Native code then gets no callback
     * at all, so callers should check staticHasInterstitialAdPreloaded first.
     */
    private void showInterstitialAd(String adUnitId) {
        if (!interstitialAdInitialized) {
            return;
        }

        if (interstitialAd == null) {
            return;
        }

        // The callback is attached before show() so that open, failure and dismissal events all
        // reach native code. Clearing the cached ad on dismissal or failure makes the next preload
        // request a new ad.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Native code is notified before the reference is cleared, so
                // staticHasInterstitialAdPreloaded still returns true while
                // nativeOnInterstitialAdClosed runs.
                nativeOnInterstitialAdClosed();
                interstitialAd = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                int code = adError.getCode();
                nativeOnInterstitialAdShowFailed(code);
                interstitialAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                nativeOnInterstitialAdOpened();
            }
        });

        interstitialAd.show(GF2Activity.mainActivity.get());
    }

    private void showRewardedAd(String adUnitId) {
        if (!rewardedAdInitialized) {
            return;
        }

        if (rewardedAd == null) {
            return;
        }

        // Same handling as the interstitial, except that show failures forward the error's domain,
        // code and message instead of only the code.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                nativeOnRewardedAdClosed();
                rewardedAd = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                String domain = adError.getDomain();
                int code = adError.getCode();
                String description = adError.getMessage();
                nativeOnRewardedAdShowFailed(domain, code, description);
                rewardedAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                nativeOnRewardedAdOpened();
            }
        });

        // The reward arrives through this separate listener, carrying the item's type and amount.
        // It is independent of the content callback, so native code has to treat the reward and
        // the close as separate events.
        rewardedAd.show(GF2Activity.mainActivity.get(), new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                nativeOnRewardedAdEarnedReward(rewardItem.getType(), rewardItem.getAmount());
            }
        });
    }

    /**
     * Implemented on the native side. Every outcome of initialize, preload and show reaches the
     * game only through these methods, called from the UI-thread runnables and the SDK callbacks
     * above.
     */
    static public native void nativeOnInitialized();
    static public native void nativeOnInterstitialAdClosed();
    static public native void nativeOnInterstitialAdLoaded(String adapterClassName);
    static public native void nativeOnInterstitialAdLoadFailed(int code);
    static public native void nativeOnInterstitialAdOpened();
    static public native void nativeOnInterstitialAdShowFailed(int code);
    static public native void nativeOnRewardedAdClosed();
    static public native void nativeOnRewardedAdEarnedReward(String rewardItemType, int rewardItemAmount);
    static public native void nativeOnRewardedAdLoaded(String adapterClassName);
    static public native void nativeOnRewardedAdLoadFailed(String domain, int code, String desc);
    static public native void nativeOnRewardedAdOpened();
    static public native void nativeOnRewardedAdShowFailed(String domain, int code, String desc);
}
