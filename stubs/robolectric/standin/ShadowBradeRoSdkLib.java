package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradero.ghsdk.BradeRoSdkLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for the publisher SDK's native core (libgamehousesdk): the natives of BradeRoSdkLib.
 * Every call is recorded with the game engine's (Engine); the core's state is kept here: its log
 * level and logs, the account, and the shared storage of the GHOS app.
 */
@Implements(BradeRoSdkLib.class)
public class ShadowBradeRoSdkLib {
    public static int logLevel = 4;
    private static final List<String> logs = new ArrayList<>();
    private static final Map<String, Object> account = new HashMap<>();
    private static final Map<String, String> storage = new HashMap<>();

    @Resetter
    public static synchronized void reset() {
        logLevel = 4;
        logs.clear();
        account.clear();
        storage.clear();
    }

    /**
     * Calls a *FromJNI entry point from the core's own thread, as the core does, while the main
     * thread goes on delivering what the call waits for.
     */
    public static <T> T callFromCoreThread(Callable<T> entryPoint) {
        FutureTask<T> call = new FutureTask<>(entryPoint);
        new Thread(call, "ghsdk-core").start();
        try {
            while (!call.isDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            return call.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation protected static void AppLifecyclePause() { Engine.record("AppLifecyclePause"); }
    @Implementation protected static void AppLifecycleResume() { Engine.record("AppLifecycleResume"); }
    @Implementation protected static void AppLifecycleStop() { Engine.record("AppLifecycleStop"); }

    @Implementation
    protected static int LoggerGetLogLevel() {
        Engine.record("LoggerGetLogLevel");
        return logLevel;
    }

    /**
     * The logs, one a line as "level tag: message": all of them, or those of the tag that the
     * query (JSON, as the dev endpoint sends it) names.
     */
    @Implementation
    protected static synchronized String LoggerGetLogs(String query) {
        Engine.record("LoggerGetLogs", query);
        String tag;
        try {
            tag = new JSONObject(query).optString("tag");
        } catch (JSONException e) {
            tag = query;
        }
        StringBuilder result = new StringBuilder();
        for (String line : logs) {
            if (tag.isEmpty() || line.substring(line.indexOf(' ') + 1).startsWith(tag + ":")) {
                result.append(line).append('\n');
            }
        }
        return result.toString();
    }

    @Implementation
    protected static synchronized void LoggerLog(int level, String tag, String message) {
        Engine.record("LoggerLog", level, tag, message);
        logs.add(level + " " + tag + ": " + message);
    }

    @Implementation protected static void DevModeEnable() { Engine.record("DevModeEnable"); }
    @Implementation protected static void DevModeOnGestureRecognized(long nativePtr) { Engine.record("DevModeOnGestureRecognized", nativePtr); }

    /** The account the core holds: its id and tokens, or null when there is none. */
    @Implementation
    protected static synchronized Map<String, Object> AccountGet() {
        Engine.record("AccountGet");
        return account.isEmpty() ? null : new HashMap<>(account);
    }

    /** An account needs an id and both tokens. */
    @Implementation
    protected static synchronized boolean AccountSet(String id, String accessToken, String refreshToken) {
        Engine.record("AccountSet", id, accessToken, refreshToken);
        if (id == null || accessToken == null || refreshToken == null) {
            return false;
        }
        account.put("id", id);
        account.put("accessToken", accessToken);
        account.put("refreshToken", refreshToken);
        return true;
    }

    @Implementation
    protected static synchronized boolean AccountClear() {
        Engine.record("AccountClear");
        boolean hadAccount = !account.isEmpty();
        account.clear();
        return hadAccount;
    }

    @Implementation protected static void InAppPurchasePurchasedProductCallback(long nativePtr, long callbackId, boolean success, int code, String message) { Engine.record("InAppPurchasePurchasedProductCallback", nativePtr, callbackId, success, code, message); }
    @Implementation protected static void InAppPurchaseOnPurchaseStarted(long listener, long requestId, String orderId, double amountMicros, String currency) { Engine.record("InAppPurchaseOnPurchaseStarted", listener, requestId, orderId, amountMicros, currency); }
    @Implementation protected static void InAppPurchaseOnPurchaseSucceeded(long listener, long requestId, String orderId, double amountMicros, String currency, String json) { Engine.record("InAppPurchaseOnPurchaseSucceeded", listener, requestId, orderId, amountMicros, currency, json); }
    @Implementation protected static void InAppPurchaseOnPurchaseFailed(long listener, long requestId, String orderId, double amountMicros, String currency, int reason) { Engine.record("InAppPurchaseOnPurchaseFailed", listener, requestId, orderId, amountMicros, currency, reason); }
    @Implementation protected static void InAppPurchaseOnRestoreCompleted(long listener, long requestId) { Engine.record("InAppPurchaseOnRestoreCompleted", listener, requestId); }
    @Implementation protected static void InAppPurchaseOnRestoreFailed(long listener, long requestId, int reason) { Engine.record("InAppPurchaseOnRestoreFailed", listener, requestId, reason); }
    @Implementation protected static void InAppPurchaseOnProductRestored(long listener, long requestId, String orderId, double amountMicros, String currency, String json) { Engine.record("InAppPurchaseOnProductRestored", listener, requestId, orderId, amountMicros, currency, json); }

    @Implementation protected static void AdMobOnInitialized(long listener, long requestId, String status) { Engine.record("AdMobOnInitialized", listener, requestId, status); }
    @Implementation protected static void AdMobOnAdFailedToLoad(long listener, long requestId, int adType, int errorCode, String errorMessage) { Engine.record("AdMobOnAdFailedToLoad", listener, requestId, adType, errorCode, errorMessage); }
    @Implementation protected static void AdMobOnAdLoaded(long listener, long requestId, int adType) { Engine.record("AdMobOnAdLoaded", listener, requestId, adType); }
    @Implementation protected static void AdMobOnAdDismissedFSContent(long listener, long requestId, int adType) { Engine.record("AdMobOnAdDismissedFSContent", listener, requestId, adType); }
    @Implementation protected static void AdMobOnAdFailedToShowFSContent(long listener, long requestId, int adType) { Engine.record("AdMobOnAdFailedToShowFSContent", listener, requestId, adType); }
    @Implementation protected static void AdMobOnAdShowedFSContent(long listener, long requestId, int adType) { Engine.record("AdMobOnAdShowedFSContent", listener, requestId, adType); }
    @Implementation protected static void AdMobOnUserEarnedReward(long listener, long requestId, int adType) { Engine.record("AdMobOnUserEarnedReward", listener, requestId, adType); }
    @Implementation protected static void AdMobOnAdImpression(long listener, long requestId, int adType) { Engine.record("AdMobOnAdImpression", listener, requestId, adType); }
    @Implementation protected static void AdMobOnAdClicked(long listener, long requestId, int adType) { Engine.record("AdMobOnAdClicked", listener, requestId, adType); }

    @Implementation protected static void ReachabilityUpdateStatus(int status) { Engine.record("ReachabilityUpdateStatus", status); }

    @Implementation
    protected static synchronized void SharedStorageSetJSONObject(String key, String json) {
        Engine.record("SharedStorageSetJSONObject", key, json);
        storage.put(key, json);
    }

    @Implementation
    protected static synchronized String SharedStorageGetJSONObject(String key) {
        Engine.record("SharedStorageGetJSONObject", key);
        return storage.get(key);
    }

    @Implementation protected static void WebViewOnClosed(int result, int exitEvent, String exitEventUrl, String exitEventData, long functor, long id) { Engine.record("WebViewOnClosed", result, exitEvent, exitEventUrl, exitEventData, functor, id); }
    @Implementation protected static void JNIOnCompleted(long customData, long functor, int success, int errorCode, String errorDescription) { Engine.record("JNIOnCompleted", customData, functor, success, errorCode, errorDescription); }
    @Implementation protected static void UrlCacheManagerClear() { Engine.record("UrlCacheManagerClear"); }
}
