/*
 * Robolectric tests of AdMobManager, FirebaseAdManager and GF2Activity's ad debugging entry
 * points. Each test launches the game, clears both managers' static instance fields and resets
 * Engine. It then drives the managers' static API and runs the queued main-looper work with idle.
 * Finally it checks the callback names from Engine.names and their arguments from Engine.calls.
 * Assertions follow idle so that work queued on the main looper has already run.
 */
package com.bradero.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.MobileAds;

import org.bradero.lib.GF2Activity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Device;
import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private GF2Activity activity;

    @Before
    public void startGame() {
        activity = Device.launch();
        // Each manager is a process-wide singleton: every test starts a new process's worth.
        ReflectionHelpers.setStaticField(AdMobManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseAdManager.class, "instance", null);
        // Reset after the launch, so each test checks only the calls it makes itself.
        Engine.reset();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper so far, so callbacks posted by the calls above
        // have fired before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the argument list of one recorded call, for comparison with Engine.calls entries.
     */
    private static List<Object> args(Object... values) {
        return Arrays.asList(values);
    }

    @Test
    public void adMobManagerLoadsAndShowsBothAds() {
        AdMobManager.staticInitialize("app");
        // Initialisation has to finish first, because nativeOnInitialized is expected before
        // either load.
        idle();
        AdMobManager.staticSetInterstitialAdUnitId("interstitial-unit");
        AdMobManager.staticSetRewardedAdUnitId("rewarded-unit");
        AdMobManager.staticPreloadInterstitialAd();
        AdMobManager.staticPreloadRewardedAd();
        idle();
        assertTrue(AdMobManager.staticHasInterstitialAdPreloaded());
        assertTrue(AdMobManager.staticHasRewardedAdPreloaded());

        // AdMobManager's show takes the unit id; FirebaseAdManager's show takes none.
        AdMobManager.staticShowInterstitialAd("interstitial-unit");
        AdMobManager.staticShowRewardedAd("rewarded-unit");
        idle();

        // The two shows do not interleave: the interstitial opens and closes before the rewarded
        // ad opens, all within one idle.
        assertEquals(Arrays.asList("nativeOnInitialized", "nativeOnInterstitialAdLoaded", "nativeOnRewardedAdLoaded",
                "nativeOnInterstitialAdOpened", "nativeOnInterstitialAdClosed",
                "nativeOnRewardedAdOpened", "nativeOnRewardedAdEarnedReward", "nativeOnRewardedAdClosed"), Engine.names());
        // The interstitial's loaded callback carries the adapter name, here FullScreenAd.ADAPTER.
        assertEquals(args(FullScreenAd.ADAPTER), Engine.calls("nativeOnInterstitialAdLoaded").get(0));
        // The reward type and amount as the engine receives them.
        assertEquals(args("coins", 10), Engine.calls("nativeOnRewardedAdEarnedReward").get(0));
        // Showing uses up both preloaded ads.
        assertFalse(AdMobManager.staticHasInterstitialAdPreloaded());
        assertFalse(AdMobManager.staticHasRewardedAdPreloaded());
    }

    @Test
    public void adMobManagerPreloadFailures() {
        AdMobManager.staticPreloadInterstitialAd();
        AdMobManager.staticPreloadRewardedAd();
        AdMobManager.staticInitialize("app");
        idle();
        AdMobManager.staticPreloadInterstitialAd();
        AdMobManager.staticPreloadRewardedAd();

        // The failure code is 0 for the preloads before initialize and 1 for those after it with
        // no unit id. The rewarded callback carries the code as its second argument.
        assertEquals(Arrays.asList(args(0), args(1)), Engine.calls("nativeOnInterstitialAdLoadFailed"));
        assertEquals(0, Engine.calls("nativeOnRewardedAdLoadFailed").get(0).get(1));
        assertEquals(1, Engine.calls("nativeOnRewardedAdLoadFailed").get(1).get(1));
    }

    @Test
    public void adMobManagerDropsThePreloadedAdOfAChangedUnit() {
        AdMobManager.staticInitialize("app");
        idle();
        AdMobManager.staticSetInterstitialAdUnitId("interstitial-unit");
        AdMobManager.staticPreloadInterstitialAd();
        idle();
        assertTrue(AdMobManager.staticHasInterstitialAdPreloaded());

        // Changing the unit id drops the ad preloaded for the old one, with no new preload needed.
        AdMobManager.staticSetInterstitialAdUnitId("another-unit");

        assertFalse(AdMobManager.staticHasInterstitialAdPreloaded());
    }

    @Test
    public void firebaseAdManagerLoadsAndShowsBothAds() {
        FirebaseAdManager.staticInitialize("app");
        FirebaseAdManager.staticSetInterstitialAdUnitId("interstitial-unit");
        FirebaseAdManager.staticSetRewardedAdUnitId("rewarded-unit");
        FirebaseAdManager.staticPreloadInterstitialAd();
        FirebaseAdManager.staticPreloadRewardedAd();
        idle();
        FirebaseAdManager.staticShowInterstitialAd();
        FirebaseAdManager.staticShowRewardedAd();
        idle();

        // Both adapter status updates and nativeOnInitialized come before any load start, and both
        // load starts come before both loaded events.
        assertEquals(Arrays.asList("nativeOnAdapterStatusUpdate", "nativeOnAdapterStatusUpdate", "nativeOnInitialized",
                "nativeOnInterstitialAdLoadStart", "nativeOnRewardedAdLoadStart", "nativeOnInterstitialAdLoaded", "nativeOnRewardedAdLoaded",
                "nativeOnInterstitialAdOpened", "nativeOnInterstitialAdClosed",
                "nativeOnRewardedAdOpened", "nativeOnRewardedAdEarnedReward", "nativeOnRewardedAdClosed"), Engine.names());
        assertEquals(args("com.google.android.gms.ads.MobileAds", "Initializing.", 0, false), Engine.calls("nativeOnAdapterStatusUpdate").get(0));
        assertEquals(args("coins", 10), Engine.calls("nativeOnRewardedAdEarnedReward").get(0));
    }

    @Test
    public void firebaseAdManagerPreloadFailures() {
        FirebaseAdManager.staticPreloadInterstitialAd();
        FirebaseAdManager.staticPreloadRewardedAd();
        FirebaseAdManager.staticInitialize("app");
        // Drops what the early preloads and initialize recorded, so only the preloads after
        // initialize are checked.
        Engine.reset();
        FirebaseAdManager.staticPreloadInterstitialAd();
        FirebaseAdManager.staticPreloadRewardedAd();

        // After initialize, preloading without a unit id fails with code 1. The rewarded failure
        // also carries the manager's class name and a message.
        assertEquals(Collections.singletonList(args(1)), Engine.calls("nativeOnInterstitialAdLoadFailed"));
        assertEquals(args("com.bradero.game.FirebaseAdManager", 1, "PreloadRewardedAd called before AdUnitId was set."),
                Engine.calls("nativeOnRewardedAdLoadFailed").get(0));
    }

    @Test
    public void firebaseAdManagerLoadsAnewOnlyForAChangedUnit() {
        FirebaseAdManager.staticInitialize("app");
        FirebaseAdManager.staticSetInterstitialAdUnitId("interstitial-unit");
        FirebaseAdManager.staticPreloadInterstitialAd();
        idle();
        Engine.reset();

        // new String gives an equal but distinct object, so this checks that unit ids are compared
        // by value.
        FirebaseAdManager.staticSetInterstitialAdUnitId(new String("interstitial-unit"));
        FirebaseAdManager.staticPreloadInterstitialAd();
        FirebaseAdManager.staticSetInterstitialAdUnitId("another-unit");
        FirebaseAdManager.staticPreloadInterstitialAd();
        idle();

        // The equal unit id gives loaded with no load start. Only the changed unit gets a new
        // nativeOnInterstitialAdLoadStart.
        assertEquals(Arrays.asList("nativeOnInterstitialAdLoaded", "nativeOnInterstitialAdLoadStart", "nativeOnInterstitialAdLoaded"), Engine.names());
    }

    @Test
    public void adInspectorAndMediationDebuggerOpen() {
        // Counts are read before the calls so the test checks for exactly one more opening of
        // each, whatever came earlier.
        int inspectorOpenings = MobileAds.getAdInspectorOpenings();
        int debuggerOpenings = AppLovinSdk.getInstance(activity).getMediationDebuggerShownCount();

        GF2Activity.showAdInspectorLayout();
        GF2Activity.showAppLovinDebugger();
        // Runs any work the two calls queued on the main looper before the counts are read again.
        idle();

        assertEquals(inspectorOpenings + 1, MobileAds.getAdInspectorOpenings());
        assertEquals(debuggerOpenings + 1, AppLovinSdk.getInstance(activity).getMediationDebuggerShownCount());
    }
}
