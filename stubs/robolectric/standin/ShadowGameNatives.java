package standin;

import com.bradero.game.AdMobManager;
import com.bradero.game.FirebaseAdManager;
import com.bradero.game.FirebaseRemoteConfigManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine stand-in's side of the natives of com.bradero.game's managers. */
public final class ShadowGameNatives {

    @Implements(AdMobManager.class)
    public static class ShadowAdMobManager {
        @Implementation protected static void nativeOnInitialized() { Engine.record("nativeOnInitialized"); }
        @Implementation protected static void nativeOnInterstitialAdClosed() { Engine.record("nativeOnInterstitialAdClosed"); }
        @Implementation protected static void nativeOnInterstitialAdLoaded(String adapter) { Engine.record("nativeOnInterstitialAdLoaded", adapter); }
        @Implementation protected static void nativeOnInterstitialAdLoadFailed(int code) { Engine.record("nativeOnInterstitialAdLoadFailed", code); }
        @Implementation protected static void nativeOnInterstitialAdOpened() { Engine.record("nativeOnInterstitialAdOpened"); }
        @Implementation protected static void nativeOnInterstitialAdShowFailed(int code) { Engine.record("nativeOnInterstitialAdShowFailed", code); }
        @Implementation protected static void nativeOnRewardedAdClosed() { Engine.record("nativeOnRewardedAdClosed"); }
        @Implementation protected static void nativeOnRewardedAdEarnedReward(String type, int amount) { Engine.record("nativeOnRewardedAdEarnedReward", type, amount); }
        @Implementation protected static void nativeOnRewardedAdLoaded(String adapter) { Engine.record("nativeOnRewardedAdLoaded", adapter); }
        @Implementation protected static void nativeOnRewardedAdLoadFailed(String domain, int code, String desc) { Engine.record("nativeOnRewardedAdLoadFailed", domain, code, desc); }
        @Implementation protected static void nativeOnRewardedAdOpened() { Engine.record("nativeOnRewardedAdOpened"); }
        @Implementation protected static void nativeOnRewardedAdShowFailed(String domain, int code, String desc) { Engine.record("nativeOnRewardedAdShowFailed", domain, code, desc); }
    }

    @Implements(FirebaseAdManager.class)
    public static class ShadowFirebaseAdManager {
        @Implementation protected static void nativeOnInitialized() { Engine.record("nativeOnInitialized"); }
        @Implementation protected static void nativeOnInterstitialAdClosed() { Engine.record("nativeOnInterstitialAdClosed"); }
        @Implementation protected static void nativeOnInterstitialAdLoaded(String adapter) { Engine.record("nativeOnInterstitialAdLoaded", adapter); }
        @Implementation protected static void nativeOnInterstitialAdLoadFailed(int code) { Engine.record("nativeOnInterstitialAdLoadFailed", code); }
        @Implementation protected static void nativeOnInterstitialAdOpened() { Engine.record("nativeOnInterstitialAdOpened"); }
        @Implementation protected static void nativeOnInterstitialAdShowFailed(int code) { Engine.record("nativeOnInterstitialAdShowFailed", code); }
        @Implementation protected static void nativeOnRewardedAdClosed() { Engine.record("nativeOnRewardedAdClosed"); }
        @Implementation protected static void nativeOnRewardedAdEarnedReward(String type, int amount) { Engine.record("nativeOnRewardedAdEarnedReward", type, amount); }
        @Implementation protected static void nativeOnRewardedAdLoaded(String adapter) { Engine.record("nativeOnRewardedAdLoaded", adapter); }
        @Implementation protected static void nativeOnRewardedAdLoadFailed(String domain, int code, String desc) { Engine.record("nativeOnRewardedAdLoadFailed", domain, code, desc); }
        @Implementation protected static void nativeOnRewardedAdOpened() { Engine.record("nativeOnRewardedAdOpened"); }
        @Implementation protected static void nativeOnRewardedAdShowFailed(String domain, int code, String desc) { Engine.record("nativeOnRewardedAdShowFailed", domain, code, desc); }
        @Implementation protected static void nativeOnAdapterStatusUpdate(String adapter, String description, int latency, boolean ready) { Engine.record("nativeOnAdapterStatusUpdate", adapter, description, latency, ready); }
        @Implementation protected static void nativeOnInterstitialAdLoadStart() { Engine.record("nativeOnInterstitialAdLoadStart"); }
        @Implementation protected static void nativeOnRewardedAdLoadStart() { Engine.record("nativeOnRewardedAdLoadStart"); }
    }

    @Implements(FirebaseRemoteConfigManager.class)
    public static class ShadowFirebaseRemoteConfigManager {
        @Implementation protected void nativeOnRemoteConfigFetchSuccess(boolean updated) { Engine.record("nativeOnRemoteConfigFetchSuccess", updated); }
        @Implementation protected void nativeOnRemoteConfigFetchFailed() { Engine.record("nativeOnRemoteConfigFetchFailed"); }
    }
}
