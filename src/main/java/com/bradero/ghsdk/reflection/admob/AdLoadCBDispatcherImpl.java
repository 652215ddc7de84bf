/*
 * Handles calls whose names match the bridge's AdLoadCBDispatcher methods, as made on a dynamic
 * proxy, for one ad format fixed at construction. A load success stores the ad with _setCurrentAd,
 * builds a bridge FSContentCBImpl around a second proxy driven by FSContentCBDispatcherImpl,
 * attaches it to the ad, and only then tells the listener onAdLoaded. A load failure clears the
 * current ad, logs the error text and maps its code to a ResultCode for onAdFailedToLoad. Calls
 * meant for the other format are ignored with a warning, and exceptions are logged, never
 * rethrown.
 */
package com.bradero.ghsdk.reflection.admob;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.Types;
import com.bradero.ghsdk.reflection.Refl;
import com.bradero.ghsdk.reflection.ReflException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import unnamed.Asserts;

public class AdLoadCBDispatcherImpl implements InvocationHandler {
    private static final String _tag = "ad-load-cb-dispatcher-impl";

    /**
     * The same three values are handed to every FSContentCBDispatcherImpl this handler creates, so
     * full-screen events report with the format and listener used for loading.
     */
    private final AdMob _admob;
    private final AdMob.AdFormat _adFormat;
    private final IAdMobListener _listener;

    public AdLoadCBDispatcherImpl(AdMob admob, AdMob.AdFormat adFormat, IAdMobListener listener) {
        _admob = admob;
        _adFormat = adFormat;
        _listener = listener;
    }

    /**
     * Maps the format to its ad class by name, for example REWARDED gives
     * "com.google.android.gms.ads.rewarded.RewardedAd".
     */
    private static Class<?> getAdClass(AdMob.AdFormat adFormat) throws ReflException {
        switch(adFormat) {
            case INTERSTITIAL:
                return Refl.getClass(Refl.INTERSTITIAL_PKG + ".InterstitialAd");
            case REWARDED:
                return Refl.getClass(Refl.REWARDED_PKG + ".RewardedAd");
            default:
                Asserts.fail("invalid ad format");
                return null;
        }
    }

    /**
     * For an INTERSTITIAL handler the message ends with "related with 'interstitial' ad type".
     */
    private String getWrongAdFormatWarnString(String name) {
        return "'" + name + "()' called, but this instance was created for dispatching methods related " +
                "with '" + _adFormat.toString().toLowerCase() + "' ad type";
    }

    private Object invokeDispatchOnAdFailedToLoad(Object[] args) {
        Logger.debug(_tag, "invokeDispatchOnAdFailedToLoad: called");
        try {
            Class<?> _LoadAdError = Refl.getClass(Refl.ADS_PKG + ".LoadAdError");
            // Bad arguments return before any state changes, so the stored current ad is left as
            // it was.
            if(args == null || args.length != 1 || !_LoadAdError.isInstance(args[0])) {
                Logger.error(_tag, "invokeDispatchOnAdFailedToLoad: unexpected arguments");
                return null;
            }
            Object loadAdError = args[0];
            // The ad is cleared before the reflective calls that follow, so even if one of them
            // throws, the format keeps no stale ad.
            _admob._setCurrentAd(_adFormat,null);

            String sLoadAdError = (String) Refl.getMethod(_LoadAdError, "toString").invoke(loadAdError, (Object[]) null);
            Logger.error(_tag, "invokeDispatchOnAdFailedToLoad: " + sLoadAdError);

            // Method.invoke returns a boxed Integer, which this cast unboxes.
            int errorCode = (int) Refl.getMethod(_LoadAdError, "getCode").invoke(loadAdError, (Object[]) null);
            String errorMessage = (String) Refl.getMethod(_LoadAdError, "getMessage").invoke(loadAdError, (Object[]) null);
            // For example, code 3 with a message containing "Frequency cap reached." is reported
            // as CapReached, while code 3 with any other message is reported as NoFill.
            _listener.onAdFailedToLoad(_adFormat, toResultCode(errorCode, errorMessage), sLoadAdError);
        } catch(Exception e) {
            Logger.error(_tag, "invokeDispatchOnAdFailedToLoad: exception caught");
            Refl.LogException(e);
        }
        return null;
    }

    private Object invokeDispatchOnAdLoaded(Object[] args) {
        Logger.debug(_tag, "invokeDispatchOnAdLoaded: called");
        try {
            Class<?> _ad = getAdClass(_adFormat);
            // The check uses the class for this handler's format, so a rewarded ad passed to an
            // interstitial handler is rejected.
            if(args == null || args.length != 1 || !_ad.isInstance(args[0])) {
                Logger.error(_tag, "invokeDispatchOnAdLoaded: unexpected arguments");
                return null;
            }
            Object ad = args[0];
            // The ad is stored before the callback is attached, so if a later step throws, the ad
            // stays stored but the listener never gets onAdLoaded.
            _admob._setCurrentAd(_adFormat,ad);

            // The parameter type passed must be exactly FullScreenContentCallback, or getMethod
            // fails to match the method.
            Method setFullScreenContentCallback = Refl.getMethod(_ad, "setFullScreenContentCallback", Refl.getClass(Refl.ADS_PKG + ".FullScreenContentCallback"));
            Class<?> _FSContentCBImpl = Refl.getClass(Refl.BRIDGE_PKG + ".AdMob$FSContentCBImpl");
            Class<?> _FSContentCBDispatcher = Refl.getClass(Refl.BRIDGE_PKG + ".AdMob$FSContentCBDispatcher");
            // The proxy is defined in the dispatcher interface's class loader so that it is
            // assignable to the constructor's parameter type.
            Object fsCtxCBImpl = _FSContentCBImpl
                    .getConstructor(_FSContentCBDispatcher)
                    .newInstance(Proxy.newProxyInstance(
                            _FSContentCBDispatcher.getClassLoader(),
                            new Class[] { _FSContentCBDispatcher },
                            new FSContentCBDispatcherImpl(_admob, _adFormat, _listener)
                    ));
            // The callback is attached before the listener is told, so any show started from
            // onAdLoaded already reports full-screen events.
            setFullScreenContentCallback.invoke(ad, new Object[] { fsCtxCBImpl });
            _listener.onAdLoaded(_adFormat);
        } catch(Exception e) {
            Logger.error(_tag, "invokeDispatchOnAdLoaded: exception caught");
            Refl.LogException(e);
        }
        return null;
    }

    /**
     * Code 2 maps to NetworkError, and code 3 maps to CapReached or NoFill depending on the
     * message text; every other code maps to Unknown.
     */
    private static Types.ResultCode toResultCode(int errorCode, String errorMessage) {
        switch(errorCode) {
            case 2:
                return Types.ResultCode.NetworkError;
            case 3:
                if(errorMessage.contains("Frequency cap reached.")) {
                    return Types.ResultCode.CapReached;
                }
                return Types.ResultCode.NoFill;
            default:
                return Types.ResultCode.Unknown;
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        Logger.debug(_tag, "invoke: dispatching " + name);
        switch(name) {
            case "dispatchOnInterstitialAdLoaded":
                if(_adFormat != AdMob.AdFormat.INTERSTITIAL) {
                    Logger.warn(_tag, "invoke: " + getWrongAdFormatWarnString(name));
                    return null;
                }
                return invokeDispatchOnAdLoaded(args);
            case "dispatchOnInterstitialAdFailedToLoad":
                if(_adFormat != AdMob.AdFormat.INTERSTITIAL) {
                    Logger.warn(_tag, "invoke: " + getWrongAdFormatWarnString(name));
                    return null;
                }
                return invokeDispatchOnAdFailedToLoad(args);
            case "dispatchOnRewardedAdLoaded":
                if(_adFormat != AdMob.AdFormat.REWARDED) {
                    Logger.warn(_tag, "invoke: " + getWrongAdFormatWarnString(name));
                    return null;
                }
                return invokeDispatchOnAdLoaded(args);
            case "dispatchOnRewardedAdFailedToLoad":
                if(_adFormat != AdMob.AdFormat.REWARDED) {
                    Logger.warn(_tag, "invoke: " + getWrongAdFormatWarnString(name));
                    return null;
                }
                return invokeDispatchOnAdFailedToLoad(args);
            default:
                // Methods such as toString, hashCode and equals called on the proxy go here, which
                // keeps them from falling into the dispatch cases.
                return Refl.invokeObjectMethod(proxy, method, args);
        }
    }
}
