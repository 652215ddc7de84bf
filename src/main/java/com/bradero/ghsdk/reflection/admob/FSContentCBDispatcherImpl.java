/*
 * Serves as the InvocationHandler of a dynamic proxy for the bridge's full-screen content
 * dispatcher and picks the action by the called method's name. Each dispatch is logged at debug
 * level and forwarded with the format fixed at construction. For a failed show or a dismissal,
 * AdMob's stored ad of that format is cleared first.
 */
package com.bradero.ghsdk.reflection.admob;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.reflection.Refl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Dispatches the full-screen content callbacks of the bridge's FSContentCBDispatcher to the
 * listener. A shown ad is used up: it is dropped once it is dismissed or fails to show.
 */
public class FSContentCBDispatcherImpl implements InvocationHandler {
    private static final String _tag = "fs-content-cb-dispatcher-impl";

    private final AdMob _admob;
    private final AdMob.AdFormat _adFormat;
    private final IAdMobListener _listener;

    public FSContentCBDispatcherImpl(AdMob admob, AdMob.AdFormat adFormat, IAdMobListener listener) {
        _admob = admob;
        _adFormat = adFormat;
        _listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        Logger.debug(_tag, "invoke: dispatching " + name);
        // Matched dispatch methods are void and return null. Any other call, such as Object's
        // methods, goes to Refl.invokeObjectMethod.
        switch(name) {
            case "dispatchOnAdImpression":
                _listener.onAdImpression(_adFormat);
                return null;
            case "dispatchOnAdShowedFullScreenContent":
                _listener.onAdShowedFSContent(_adFormat);
                return null;
            case "dispatchOnAdFailedToShowFullScreenContent":
                // The ad is cleared before the listener runs, so a listener that calls showAd in
                // response finds no ad and fails at once.
                _admob._setCurrentAd(_adFormat, null);
                _listener.onAdFailedToShowFSContent(_adFormat);
                return null;
            case "dispatchOnAdDismissedFullScreenContent":
                _admob._setCurrentAd(_adFormat, null);
                _listener.onAdDismissedFSContent(_adFormat);
                return null;
            case "dispatchOnAdClicked":
                _listener.onAdClicked(_adFormat);
                return null;
            default:
                return Refl.invokeObjectMethod(proxy, method, args);
        }
    }
}
