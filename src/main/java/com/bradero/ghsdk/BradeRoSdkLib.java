/*
 * Loads the native library and declares the JNI entry points that Java code uses to pass
 * lifecycle, logging, dev mode, account, purchase, ad, reachability, shared storage, web view and
 * completion events to it. initialize() must succeed before any native method is called, because
 * calling a native method whose library is not loaded throws UnsatisfiedLinkError.
 * isNativeLibLoaded() exposes the outcome so callers such as the content provider can refuse work
 * instead of failing.
 */
package com.bradero.ghsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.Map;

public class BradeRoSdkLib {

    private static final String _tag = "bradero-sdk-lib";
    /**
     * Static and set only after a successful load; nothing here ever resets it to false.
     */
    private static boolean _nativeLibLoaded = false;

    /**
     * Tries two ways and stops at the first success. Throwable is caught because load failures
     * arrive as UnsatisfiedLinkError, an Error and not an Exception, so this method never throws
     * and failure only leaves the flag false.
     */
    public static void initialize(Context context) {
        EarlyLogger.debug(_tag, "initialize: called");

        try {
            String libName = "gamehousesdk";

            // Try to load the native library with its name.
            String msg = "initialize: calling System.loadLibrary() with libName = " + libName;
            EarlyLogger.debug(_tag, msg);
            // On Android, loadLibrary maps "gamehousesdk" to "libgamehousesdk.so" and searches the
            // app's native library path.
            System.loadLibrary(libName);
            _nativeLibLoaded = true;

            // Returning here skips the full-path fallback once the first load has worked.
            return;
        } catch (Throwable t) {
            // Couldn't load the native library with its name, try to load it with its full path.
            String msg = "initialize: throwable caught after calling System.loadLibrary(): " + t;
            EarlyLogger.debug(_tag, msg);
        }

        try {
            String libName = "libgamehousesdk.so";

            // Try to load the native library with its full path.
            ApplicationInfo appInfo = context.getApplicationInfo();
            // The file name is joined to the app's native library directory, giving
            // "<nativeLibraryDir>/libgamehousesdk.so"; System.load needs an absolute path.
            String libPath = appInfo.nativeLibraryDir + "/" + libName;
            String msg = "initialize: calling System.load() with libPath = " + libPath;
            EarlyLogger.debug(_tag, msg);
            System.load(libPath);
            _nativeLibLoaded = true;
        } catch (Throwable t) {
            // Couldn't load the native library with its full path, give up.
            String msg = "initialize: throwable caught after calling System.load(): " + t;
            EarlyLogger.debug(_tag, msg);
        }
    }

    public static boolean isNativeLibLoaded() {
        return _nativeLibLoaded;
    }

    /* Platform.APPLICATION LIFECYCLE */

    public static native void AppLifecyclePause();

    /**
     * Each native method links by JNI name to a symbol like
     * Java_com_bradero_ghsdk_BradeRoSdkLib_<name> unless the library registers it itself, so
     * renaming or moving one breaks the link at its first call.
     */
    public static native void AppLifecycleResume();

    public static native void AppLifecycleStop();

    /* Platform.LOGGER */

    public static native int LoggerGetLogLevel();

    /**
     * The String result comes from native code; the Java side adds no check on it.
     */
    public static native String LoggerGetLogs(String tag);

    public static native void LoggerLog(int level, String tag, String message);

    /* Platform.DEV MODE */

    public static native void DevModeEnable();

    public static native void DevModeOnGestureRecognized(long nativePtr);

    /* Platform.ACCOUNT */

    public static native Map<String, Object> AccountGet();

    /**
     * The boolean result is whatever the native side returns.
     */
    public static native boolean AccountSet(String id, String type, String name);

    public static native boolean AccountClear();

    /* Platform.APP PURCHASE */

    public static native void InAppPurchasePurchasedProductCallback(long nativePtr, long productInfoCallbackId, boolean success, int code, String message);

    public static native void InAppPurchaseOnPurchaseStarted(long listenerPtr, long requestId, String orderId, double amountMicros, String currencyCode);

    public static native void InAppPurchaseOnPurchaseSucceeded(long listenerPtr, long requestId, String orderId, double amountMicros, String currencyCode, String json);

    public static native void InAppPurchaseOnPurchaseFailed(long listenerPtr, long requestId, String orderId, double amountMicros, String currencyCode, int reasonCode);

    public static native void InAppPurchaseOnRestoreCompleted(long listenerPtr, long requestId);

    public static native void InAppPurchaseOnRestoreFailed(long listenerPtr, long requestId, int reasonCode);

    public static native void InAppPurchaseOnProductRestored(long listenerPtr, long requestId, String orderId, double amountMicros, String currencyCode, String json);

    /* Platform.ADM(OB) */

    public static native void AdMobOnInitialized(long listenerPtr, long requestId, String status);

    public static native void AdMobOnAdFailedToLoad(long listenerPtr, long requestId, int adType, int errorCode, String errorMessage);

    public static native void AdMobOnAdLoaded(long listenerPtr, long requestId, int adType);

    public static native void AdMobOnAdDismissedFSContent(long listenerPtr, long requestId, int adType);

    public static native void AdMobOnAdFailedToShowFSContent(long listenerPtr, long requestId, int adType);

    public static native void AdMobOnAdShowedFSContent(long listenerPtr, long requestId, int adType);

    public static native void AdMobOnUserEarnedReward(long listenerPtr, long requestId, int adType);

    public static native void AdMobOnAdImpression(long listenerPtr, long requestId, int adType);

    public static native void AdMobOnAdClicked(long listenerPtr, long requestId, int adType);

    /* Platform.REACHABILITY */

    public static native void ReachabilityUpdateStatus(int status);

    /* Other */

    public static native void SharedStorageSetJSONObject(String key, String jsonStr);

    /**
     * SharedStorage reads go straight to native code, so the content provider's query path works
     * only after the library has loaded.
     */
    public static native String SharedStorageGetJSONObject(String key);

    public static native void WebViewOnClosed(int result, int exitEvent, String exitEventUrl, String exitEventData, long functor, long id);

    /**
     * Uses int success rather than boolean, so the native side gets a number and not a jboolean.
     */
    public static native void JNIOnCompleted(long customData, long functor, int success, int errorCode, String errorDescription);

    /**
     * Like every method here, this fails with UnsatisfiedLinkError if initialize() did not load
     * the library.
     */
    public static native void UrlCacheManagerClear();

}
