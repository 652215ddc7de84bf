/*
 * Wraps the Google Mobile Ads SDK so native game code can load and show one interstitial ad and
 * one rewarded ad at a time. Native code calls the static entry points. Most of them post the real
 * work to the UI thread and run it on one lazily created shared instance. That instance keeps the
 * initialized flag, the two unit ids and the two cached ads. Every outcome goes back to native
 * code through the static native callbacks: load start, loaded, load failure, opened, closed, show
 * failure and earned reward. The expected call order is initialize, set a unit id, preload, then
 * show.
 */
package com.bradero.game;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Map;

import org.bradero.lib.GF2Activity;

/**
 * Holds at most one loaded ad per format, and a preload does nothing new while one is cached. A
 * cached ad is dropped once it has been shown or has failed to show, so every show needs a fresh
 * preload.
 */
public class FirebaseAdManager {
    private String appId;

    /**
     * Every instance method checks this flag first. It turns true only at the end of initialize,
     * so unit ids set before that are ignored.
     */
    private Boolean initialized = false;

    /**
     * A null value means no ad of that format is ready. The ad callbacks set and clear these
     * fields asynchronously.
     */
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;

    /**
     * A null or empty id counts as unset, both for the preload guards and for the staticHas
     * checks.
     */
    private String interstitialAdUnitId;
    private String rewardedAdUnitId;

    /**
     * Private, so Instance() is the only way to get the shared object.
     */
    private FirebaseAdManager() {}

    private static FirebaseAdManager instance;
    /**
     * This is lazy and synchronized: the static entry points that change state run on the UI
     * thread, but the native thread's checks reach it too.
     */
    public static synchronized FirebaseAdManager Instance() {
        if (instance == null) {
            instance = new FirebaseAdManager();
        }

        return instance;
    }

    /**
     * Drops any cached ads, starts the SDK, reports each adapter's status to native code, then
     * marks the manager ready and notifies native code. The completion listener is empty, and
     * everything after the initialize call runs right after that call returns.
     */
    private void initialize(String appId) {
        rewardedAd = null;
        interstitialAd = null;
        this.appId = appId;

        MobileAds.initialize(GF2Activity.mainActivity.get(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        // Sends one nativeOnAdapterStatusUpdate for each adapter in the map. The ready flag is
        // true only when the adapter's state is READY.
        Map<String, AdapterStatus> statusMap = MobileAds.getInitializationStatus().getAdapterStatusMap();
        for (String adapterClass : statusMap.keySet()) {
            AdapterStatus status = statusMap.get(adapterClass);
            Log.d("DW",
                    String.format(
                            "Advertisement Adapter loaded: name: %s, Description: %s, Latency: %d, State: %s",
                            adapterClass, status.getDescription(), status.getLatency(),
                            status.getInitializationState() == AdapterStatus.State.READY ? "Ready" : "Not Ready")
            );

            nativeOnAdapterStatusUpdate(adapterClass, status.getDescription(), status.getLatency(),
                    status.getInitializationState() == AdapterStatus.State.READY);
        }

        // Set before nativeOnInitialized, so native code that checks staticIsInitialized from that
        // callback already sees true.
        initialized = true;
        nativeOnInitialized();
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * The guards report manager-defined codes to native code: 0 means not initialized and 1 means
     * no unit id. Only after both pass does a cached ad or a new request come into play.
     */
    private void preloadInterstitialAd() {
        if (!initialized) {
            nativeOnInterstitialAdLoadFailed(0);
            return;
        }

        if (interstitialAdUnitId == null || interstitialAdUnitId.isEmpty()) {
            nativeOnInterstitialAdLoadFailed(1);
            return;
        }

        // An ad that is already cached is reported as loaded again with no new request, so
        // repeated preloads are cheap until the ad is shown.
        if (interstitialAd != null) {
            nativeOnInterstitialAdLoaded(
                    interstitialAd.getResponseInfo().getMediationAdapterClassName()
            );
            return;
        }

        AdRequest request = createAdRequest();

        // load interstitial ad
        InterstitialAd.load(
                GF2Activity.mainActivity.get(),
                interstitialAdUnitId,
                request,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd loadedInterstitialAd) {
                        // Caches the ad before notifying, so a show requested from the native
                        // callback finds it.
                        interstitialAd = loadedInterstitialAd;
                        nativeOnInterstitialAdLoaded(
                                interstitialAd.getResponseInfo().getMediationAdapterClassName()
                        );
                        Log.i("DW", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Clears the cache and passes the SDK's error code to native code. That
                        // code shares the int with the manager's own codes 0 and 1.
                        Log.i("DW", loadAdError.getMessage());
                        interstitialAd = null;
                        nativeOnInterstitialAdLoadFailed(loadAdError.getCode());
                    }
                }
        );

        // The load result arrives through the callbacks above, so native code gets the start
        // notification right after the request is made.
        nativeOnInterstitialAdLoadStart();
    }

    /**
     * Same flow as the interstitial preload, but failures carry a domain, a code and a
     * description. Local failures use this class name as the domain and codes 0 (not initialized)
     * and 1 (no unit id).
     */
    private void preloadRewardedAd() {
        if (!initialized) {
            nativeOnRewardedAdLoadFailed("com.bradero.game.FirebaseAdManager",
                    0,
                    "PreloadRewardedAd called before initialize.");
            return;
        }

        if (rewardedAdUnitId == null || rewardedAdUnitId.isEmpty()) {
            nativeOnRewardedAdLoadFailed(
                    "com.bradero.game.FirebaseAdManager",
                    1,
                    "PreloadRewardedAd called before AdUnitId was set."
            );
            return;
        }

        if (rewardedAd != null) {
            nativeOnRewardedAdLoaded(
                    rewardedAd.getResponseInfo().getMediationAdapterClassName()
            );
            return;
        }

        AdRequest request = createAdRequest();

        // load rewarded ad
        RewardedAd.load(
                GF2Activity.mainActivity.get(),
                rewardedAdUnitId,
                request,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd loadedRewardedAd) {
                        rewardedAd = loadedRewardedAd;

                        // get the mediation adapter class
                        @Nullable ResponseInfo responseInfo = rewardedAd.getResponseInfo();
                        // The native parameter is non-null, so a missing ResponseInfo is sent as
                        // the literal text "null" instead.
                        @NonNull String adapterClassName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : "null";
                        nativeOnRewardedAdLoaded(adapterClassName);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Domain, code and message are read from the error and passed on, and the
                        // cache is cleared afterwards.
                        @NonNull String domain = loadAdError.getDomain();
                        int code = loadAdError.getCode();
                        @NonNull String description = loadAdError.getMessage();
                        Log.d("DW", loadAdError.toString());
                        nativeOnRewardedAdLoadFailed(domain, code, description);
                        rewardedAd = null;
                    }
                }
        );

        nativeOnRewardedAdLoadStart();
    }

    /**
     * An empty id only drops the cached ad and keeps the old id. Setting the same id again keeps
     * the cached ad. A different id drops the cached ad so the next preload loads for the new
     * unit. For example, setting "A" twice keeps the ad, and setting "B" then forces a fresh load.
     */
    private void setInterstitialAdUnitId(String adUnitId) {
        if (!initialized) {
            return;
        }

        if (adUnitId.isEmpty()) {
            interstitialAd = null;
            return;
        }
        if (adUnitId.equals(interstitialAdUnitId)) {
            return;
        }

        interstitialAd = null;
        interstitialAdUnitId = adUnitId;
    }

    /**
     * Ignored before initialize. Otherwise it stores the id as given, with no check for an empty
     * string and no change to the cached ad.
     */
    private void setRewardedAdUnitId(String adUnitId) {
        if (!initialized) {
            return;
        }

        rewardedAdUnitId = adUnitId;
    }

    /**
     * Fails with code 0 before initialize and with code 1 when nothing is cached. Otherwise it
     * installs the content callback before calling show so no event is missed.
     */
    private void showInterstitialAd() {
        if (!initialized) {
            nativeOnInterstitialAdShowFailed(0);
            return;
        }

        if (interstitialAd == null) {
            nativeOnInterstitialAdShowFailed(1);
            return;
        }

        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                nativeOnInterstitialAdOpened();
                // Dropping the ad once it opens means the same object is never shown twice. The
                // next show fails with code 1 until another preload finishes.
                interstitialAd = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                nativeOnInterstitialAdShowFailed(adError.getCode());
                interstitialAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Dismissal only notifies native code, because the cached ad was already cleared
                // when it opened.
                nativeOnInterstitialAdClosed();
            }
        });

        interstitialAd.show(GF2Activity.mainActivity.get());
    }

    /**
     * Mirrors showInterstitialAd, with domain and description strings on failure. The
     * earned-reward listener is passed straight to show and forwards the reward type and amount.
     */
    private void showRewardedAd() {
        if (!initialized) {
            nativeOnRewardedAdShowFailed("com.bradero.game.FirebaseAdManager",
                    0,
                    "ShowRewardedAd called before initialize.");
            return;
        }

        if (rewardedAd == null) {
            nativeOnRewardedAdShowFailed("com.bradero.game.FirebaseAdManager",
                    1,
                    "ShowRewardedAd called before RewardedAd has been constructed.");
            return;
        }
        rewardedAd.show(
                GF2Activity.mainActivity.get(),
                new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        nativeOnRewardedAdEarnedReward(rewardItem.getType(), rewardItem.getAmount());
                    }
                });

        // Opening or failing to show clears the cached rewarded ad, so the next show needs a fresh
        // preload. Closing only notifies native code.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                nativeOnRewardedAdOpened();
                rewardedAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                nativeOnRewardedAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                @NonNull String domain = adError.getDomain();
                int code = adError.getCode();
                @NonNull String description = adError.getMessage();
                nativeOnRewardedAdShowFailed(domain, code, description);
                rewardedAd = null;
            }

        });
    }

    // Native callbacks

    public static native void nativeOnInitialized();

    /**
     * Called once per adapter during initialize. Latency is the SDK's reported adapter latency.
     */
    public static native void nativeOnAdapterStatusUpdate(@NonNull String adapterName, @NonNull String description, int latency, boolean ready);

    // Interstitial ad callbacks

    public static native void nativeOnInterstitialAdLoadStart();

    public static native void nativeOnInterstitialAdLoaded(@NonNull String adapterClassName);

    public static native void nativeOnInterstitialAdLoadFailed(int errorCode);

    public static native void nativeOnInterstitialAdOpened();

    public static native void nativeOnInterstitialAdClosed();

    public static native void nativeOnInterstitialAdShowFailed(int errorCode);

    // Rewarded ad callbacks

    public static native void nativeOnRewardedAdLoadStart();

    public static native void nativeOnRewardedAdLoaded(@NonNull String adapterClassName);

    public static native void nativeOnRewardedAdLoadFailed(@NonNull String domain, int errorCode, @NonNull String description);

    public static native void nativeOnRewardedAdEarnedReward(@NonNull String rewardType, int rewardAmount);

    public static native void nativeOnRewardedAdOpened();

    public static native void nativeOnRewardedAdClosed();

    public static native void nativeOnRewardedAdShowFailed(@NonNull String domain, int errorCode, @NonNull String description);

    // Static entry points. Call these methods instead of the instance.

    public static boolean staticHasInterstitialAdUnitId(@NonNull String name) {
        // Reads the field directly on the calling thread without posting to the UI thread. The
        // name argument plays no part in the result.
        @NonNull FirebaseAdManager instance = FirebaseAdManager.Instance();
        return instance.interstitialAdUnitId != null && !instance.interstitialAdUnitId.isEmpty();
    }

    public static boolean staticHasRewardedAdUnitId(@NonNull String name) {
        // Like the interstitial check, it is true only for a non-null, non-empty rewarded unit id.
        @NonNull FirebaseAdManager instance = FirebaseAdManager.Instance();
        return instance.rewardedAdUnitId != null && !instance.rewardedAdUnitId.isEmpty();
    }

    /**
     * The name is passed as the app id to initialize, and that work runs later on the UI thread.
     * Until it finishes, staticIsInitialized returns false.
     */
    public static void staticInitialize(@NonNull String name) {
        GF2Activity.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                @NonNull FirebaseAdManager instance = FirebaseAdManager.Instance();
                instance.initialize(name);
            }
        });
    }

    public static boolean staticIsInitialized() {
        // Reads the flag on the caller's thread, so a call made right after staticInitialize can
        // still see false.
        @NonNull FirebaseAdManager instance = FirebaseAdManager.Instance();
        return instance.initialized;
    }

    /**
     * The load result is not returned here. It comes later through the native interstitial load
     * callbacks.
     */
    public static void staticPreloadInterstitialAd() {
        GF2Activity.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                @NonNull FirebaseAdManager instance = FirebaseAdManager.Instance();
                instance.preloadInterstitialAd();
            }
        });
    }

    public static void staticPreloadRewardedAd() {
        GF2Activity.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                @NonNull FirebaseAdManager instance = FirebaseAdManager.Instance();
                instance.preloadRewardedAd();
            }
        });
    }

    /**
     * Posted to the UI thread, so the id takes effect only after any work posted before it, and
     * only if initialize has already finished.
     */
    public static void staticSetInterstitialAdUnitId(@NonNull String adUnitId) {
        GF2Activity.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                @NonNull FirebaseAdManager instance = FirebaseAdManager.Instance();
                instance.setInterstitialAdUnitId(adUnitId);
            }
        });
    }

    /**
     * Same queuing as the interstitial setter. The id is dropped if initialize has not run yet.
     */
    public static void staticSetRewardedAdUnitId(@NonNull String adUnitId) {
        GF2Activity.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                @NonNull FirebaseAdManager instance = FirebaseAdManager.Instance();
                instance.setRewardedAdUnitId(adUnitId);
            }
        });
    }

    /**
     * The outcome arrives only through the native opened, closed or show-failed callbacks.
     */
    public static void staticShowInterstitialAd() {
        GF2Activity.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                @NonNull FirebaseAdManager instance = FirebaseAdManager.Instance();
                instance.showInterstitialAd();
            }
        });
    }

    /**
     * The reward arrives through nativeOnRewardedAdEarnedReward, separately from the opened and
     * closed notifications.
     */
    public static void staticShowRewardedAd() {
        GF2Activity.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                @NonNull FirebaseAdManager instance = FirebaseAdManager.Instance();
                instance.showRewardedAd();
            }
        });
    }
}
