/*
 * Reaches every ads SDK class, method and listener interface by name through Refl. SDK listener
 * interfaces are implemented with dynamic proxies whose handlers forward events to an
 * IAdMobListener. The private *FromJNI statics post onto the main looper and use the lazily
 * created singleton, each with a new AdMobJNIListener carrying the core's handles. A loaded ad is
 * kept in _interstitialAd or _rewardedAd through _setCurrentAd. showAd reads it back, and a failed
 * show clears it.
 */
package com.bradero.ghsdk.reflection.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.Types;
import com.bradero.ghsdk.reflection.Refl;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads and shows the ads SDK's interstitial and rewarded ads by reflection, through the
 * callbacks of com.bradero.ghsdk.bridge.AdMob. It holds at most one loaded ad of each format.
 * The SDK's core drives it through the *FromJNI methods, which run on the main thread.
 */
public class AdMob {
    private static final String _tag = "admob";

    /**
     * These ints are what the native core passes as adType and gets back through AdMobJNIListener.
     */
    public enum AdFormat {
        INTERSTITIAL(0),
        REWARDED(1);

        /**
         * Linear search over the two values. An unknown int such as 2 gives null, which the
         * *FromJNI lambdas pass on unchanged.
         */
        public static AdFormat fromInt(int val) {
            for (AdFormat item : values()) {
                if (item.toInt() == val) {
                    return item;
                }
            }
            return null;
        }

        private AdFormat(int val) {
            _value = val;
        }

        public int toInt() {
            return _value;
        }

        private final int _value;
    }

    /**
     * Created lazily without locking. The *FromJNI paths call instance() only inside tasks posted
     * to the main looper.
     */
    private static AdMob _instance;
    private Object _interstitialAd;
    private Object _rewardedAd;

    public static AdMob instance() {
        if (_instance == null) {
            _instance = new AdMob();
        }
        return _instance;
    }

    /**
     * Every format other than INTERSTITIAL, null included, goes to the rewarded slot.
     */
    public void _setCurrentAd(AdFormat adFormat, Object ad) {
        if (adFormat == AdFormat.INTERSTITIAL) {
            _interstitialAd = ad;
        } else {
            _rewardedAd = ad;
        }
    }

    public Object getCurrentAd(AdFormat adFormat) {
        return adFormat == AdFormat.INTERSTITIAL ? _interstitialAd : _rewardedAd;
    }

    private static Class<?> _getAdClass(AdFormat adFormat) throws Exception {
        return Refl.getClass(adFormat == AdFormat.INTERSTITIAL ? Refl.INTERSTITIAL_PKG + ".InterstitialAd" : Refl.REWARDED_PKG + ".RewardedAd");
    }

    /**
     * Initialises the ads SDK; the listener gets each adapter's initialisation state as JSON.
     */
    public void initialize(Activity activity, final IAdMobListener listener) {
        try {
            Class<?> clsListener = Refl.getClass(Refl.INIT_PKG + ".OnInitializationCompleteListener");
            // Every call on the proxied SDK listener arrives in this lambda.
            Object onComplete = Proxy.newProxyInstance(clsListener.getClassLoader(), new Class[] { clsListener }, (proxy, method, args) -> {
                // Calls other than onInitializationComplete, such as Object's methods, are handed
                // to Refl.invokeObjectMethod.
                if (!method.getName().equals("onInitializationComplete")) {
                    return Refl.invokeObjectMethod(proxy, method, args);
                }
                // Maps each adapter name to the string form of its initialisation state.
                JSONObject status = new JSONObject();
                Class<?> clsStatus = Refl.getClass(Refl.INIT_PKG + ".InitializationStatus");
                Class<?> clsAdapterStatus = Refl.getClass(Refl.INIT_PKG + ".AdapterStatus");
                Map<?, ?> adapters = (Map<?, ?>) Refl.getMethod(clsStatus, "getAdapterStatusMap").invoke(args[0]);
                for (Map.Entry<?, ?> adapter : adapters.entrySet()) {
                    status.put((String) adapter.getKey(), String.valueOf(Refl.getMethod(clsAdapterStatus, "getInitializationState").invoke(adapter.getValue())));
                }
                listener.onInitialized(status.toString());
                return null;
            });
            // MobileAds.initialize is static, hence the null receiver.
            Refl.getMethod(Refl.getClass(Refl.ADS_PKG + ".MobileAds"), "initialize", Context.class, clsListener).invoke(null, activity, onComplete);
        } catch (Exception e) {
            Logger.error(_tag, "initialize: exception caught");
            Refl.LogException(e);
            listener.onInitialized("");
        }
    }

    /**
     * Loads an ad of the unit; the bridge's load callback hands it to AdLoadCBDispatcherImpl,
     * which keeps it as the current ad of its format.
     */
    public void loadAd(Activity activity, AdFormat adFormat, String adUnitId, IAdMobListener listener) {
        try {
            // Any format but INTERSTITIAL, null included, takes the rewarded classes and slot.
            boolean interstitial = adFormat == AdFormat.INTERSTITIAL;
            Class<?> clsDispatcher = Refl.getClass(Refl.BRIDGE_PKG + ".AdMob$AdLoadCBDispatcher");
            Object dispatcher = Proxy.newProxyInstance(clsDispatcher.getClassLoader(), new Class[] { clsDispatcher },
                    new AdLoadCBDispatcherImpl(this, adFormat, listener));
            // The bridge's callback class for the format, built around the dispatcher proxy so
            // that load results reach AdLoadCBDispatcherImpl.
            Object callback = Refl.getClass(Refl.BRIDGE_PKG + (interstitial ? ".AdMob$IntAdLoadCBImpl" : ".AdMob$RVAdLoadCBImpl"))
                    .getConstructor(clsDispatcher).newInstance(dispatcher);
            Class<?> clsBuilder = Refl.getClass(Refl.ADS_PKG + ".AdRequest$Builder");
            // A default request: new AdRequest.Builder().build() with nothing added.
            Object request = Refl.getMethod(clsBuilder, "build").invoke(clsBuilder.getConstructor().newInstance());
            Class<?> clsCallback = Refl.getClass(interstitial ? Refl.INTERSTITIAL_PKG + ".InterstitialAdLoadCallback" : Refl.REWARDED_PKG + ".RewardedAdLoadCallback");
            Method load = Refl.getMethod(_getAdClass(adFormat), "load", Context.class, String.class, Refl.getClass(Refl.ADS_PKG + ".AdRequest"), clsCallback);
            // load is static. The ad arrives later through the callback, not as a return value.
            load.invoke(null, activity, adUnitId, request, callback);
        } catch (Exception e) {
            // Any exception in the block above is reported as a load failure with
            // ResultCode.Unknown and the exception's text.
            Logger.error(_tag, "loadAd: exception caught");
            Refl.LogException(e);
            listener.onAdFailedToLoad(adFormat, Types.ResultCode.Unknown, e.toString());
        }
    }

    /**
     * Shows the current ad of the format; with none loaded, the show fails at once.
     */
    public void showAd(Activity activity, AdFormat adFormat, IAdMobListener listener) {
        Object ad = getCurrentAd(adFormat);
        // With no stored ad, no reflection or SDK call is made.
        if (ad == null) {
            Logger.warn(_tag, "showAd: no " + adFormat.toString().toLowerCase() + " ad loaded");
            listener.onAdFailedToShowFSContent(adFormat);
            return;
        }
        try {
            if (adFormat == AdFormat.INTERSTITIAL) {
                Refl.getMethod(_getAdClass(adFormat), "show", Activity.class).invoke(ad, activity);
            } else {
                Class<?> clsReward = Refl.getClass(Refl.ADS_PKG + ".OnUserEarnedRewardListener");
                // The rewarded show also needs a reward listener. It is a proxy handled by
                // OnUserEarnedRewardListenerImpl.
                Object onReward = Proxy.newProxyInstance(clsReward.getClassLoader(), new Class[] { clsReward },
                        new OnUserEarnedRewardListenerImpl(adFormat, listener));
                Refl.getMethod(_getAdClass(adFormat), "show", Activity.class, clsReward).invoke(ad, activity, onReward);
            }
        } catch (Exception e) {
            Logger.error(_tag, "showAd: exception caught");
            Refl.LogException(e);
            // The ad is dropped after a failed show, so further showAd calls fail at once until
            // another ad is stored.
            _setCurrentAd(adFormat, null);
            listener.onAdFailedToShowFSContent(adFormat);
        }
    }

    /**
     * listener and requestId are the native core's handles. They are carried unchanged into
     * AdMobJNIListener for every reply.
     */
    private static void _initializeFromJNI(long listener, long requestId, Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> instance().initialize(activity, new AdMobJNIListener(listener, requestId)));
    }

    /**
     * adType is mapped by AdFormat.fromInt: 0 is interstitial and 1 is rewarded.
     */
    private static void _loadAdFromJNI(long listener, long requestId, Activity activity, int adType, String adUnitId) {
        new Handler(Looper.getMainLooper()).post(() -> instance().loadAd(activity, AdFormat.fromInt(adType), adUnitId, new AdMobJNIListener(listener, requestId)));
    }

    private static void _showAdFromJNI(long listener, long requestId, Activity activity, int adType) {
        new Handler(Looper.getMainLooper()).post(() -> instance().showAd(activity, AdFormat.fromInt(adType), new AdMobJNIListener(listener, requestId)));
    }
}
