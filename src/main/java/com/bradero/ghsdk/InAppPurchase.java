/*
 * Connects native callers to the billing client through one shared instance backed by a
 * BillingHelper. Native code calls the static FromJNI entry points, which query products, launch
 * purchases and refresh inventory. initialize must run first: it creates the helper, routes every
 * purchase update into _handlePurchase, and on completion marks the instance ready and restores
 * inventory. Results reach native code through one-shot purchase listeners and through the current
 * event handler, which by default forwards to the registered native callback. A successful
 * purchase sets a changed flag that native code polls and clears, and it triggers another
 * inventory refresh.
 */
package com.bradero.ghsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.bradero.ghsdk.vending.BillingHelper;
import com.bradero.ghsdk.vending.ProductInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class Utility for inApp purchases handling
 */
class InAppPurchase {
    /**
     * Shared instance that every static JNI entry point uses; both the constructor and instance()
     * assign it, so the most recently constructed object wins.
     */
    protected static InAppPurchase _instance = null;
    private static final String _tag = "iap";
    /**
     * Becomes true only when the helper reports successful initialization; while it is false,
     * purchase launches and inventory refreshes refuse to proceed.
     */
    private boolean _ready = false;
    /**
     * Set by each successful purchase update and cleared only when native code calls
     * _resetPurchasesChangedFromJNI.
     */
    private boolean _purchasesChanged = false;
    /**
     * Guards _callback and the ready read; getMutex exposes it to the anonymous default handler.
     */
    private final Object _mutex = new Object();

    /**
     * Native callback pointer; zero means no native handler is registered, so the default handler
     * drops events.
     */
    protected long _callback = 0;
    protected long _callbackParam = 0;
    protected BillingHelper _billingHelper = null;

    /**
     * Default handler: each method copies _callback under the mutex and returns silently when it
     * is zero; otherwise it makes the native call after the lock is released, so native code never
     * runs while the mutex is held.
     */
    private final Types.InAppPurchaseEventCallback _eventHandlerDefault = new Types.InAppPurchaseEventCallback() {
        public void onPurchaseStarted(String sku, double price, String localizedPrice) {
            long callback;
            synchronized (getMutex(InAppPurchase.this)) {
                callback = _callback;

                if (callback == 0) {
                    return;
                }
            }
            BradeRoSdkLib.InAppPurchaseOnPurchaseStarted(callback, _callbackParam, sku, price, localizedPrice);
        }

        public void onPurchaseSucceeded(String sku, double price, String localizedPrice, String token) {
            long callback;
            synchronized (getMutex(InAppPurchase.this)) {
                callback = _callback;

                if (callback == 0) {
                    return;
                }
            }
            BradeRoSdkLib.InAppPurchaseOnPurchaseSucceeded(callback, _callbackParam, sku, price, localizedPrice, token);
        }

        public void onPurchaseFailed(String sku, double price, String localizedPrice, int errorCode) {
            long callback;
            synchronized (getMutex(InAppPurchase.this)) {
                callback = _callback;

                if (callback == 0) {
                    return;
                }
            }
            BradeRoSdkLib.InAppPurchaseOnPurchaseFailed(callback, _callbackParam, sku, price, localizedPrice, errorCode);
        }

        public void onPurchaseProductRestored(String sku, double price, String localizedPrice, String token) {
            long callback;
            synchronized (getMutex(InAppPurchase.this)) {
                callback = _callback;

                if (callback == 0) {
                    return;
                }
            }
            BradeRoSdkLib.InAppPurchaseOnProductRestored(callback, _callbackParam, sku, price, localizedPrice, token);
        }

        public void onPurchaseRestoreCompleted() {
            long callback;
            synchronized (getMutex(InAppPurchase.this)) {
                callback = _callback;
                if (callback == 0) {
                    return;
                }
            }
            BradeRoSdkLib.InAppPurchaseOnRestoreCompleted(callback, _callbackParam);
        }

        public void onPurchaseRestoreFailed(int errorCode) {
            long callback;
            synchronized (getMutex(InAppPurchase.this)) {
                callback = _callback;
                if (callback == 0) {
                    return;
                }
            }
            BradeRoSdkLib.InAppPurchaseOnRestoreFailed(callback, _callbackParam, errorCode);
        }
    };
    /**
     * Receives purchase and restore events; setInternalInAppPurchaseEventHandler replaces it and
     * restoreInternalInAppPurchaseEventHandler puts the default back. Every call site checks it
     * for null.
     */
    private Types.InAppPurchaseEventCallback _eventHandler = _eventHandlerDefault;
    /**
     * One-shot listener for purchases started from Java; _handlePurchase invokes it on the next
     * purchase update and then clears it.
     */
    private OnPurchaseFinishedListener _purchaseFinishedListener = null;
    /**
     * One-shot listener for purchases started from native code; it is installed only after the
     * billing flow launched with OK.
     */
    private OnPurchaseProductFromJNIFinishedListener _purchaseProductFromJniListener = null;

    /**
     * Result handed to Java purchase listeners; success is true exactly when errorCode is the OK
     * response code, and token is empty when the update carried no purchase.
     */
    public static class IapResult {
        public boolean success;
        public String token;
        public int errorCode;
        public String message;

        /**
         * Copies all four fields from other; a null argument leaves this object unchanged.
         */
        public void copy (IapResult other) {
            if (other != null) {
                token = other.token;
                success = other.success;
                errorCode = other.errorCode;
                message = other.message;
            }
        }
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IapResult result);
    }

    public interface OnPurchaseProductFromJNIFinishedListener {
        void onPurchaseFinished(BillingResult result);
    }

    public InAppPurchase() {
        _instance = this;
    }

    /**
     * Builds one JSON object per product the helper returns details for. Products whose
     * getProductInfo is null are skipped, a null details list gives an empty array, and JSON
     * exceptions propagate to the caller.
     */
    private JSONArray _getProductInformation(List<String> skus) throws Exception {
        Logger.info(_tag, "getting product info for: " + Arrays.toString(skus.toArray()));

        List<ProductDetails> proDetailsList = _billingHelper.getSkuDetailsSync(skus);

        JSONArray productInfo = new JSONArray();
        if (proDetailsList != null) {
            for (ProductDetails productDetail : proDetailsList) {
                ProductInfo productInfoBase = _billingHelper.getProductInfo(productDetail);
                if (productInfoBase == null) {
                    continue;
                }
                JSONObject obj = new JSONObject();
                obj.put("id", productDetail.getProductId());
                obj.put("title", productDetail.getTitle());
                obj.put("description", productDetail.getDescription());
                obj.put("localizedPrice", productInfoBase.getFormattedPrice());
                // Prices come in micros; for example, 1990000 / 1000000.0 gives 1.99.
                obj.put("price", productInfoBase.getPriceAmountMicros() / 1000000.0);
                obj.put("currencyCode", productInfoBase.getPriceCurrencyCode());
                productInfo.put(obj);
            }
        }

        Logger.info(_tag, "received product info: " + productInfo.toString());
        return productInfo;
    }

    // Called from JNI.
    private static String _getProductInformationFromJNI(String skusStr) {
        try {
            JSONObject response = new JSONObject();

            // Expects a JSON array string such as ["gold","gems"]; a malformed string throws and
            // ends in the error response below.
            JSONArray json = new JSONArray(skusStr);

            List<String> skuList = new ArrayList<String>();
            for (int i = 0; i < json.length(); i++) {
                String sku = json.getString(i);
                skuList.add(sku);
            }

            // A successful response looks like {"products":[...],"error":""}, where the empty
            // error field marks success.
            response.put("products", _instance._getProductInformation(skuList));
            response.put("error", "");

            return response.toString();
        } catch (Exception e) {
            Logger.error(_tag, e);
            // Any exception, including a failed parse or product lookup, yields this fixed error
            // object, which has no products key.
            return "{\"error\":\"IAP error\"}";
        }
    }

    // Called from JNI
    private static String _getStoreCurrencyFromJNI() {
        // With no instance this returns an empty string; with an instance, getStoreCurrency
        // dereferences the helper, so initialize must have run.
        if (_instance != null) {
            return _instance.getStoreCurrency();
        }

        return "";
    }

    // Called from JNI
    private static boolean _initializeFromJNI(String publicKey) {
        // Creates the instance if needed; initialize returns true even before the helper finishes
        // connecting.
        return InAppPurchase.instance().initialize(publicKey);
    }

    private boolean _isReady() {
        synchronized (_mutex) {
            return _ready;
        }
    }

    // Called from JNI
    private static boolean _isReadyFromJNI() {
        if (_instance != null) {
            return _instance._isReady();
        }
        return false;
    }

    /**
     * Returns a BillingResult instead of throwing for the two early failures, so both purchase
     * entry points can test getResponseCode the same way.
     */
    private BillingResult _launchBillingFlow(String productId) {
        Logger.info(_tag, "starting to purchase product: " + productId);

        if (!_isReady()) {
            Logger.info(_tag, "In App Billing not initialized");
            // When the instance is not ready, the result's code is not OK, so callers report
            // failure without any flow being launched.
            BillingResult result = BillingResult.newBuilder()
                    .setResponseCode(-1)
                    .setDebugMessage("In App Billing not initialized")
                    .build();
            return result;
        }

        ProductDetails productDetails = _billingHelper.getSkuDetailsSync(productId);
        ProductInfo productInfo = _billingHelper.getProductInfo(productDetails);
        if (productInfo == null) {
            Logger.info(_tag, "The product " + productId + " does not exist");
            BillingResult result = BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                    .setDebugMessage("The product does not exist")
                    .build();
            return result;
        }
        // onPurchaseStarted fires before the flow is launched, so it is sent even if the launch
        // later fails; its third argument is the currency code.
        if (_eventHandler != null) {
            _eventHandler.onPurchaseStarted(productId, productInfo.getPriceAmountMicros() / 1000000.0, productInfo.getPriceCurrencyCode());
        }
        AppsFlyer.trackInitiatedCheckout(productId, productInfo.getPriceAmountMicros() / 1000000.0, productInfo.getPriceCurrencyCode());

        Activity activity = Util.getMainActivity();

        // The helper's result only says whether the flow launched; the purchase outcome arrives
        // later through _handlePurchase.
        return _billingHelper.launchBillingFlow(activity, productDetails);
    }

    // Called from JNI
    private static boolean _purchaseProductFromJNI(final String sku, final long callback, final long callbackParam) {
        if (_instance == null)
            return false;

        try {
            // The flow is launched before the listener is installed, and a non-OK launch installs
            // none, so the native callback fires only for purchases that actually launched.
            BillingResult result = _instance._launchBillingFlow(sku);

            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return false;
            }

            // Replaces any earlier pending JNI listener; it passes the next update's success flag,
            // response code and debug message to the given native callback and parameter.
            _instance._purchaseProductFromJniListener = new OnPurchaseProductFromJNIFinishedListener() {
                @Override
                public void onPurchaseFinished(BillingResult result) {
                    BradeRoSdkLib.InAppPurchasePurchasedProductCallback(callback, callbackParam, result.getResponseCode() == BillingClient.BillingResponseCode.OK, result.getResponseCode(), result.getDebugMessage());
                }
            };
        } catch (Exception e) {
            Logger.error(_tag, e);
            return false;
        }
        return true;
    }

    // Called from JNI
    private static boolean _purchasesChangedFromJNI() {
        if (_instance != null) {
            // Polled by native code; the value stays true until _resetPurchasesChangedFromJNI
            // clears it.
            return _instance._purchasesChanged;
        }
        return false;
    }

    /**
     * When the instance is not ready, this reports a restore failure with a fixed error code and
     * stops; otherwise it asks the helper to refresh and reports from the helper's completion
     * callback.
     */
    private void _refreshInventory() {
        Logger.info(_tag, "start to refresh inventory");

        if (!_isReady()) {
            Logger.error(_tag, "inventory refresh aborted because IAP has not been initialized yet");
            if (_eventHandler != null) {
                _eventHandler.onPurchaseRestoreFailed(268435456);
            }
            return;
        }
        _billingHelper.refreshInventory(new BillingHelper.RefreshInventoryResponseListener() {
            @Override
            public void onRefreshCompleted() {
                // Each SKU of each owned purchase is reported as restored, so a purchase with two
                // SKUs yields two events sharing one token; onPurchaseRestoreCompleted follows
                // once after the loops, even when there are no purchases.
                List<Purchase> purchases = _billingHelper.getInventory().getAllPurchases();

                for (Purchase purchase : purchases) {
                    for (String sku : purchase.getSkus()) {
                        ProductDetails productDetails = _billingHelper.getSkuDetailsSync(sku);
                        ProductInfo productInfo = _billingHelper.getProductInfo(productDetails);
                        // Products without details are reported with price 0 and an empty currency
                        // code.
                        double price = (productInfo != null) ? productInfo.getPriceAmountMicros() / 1000000.0 : 0;
                        String localizedPrice = (productInfo != null) ? productInfo.getPriceCurrencyCode() : "";

                        // The handler is fetched through the accessor on each use, so a handler
                        // swapped in before the callback runs receives the events.
                        if (getEventHandler(InAppPurchase.this) != null) {
                            getEventHandler(InAppPurchase.this).onPurchaseProductRestored(sku, price, localizedPrice, purchase.getPurchaseToken());
                        }

                        Logger.debug(_tag, "refreshing inventory: [" + sku + ", " + price + ", " + localizedPrice + "]");
                    }
                }

                Logger.info(_tag, "refresh inventory finished correctly");
                if (getEventHandler(InAppPurchase.this) != null) {
                    getEventHandler(InAppPurchase.this).onPurchaseRestoreCompleted();
                }
            }
        });
    }

    // Called from JNI
    private static int _refreshInventoryFromJNI() {
        // Both checks return NotInitialized; a helper that exists but is not ready passes here and
        // fails later inside _refreshInventory.
        if (_instance == null)
            return Types.ResultCode.NotInitialized.toInt();

        if (_instance._billingHelper == null)
            return Types.ResultCode.NotInitialized.toInt();

        // The refresh is posted to the main looper, so Success only means it was queued; the
        // outcome arrives through the restore events.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                _instance._refreshInventory();
            }
        });
        return Types.ResultCode.Success.toInt();
    }

    // Called from JNI
    private static void _resetPurchasesChangedFromJNI() {
        if (_instance != null) {
            _instance._purchasesChanged = false;
        }
    }

    // Called from JNI
    private static int _resetPurchasesFromJNI() {
        if (_instance == null)
            return Types.ResultCode.NotInitialized.toInt();

        _instance.resetPurchases();
        return Types.ResultCode.Success.toInt();
    }

    // Called from JNI
    private static void _setInAppPurchaseEventHandlerFromJNI(long callback, long callbackParam) {
        if (_instance != null) {
            InAppPurchase inst = _instance;
            // Callback and parameter are written under the same mutex that the default handler
            // locks when it reads _callback.
            synchronized (inst._mutex) {
                _instance._callback = callback;
                _instance._callbackParam = callbackParam;
            }
            // When billing is already ready, a refresh is queued so the newly registered native
            // handler receives the current purchases; before that point, the refresh started by
            // initialize covers this.
            if (inst._isReady()) {
                _refreshInventoryFromJNI();
            }
        }
    }

    /**
     * Creates the shared instance lazily; the constructor also assigns _instance.
     */
    public static InAppPurchase instance() {
        InAppPurchase inst = _instance;
        if (inst == null) {
            inst = new InAppPurchase();
            _instance = inst;
        }
        return inst;
    }

    // region accessors

    public static Object getMutex (InAppPurchase iap) {
        return iap._mutex;
    }

    public static void setReady(InAppPurchase iap, boolean ready) {
        iap._ready = ready;
    }

    public static void refreshInventoryFor(InAppPurchase iap) {
        iap._refreshInventory();
    }

    /**
     * Returns whatever handler is installed, which is null after
     * setInternalInAppPurchaseEventHandler(null).
     */
    public static Types.InAppPurchaseEventCallback getEventHandler(InAppPurchase iap) {
        return iap._eventHandler;
    }

    // endregion

    public BillingHelper _createBillingHelper(String publicKey) {
        // Public and non-final, so a subclass can supply a different helper; initialize calls it
        // only when no helper exists yet.
        return new BillingHelper(publicKey);
    }

    /**
     * Handles every purchase update from the helper. The one-shot listeners are notified and
     * cleared first; then the event handler gets per-SKU failure or success events, and success
     * also sets _purchasesChanged and refreshes inventory.
     */
    public void _handlePurchase(BillingResult result, Purchase purchase) {
        Logger.info(_tag, "purchase updated (" + result.getDebugMessage() + "): " + ((purchase != null) ? purchase.toString() : ""));
        // The listener is cleared after one call, so a later update without a new purchaseProduct
        // call does not reach it.
        if (_purchaseFinishedListener != null) {
            IapResult iapResult = new IapResult();
            iapResult.success = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
            iapResult.token = (purchase != null) ? purchase.getPurchaseToken() : "";
            iapResult.errorCode = result.getResponseCode();
            iapResult.message = result.getDebugMessage();
            _purchaseFinishedListener.onPurchaseFinished(iapResult);
            _purchaseFinishedListener = null;
        }

        if (_purchaseProductFromJniListener != null) {
            _purchaseProductFromJniListener.onPurchaseFinished(result);
            _purchaseProductFromJniListener = null;
        }

        int responseCode = result.getResponseCode();

        // Zero is the OK response code; anything else, including a user cancellation, is reported
        // as a failure.
        if (responseCode != 0) {
            Logger.error(_tag, "Purchase update error " + responseCode + ": " + result.getDebugMessage());
            Logger.info(_tag, "purchase status: failed (code=" + responseCode + ", description=" + result.getDebugMessage() + ((purchase == null) ? ", purchase=null" : "") + ")");
            if (_eventHandler != null) {
                if (purchase != null) {
                    for (String sku : purchase.getSkus()) {
                        ProductDetails productDetails = _billingHelper.getSkuDetailsSync(sku);
                        ProductInfo productInfo = _billingHelper.getProductInfo(productDetails);
                        _eventHandler.onPurchaseFailed(sku,
                                (productInfo != null) ? productInfo.getPriceAmountMicros() / 1000000.0 : 0,
                                (productInfo != null) ? productInfo.getPriceCurrencyCode() : "",
                                responseCode);
                    }
                }
                else {
                    // Without a purchase object, one failure event with an empty SKU and zero
                    // price carries only the response code.
                    _eventHandler.onPurchaseFailed("", 0, "", responseCode);
                }
            }
        }
        else {
            Logger.info(_tag, "purchase status: succeeded");
            _purchasesChanged = true;
            // A success update without a purchase sends no success event, but it still sets the
            // flag and refreshes inventory.
            if (_eventHandler != null && purchase != null) {
                for (String sku : purchase.getSkus()) {
                    ProductDetails productDetails = _billingHelper.getSkuDetailsSync(sku);
                    ProductInfo productInfo = _billingHelper.getProductInfo(productDetails);
                    _eventHandler.onPurchaseSucceeded(sku,
                            (productInfo != null) ? productInfo.getPriceAmountMicros() / 1000000.0 : 0,
                            (productInfo != null) ? productInfo.getPriceCurrencyCode() : "",
                            purchase.getPurchaseToken());
                }
            }
            // The refresh makes the handler also receive restore events for every owned purchase,
            // including the one just bought.
            _refreshInventory();
        }
    }

    /**
     * Same as the private builder, but it returns null on any exception instead of throwing.
     */
    public JSONArray getProductInformation(List<String> skus) {
        try {
            return _getProductInformation(skus);
        } catch (Exception e) {
            Logger.error(_tag, e);
            return null;
        }
    }

    public String getStoreCurrency () { return _billingHelper.getStoreCurrencyCode(); }

    /**
     * Creates the helper only on the first call; later calls do nothing. Every call returns true,
     * so true does not mean billing is ready, since readiness arrives later through the listener.
     */
    public boolean initialize(String publicKey) {

        if (_billingHelper == null) {
            _billingHelper = _createBillingHelper(publicKey);
            _billingHelper.setPurchaseUpdateListener(new BillingHelper.PurchaseUpdatedListener() {
                @Override
                public void onPurchaseUpdatedListener(BillingResult result, Purchase purchase) {
                    _handlePurchase(result, purchase);
                }
            });
            Activity activity = Util.getMainActivity();
            _billingHelper.initialize(activity, new BillingHelper.InitializeResponseListener() {
                @Override
                public void onInitializeCompleted(boolean initializationState) {
                    // Readiness follows the reported state, and a refresh runs either way; if the
                    // state is false, that refresh reports a restore failure.
                    setReady(InAppPurchase.this, initializationState);
                    refreshInventoryFor(InAppPurchase.this);
                }
            });
        }

        return true;
    }

    /**
     * The listener is installed before the launch and is not removed when the launch fails, so the
     * next purchase update still reaches it.
     */
    public boolean purchaseProduct(String productId, OnPurchaseFinishedListener listener) {
        try {
            setPurchaseFinishedListener(listener);
            BillingResult result = _launchBillingFlow(productId);

            return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
        } catch (Exception e) {
            Logger.error(_tag, e);
            return false;
        }
    }

    public void resetPurchases() {
        // Delegates to the helper, so initialize must have created it.
        _billingHelper.resetPurchases();
    }

    public void restoreInternalInAppPurchaseEventHandler()
    {
        // Puts back the handler that forwards events to the registered native callback.
        _eventHandler = _eventHandlerDefault;
    }

    public void setInternalInAppPurchaseEventHandler(Types.InAppPurchaseEventCallback eventCallback)
    {
        _eventHandler = eventCallback;
    }

    public void setPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        _purchaseFinishedListener = listener;
    }
}
