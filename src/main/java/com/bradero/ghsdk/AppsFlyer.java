/*
 * Sends analytics events and in-app purchase validation to the AppsFlyer SDK purely through
 * reflection, so its classes are only looked up by name at run time. Each public method fetches
 * the SDK singleton with getInstance, looks up the needed method (and, for checkout and purchase,
 * the SDK's event and parameter name constants), builds a parameter map and invokes it with the
 * main activity as the Context. Purchase validation first registers a proxy listener once, guarded
 * by a static flag. Any reflective failure, including the SDK classes being absent, is caught and
 * written with Logger.error, so no method here throws to its caller.
 */
package com.bradero.ghsdk;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

class AppsFlyer {
    private static final String _tag = "appsflyer";
    private static final String _className = "com.appsflyer.AppsFlyerLib";
    /**
     * Set only after registration succeeds, so a failed registration is tried again on the next
     * validation call.
     */
    private static boolean _listenerRegistered = false;

    /**
     * Tracks a backend error event.
     * @param module GH Backend module name
     * @param url  last URL from backend client in GH Backend module
     * @param lastError last error details
     * @param lastHttpCode last http code from backend
     * @param nextRetryNumber next retry number from backend client
     * @param nextRetryWaitMs time to wait before next retry in milliseconds
     */
    public static void trackBackendError(String module, String url, String lastError, int lastHttpCode, int nextRetryNumber, long nextRetryWaitMs) {
        try {
            Method getInstance = Class.forName(_className).getMethod("getInstance");
            Object appsFlyer = getInstance.invoke(null);
            // A null singleton ends the call silently, with nothing logged.
            if(appsFlyer == null) {
                return;
            }

            Method logEvent = Class.forName(_className).getMethod("logEvent",
                    Context.class, String.class, Map.class);

            // The keys are fixed snake_case names; the int and long arguments are autoboxed into
            // the map.
            Map<String, Object> values = new HashMap<>();
            values.put("module", module);
            values.put("url",url);
            values.put("last_error", lastError);
            values.put("last_http_code", lastHttpCode);
            values.put("next_retry_number", nextRetryNumber);
            values.put("next_retry_wait_ms", nextRetryWaitMs);

            logEvent.invoke(appsFlyer,  Util.getMainActivity(), "ghsdk_backend_error", values);
            Logger.info(_tag, "trackBackendError method invoked: module=" + module + ", url=" + url +
                    ", last_error=" + lastError + ", last_http_code=" + Integer.toString(lastHttpCode) +
                    ", next_retry_number=" + Integer.toString(nextRetryNumber) + ", next_retry_wait_ms=" +
                    Long.toString(nextRetryWaitMs));
        } catch (Exception e) {
            Logger.error(_tag, e);
        }
    }

    /**
     * The caller's map is passed to the SDK unchanged, and unlike trackBackendError the singleton
     * is not checked for null before use.
     */
    public static void trackEvent(String eventName, Map<String, Object> data){
        try {
            Method getInstance = Class.forName(_className).getMethod("getInstance");
            Object appsFlyer = getInstance.invoke(null);

            Method logEvent = Class.forName(_className).getMethod("logEvent",
                    Context.class, String.class, Map.class);

            if(logEvent != null) {
                logEvent.invoke(appsFlyer, Util.getMainActivity(), eventName, data);
                Logger.info(_tag, "trackEvent: " + eventName + " - data: " + data);
            }
        } catch (Exception e) {
            Logger.error(_tag, e);
        }
    }

    public static void trackInitiatedCheckout(final String product, double price, String currency) {
        try {
            Method getInstance = Class.forName(_className).getMethod("getInstance");
            Object appsFlyer = getInstance.invoke(null);

            // Event and parameter names are read from the SDK's own public static constant fields
            // at run time instead of being written as literal strings.
            Field eventType = Class.forName("com.appsflyer.AFInAppEventType").getField("INITIATED_CHECKOUT");
            Field contentId = Class.forName("com.appsflyer.AFInAppEventParameterName").getField("CONTENT_ID");
            Field priceParam = Class.forName("com.appsflyer.AFInAppEventParameterName").getField("PRICE");
            Field currencyParam = Class.forName("com.appsflyer.AFInAppEventParameterName").getField("CURRENCY");

            Method logEvent = Class.forName(_className).getMethod("logEvent",
                                                    Context.class, String.class, Map.class);

            if(logEvent != null && eventType != null && contentId != null) {
                Map<String, Object> values = new HashMap<>();
                values.put((String)contentId.get(null), product);
                // The price goes into the map as a boxed Double, while the log line below prints
                // it narrowed to float.
                values.put((String)priceParam.get(null), price);
                values.put((String)currencyParam.get(null), currency);

                logEvent.invoke(appsFlyer, Util.getMainActivity(), (String) eventType.get(null), values);
                Logger.info(_tag, "trackInitiatedCheckout method invoked: product=" + product +
                        ", price=" + Float.toString((float) price) + ", currency=" + currency);
            }
        } catch (Exception e) {
            Logger.error(_tag, e);
        }
    }

    /**
     * Same shape as trackInitiatedCheckout but with the PURCHASE event and four parameters; unlike
     * the other tracking methods it writes no info log after the event is sent.
     */
    public static void trackPurchase(String contentId, double revenue, String currency, String contentType) {
        try {
            Method getInstance = Class.forName(_className).getMethod("getInstance");
            Object appsFlyer = getInstance.invoke(null);

            Field eventType = Class.forName("com.appsflyer.AFInAppEventType").getField("PURCHASE");
            Field contentIdParam = Class.forName("com.appsflyer.AFInAppEventParameterName").getField("CONTENT_ID");
            Field revenueParam = Class.forName("com.appsflyer.AFInAppEventParameterName").getField("REVENUE");
            Field contentTypeParam = Class.forName("com.appsflyer.AFInAppEventParameterName").getField("CONTENT_TYPE");
            Field currencyParam = Class.forName("com.appsflyer.AFInAppEventParameterName").getField("CURRENCY");

            Method logEvent = Class.forName(_className).getMethod("logEvent",
                    Context.class, String.class, Map.class);

            if(logEvent != null && eventType != null && contentIdParam != null && revenueParam != null && contentTypeParam != null && currencyParam != null){
                Map<String, Object> values = new HashMap<>();
                values.put((String)contentIdParam.get(null), contentId);
                values.put((String)revenueParam.get(null), revenue);
                values.put((String)currencyParam.get(null), currency);
                values.put((String)contentTypeParam.get(null), contentType);

                logEvent.invoke(appsFlyer, Util.getMainActivity(), (String)eventType.get(null), values);
            }
        } catch (Exception e) {
            Logger.error(_tag, e);
        }
    }

    /**
     * The listener is registered before validation is requested, so the result of this request can
     * reach the wrapper's log lines.
     */
    public static void validateAndTrackInAppPurchase(Context context, String publicKey, String signature, String purchaseData, String price, String currency) {
        _registerValidationListener();

        try {
            Method getInstance = Class.forName(_className).getMethod("getInstance");
            Object appsFlyer = getInstance.invoke(null);

            Method validateAndTrackInAppPurchase = Class.forName(_className).getMethod("validateAndLogInAppPurchase",
                    Context.class, String.class, String.class,
                    String.class, String.class, String.class, Map.class);

            // The trailing null fills the Map parameter, so no extra parameters are sent with the
            // validation.
            validateAndTrackInAppPurchase.invoke(appsFlyer, context, publicKey, signature, purchaseData, price, currency, null);
            Logger.info(_tag, "validateAndTrackInAppPurchase method invoked: purchaseData=" + purchaseData + ", signature=" + signature +
                    ", price=" + price + ", currency=" + currency);
        } catch (Exception e) {
            Logger.error(_tag, e);
        }
    }

    /**
     * Registers the result listener at most once per process; later calls return at once after a
     * success.
     */
    private static void _registerValidationListener() {
        if(_listenerRegistered) return;

        try {
            Method getInstance = Class.forName(_className).getMethod("getInstance");
            Object appsFlyer = getInstance.invoke(null);

            // The listener interface is loaded by name because the SDK is not referenced at
            // compile time.
            Class inAppPurchaseValidatorListener = Class.forName("com.appsflyer.AppsFlyerInAppPurchaseValidatorListener");
            Method registerValidationListener = Class.forName(_className).getMethod("registerValidatorListener",
                    Context.class, inAppPurchaseValidatorListener);

            // The dynamic proxy implements the SDK listener interface and sends every call on it
            // to the wrapper's invoke method.
            Object listener = Proxy.newProxyInstance(
                    inAppPurchaseValidatorListener.getClassLoader(),
                    new Class[]{inAppPurchaseValidatorListener},
                    new AppsFlyerInAppPurchaseValidatorListenerWrapper());
            registerValidationListener.invoke(appsFlyer, Util.getMainActivity(), listener);
            _listenerRegistered = true;
        } catch (Exception e) {
            Logger.error(_tag, e);
        }
    }

    /**
     * Reacts to listener callbacks by method name only: a success callback logs at info, a failure
     * callback logs its message at warn, and every call returns null.
     */
    public static class AppsFlyerInAppPurchaseValidatorListenerWrapper implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getName().equals("onValidateInApp")) {
                Logger.info(_tag, "validateAndTrackInAppPurchase succeeded");
            } else if(method.getName().equals("onValidateInAppFailure")) {
                // The error text is taken only when the first argument is a String; a null args
                // array or any other type yields an empty string.
                String error = (args != null && args[0] != null && args[0] instanceof String)? (String)args[0]: "";
                Logger.warn(_tag, "validateAndTrackInAppPurchase error: " + error);
            }

            return null;
        }

        /**
         * Private, so only the enclosing class can create the handler.
         */
        private AppsFlyerInAppPurchaseValidatorListenerWrapper() { }
    }
}
