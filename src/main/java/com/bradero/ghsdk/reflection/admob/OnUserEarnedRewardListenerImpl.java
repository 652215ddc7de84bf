/*
 * Handles every call made on a dynamic proxy standing in for the ads library's reward-earned
 * listener interface. Only onUserEarnedReward is handled here: it checks the single RewardItem
 * argument, logs its amount and type read by reflection, then tells the IAdMobListener which ad
 * format earned the reward. Other methods go to Refl.invokeObjectMethod.
 */
package com.bradero.ghsdk.reflection.admob;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.reflection.Refl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class OnUserEarnedRewardListenerImpl implements InvocationHandler {
    private static final String _tag = "on-user-earned-reward-listener-impl";

    private final AdMob.AdFormat _adFormat;
    private final IAdMobListener _listener;

    public OnUserEarnedRewardListenerImpl(AdMob.AdFormat adFormat, IAdMobListener listener) {
        _adFormat = adFormat;
        _listener = listener;
    }

    /**
     * Returns null in every path, and any exception is logged rather than thrown back into the
     * caller of the proxy.
     */
    private Object invokeOnUserEarnedReward(Object[] args) {
        Logger.debug(_tag, "invokeOnUserEarnedReward: called");

        try {
            Class<?> clsRewardItem = Refl.getClass("com.google.android.gms.ads.rewarded.RewardItem");

            // A wrong count or argument type skips the listener call entirely, so the reward is
            // not reported.
            if (args == null || args.length != 1 || !clsRewardItem.isInstance(args[0])) {
                Logger.error(_tag, "invokeOnUserEarnedReward: unexpected arguments");
                return null;
            }

            Object oRewardItem = args[0];

            Method mgetAmount = Refl.getMethod(clsRewardItem, "getAmount");
            Method mgetType = Refl.getMethod(clsRewardItem, "getType");

            Logger.debug(_tag, "The user earned the reward (amount: " + mgetAmount.invoke(oRewardItem, (Object[]) null) + "; type: " + mgetType.invoke(oRewardItem, (Object[]) null) + ").");

            _listener.onUserEarnedReward(_adFormat);

            return null;
        } catch (Exception e) {
            Logger.error(_tag, "invokeOnUserEarnedReward: exception caught");
            Refl.LogException(e);
            return null;
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();

        Logger.debug(_tag, "invoke: dispatching " + methodName);

        // Dispatch is by name only, so any overload with this name would also land here.
        if (methodName.equals("onUserEarnedReward"))
            return invokeOnUserEarnedReward(args);

        return Refl.invokeObjectMethod(proxy, method, args);
    }
}
