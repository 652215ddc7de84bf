/*
 * Forwards each IAdMobListener callback to the static native method of the same event on
 * BradeRoSdkLib. The two handles from construction come first, so the core can route the reply to
 * whoever started the call. Formats cross as their AdFormat ints (0 interstitial, 1 rewarded) and
 * result codes as ResultCode.toInt. AdMob's *FromJNI methods build a new instance for each call.
 */
package com.bradero.ghsdk.reflection.admob;

import com.bradero.ghsdk.BradeRoSdkLib;
import com.bradero.ghsdk.Types;

/**
 * Reports to the SDK's native core, through the AdMobOn* natives, for the core's listener and
 * request.
 */
public class AdMobJNIListener implements IAdMobListener {
    /**
     * Opaque on the Java side: both handles are only passed back unchanged.
     */
    private final long _listener;
    private final long _requestId;

    public AdMobJNIListener(long listener, long requestId) {
        _listener = listener;
        _requestId = requestId;
    }

    @Override
    public void onInitialized(String status) {
        BradeRoSdkLib.AdMobOnInitialized(_listener, _requestId, status);
    }

    @Override
    public void onAdLoaded(AdMob.AdFormat adFormat) {
        BradeRoSdkLib.AdMobOnAdLoaded(_listener, _requestId, adFormat.toInt());
    }

    @Override
    public void onAdFailedToLoad(AdMob.AdFormat adFormat, Types.ResultCode resultCode, String message) {
        // The result code also crosses as an int, next to the free-text message.
        BradeRoSdkLib.AdMobOnAdFailedToLoad(_listener, _requestId, adFormat.toInt(), resultCode.toInt(), message);
    }

    @Override
    public void onAdImpression(AdMob.AdFormat adFormat) {
        BradeRoSdkLib.AdMobOnAdImpression(_listener, _requestId, adFormat.toInt());
    }

    @Override
    public void onAdShowedFSContent(AdMob.AdFormat adFormat) {
        BradeRoSdkLib.AdMobOnAdShowedFSContent(_listener, _requestId, adFormat.toInt());
    }

    @Override
    public void onAdFailedToShowFSContent(AdMob.AdFormat adFormat) {
        BradeRoSdkLib.AdMobOnAdFailedToShowFSContent(_listener, _requestId, adFormat.toInt());
    }

    @Override
    public void onAdDismissedFSContent(AdMob.AdFormat adFormat) {
        BradeRoSdkLib.AdMobOnAdDismissedFSContent(_listener, _requestId, adFormat.toInt());
    }

    @Override
    public void onAdClicked(AdMob.AdFormat adFormat) {
        BradeRoSdkLib.AdMobOnAdClicked(_listener, _requestId, adFormat.toInt());
    }

    @Override
    public void onUserEarnedReward(AdMob.AdFormat adFormat) {
        BradeRoSdkLib.AdMobOnUserEarnedReward(_listener, _requestId, adFormat.toInt());
    }
}
