/*
 * One callback per ad event, each tagged with its format. AdMobJNIListener relays them to the
 * native core, and FSContentCBDispatcherImpl calls the full-screen ones.
 */
package com.bradero.ghsdk.reflection.admob;

import com.bradero.ghsdk.Types;

/**
 * Receives what happens to the ads AdMob loads and shows.
 */
public interface IAdMobListener {
    /**
     * status is JSON mapping adapter names to states, or an empty string when AdMob.initialize
     * failed.
     */
    void onInitialized(String status);

    void onAdLoaded(AdMob.AdFormat adFormat);

    void onAdFailedToLoad(AdMob.AdFormat adFormat, Types.ResultCode resultCode, String message);

    void onAdImpression(AdMob.AdFormat adFormat);

    void onAdShowedFSContent(AdMob.AdFormat adFormat);

    void onAdFailedToShowFSContent(AdMob.AdFormat adFormat);

    void onAdDismissedFSContent(AdMob.AdFormat adFormat);

    void onAdClicked(AdMob.AdFormat adFormat);

    void onUserEarnedReward(AdMob.AdFormat adFormat);
}
