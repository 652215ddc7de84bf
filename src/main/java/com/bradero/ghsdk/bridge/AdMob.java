/*
 * Wraps the Google Mobile Ads callback classes in small concrete subclasses that log each callback
 * under the "GHSDK" tag and then forward it, with the same argument, to a dispatcher interface.
 * FSContentCBImpl forwards full-screen events to an FSContentCBDispatcher. IntAdLoadCBImpl and
 * RVAdLoadCBImpl both forward load results to one AdLoadCBDispatcher, each calling only the pair
 * of methods for its own ad format. AdLoadCBDispatcherImpl looks up FSContentCBImpl and
 * FSContentCBDispatcher by their binary names, so renaming these nested types or changing that
 * constructor breaks it at runtime rather than at compile time.
 */
package com.bradero.ghsdk.bridge;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdMob {
    private static final String _tag = "GHSDK";

    /**
     * One interface serves both load callbacks, so an implementation receives interstitial and
     * rewarded results through the same object and must tell them apart by method name.
     */
    public interface AdLoadCBDispatcher {
        void dispatchOnInterstitialAdLoaded(InterstitialAd interstitialAd);

        void dispatchOnInterstitialAdFailedToLoad(LoadAdError loadAdError);

        void dispatchOnRewardedAdLoaded(RewardedAd rewardedAd);

        void dispatchOnRewardedAdFailedToLoad(LoadAdError loadAdError);
    }

    /**
     * Method names here are matched as strings by the proxy handler behind this interface, so
     * renaming one silently stops that event from being handled.
     */
    public interface FSContentCBDispatcher {
        void dispatchOnAdImpression();

        void dispatchOnAdShowedFullScreenContent();

        void dispatchOnAdFailedToShowFullScreenContent(AdError adError);

        void dispatchOnAdDismissedFullScreenContent();

        void dispatchOnAdClicked();
    }

    /**
     * Created by reflection through the single public constructor taking an FSContentCBDispatcher,
     * then passed to an ad's setFullScreenContentCallback.
     */
    public static class FSContentCBImpl extends FullScreenContentCallback {
        private static final String _prefix = "[fs-content-cb-impl] ";

        /**
         * It is not checked for null, so a null dispatcher throws NullPointerException at the
         * first callback rather than at construction.
         */
        private final FSContentCBDispatcher _disp;

        public FSContentCBImpl(FSContentCBDispatcher disp) {
            Log.d(_tag, _prefix + "FSContentCBImpl");
            _disp = disp;
        }

        @Override
        public void onAdImpression() {
            Log.d(_tag, _prefix + "onAdImpression");
            _disp.dispatchOnAdImpression();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            Log.d(_tag, _prefix + "onAdShowedFullScreenContent");
            _disp.dispatchOnAdShowedFullScreenContent();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            Log.d(_tag, _prefix + "onAdFailedToShowFullScreenContent");
            _disp.dispatchOnAdFailedToShowFullScreenContent(adError);
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            Log.d(_tag, _prefix + "onAdDismissedFullScreenContent");
            _disp.dispatchOnAdDismissedFullScreenContent();
        }

        @Override
        public void onAdClicked() {
            Log.d(_tag, _prefix + "onAdClicked");
            _disp.dispatchOnAdClicked();
        }
    }

    /**
     * Interstitial results reach only dispatchOnInterstitialAdLoaded and
     * dispatchOnInterstitialAdFailedToLoad, never the rewarded methods.
     */
    public static class IntAdLoadCBImpl extends InterstitialAdLoadCallback {
        private static final String _prefix = "[int-ad-load-cb-impl] ";

        private final AdLoadCBDispatcher _disp;

        public IntAdLoadCBImpl(AdLoadCBDispatcher disp) {
            Log.d(_tag, _prefix + "IntAdLoadCBImpl");
            _disp = disp;
        }

        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            Log.d(_tag, _prefix + "onAdLoaded");
            _disp.dispatchOnInterstitialAdLoaded(interstitialAd);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.d(_tag, _prefix + "onAdFailedToLoad");
            _disp.dispatchOnInterstitialAdFailedToLoad(loadAdError);
        }
    }

    /**
     * Rewarded results reach only the two rewarded dispatcher methods, which lets a shared
     * dispatcher tell the formats apart by method name alone.
     */
    public static class RVAdLoadCBImpl extends RewardedAdLoadCallback {
        private static final String _prefix = "[rv-ad-load-cb-impl] ";

        private final AdLoadCBDispatcher _disp;

        public RVAdLoadCBImpl(AdLoadCBDispatcher disp) {
            Log.d(_tag, _prefix + "RVAdLoadCBImpl");
            _disp = disp;
        }

        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            Log.d(_tag, _prefix + "onAdLoaded");
            _disp.dispatchOnRewardedAdLoaded(rewardedAd);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.d(_tag, _prefix + "onAdFailedToLoad");
            _disp.dispatchOnRewardedAdFailedToLoad(loadAdError);
        }
    }
}
