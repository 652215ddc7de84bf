/*
 * Wraps a Play Billing client. It connects, loads product details and owned purchases into an
 * Inventory, checks purchase signatures against an RSA public key, acknowledges completed
 * purchases and passes purchase updates to one registered listener. initialize must run first,
 * because it creates the client that every query, acknowledgement and purchase flow uses. Queries
 * are asynchronous and fan out by product type and by product ID. CallbackResponseMultiListener
 * counts the outstanding callbacks and calls the caller's listener when the count reaches zero.
 * The shared _inventory caches details and purchases, and refreshInventory fills a fresh Inventory
 * before merging it in.
 */
package com.bradero.ghsdk.vending;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import unnamed.ErrorReporter;
import unnamed.StateGuard;

/**
 * The class is registered as the client's purchases listener in _createBillingClient, so results
 * of launchBillingFlow arrive in onPurchasesUpdated.
 */
public class BillingHelper implements PurchasesUpdatedListener {

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    /**
     * Used in _verifyPurchase to check the purchase's original JSON, with the RSA key rebuilt from
     * X.509-encoded bytes.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    private static final String _tag = "billing";

    /**
     * Stays null until initialize creates it, so every query, acknowledge, consume or flow call
     * needs initialize first.
     */
    protected BillingClient _billingClient;

    /**
     * An empty key makes _verifyPurchase skip the check and return true.
     */
    private final String _publicKeyBase64;
    /**
     * This cache is read by getSkuDetails, getStoreCurrencyCode and resetPurchases, and
     * refreshInventory merges new results into it.
     */
    private final Inventory _inventory = new Inventory();
    /**
     * Set in the setup callback and cleared on disconnect, so connect can skip a second
     * startConnection while a connection is live.
     */
    private boolean _connected = false;

    /**
     * Single observer for purchase-flow results; when it is null, verified purchases are still
     * acknowledged and only logged.
     */
    PurchaseUpdatedListener _purchaseUpdateListener = null;

    public interface PurchaseUpdatedListener {
        void onPurchaseUpdatedListener(BillingResult result, Purchase purchase);
    }

    /**
     * publicKey must be non-null, because isEmpty is called on it.
     */
    public BillingHelper(String publicKey) {
        _publicKeyBase64 = publicKey;
        if (publicKey.isEmpty())
            Log.w(_tag,"base64-encoded public key has not been specified when initializing GHSDK, so purchase signatures will not be verified");
    }

    /**
     * Decodes the Base64 text, which is the argument itself and not bytes that are already
     * decoded, then builds an RSA key from the X.509 bytes. After the handler call for either
     * caught exception, it returns null.
     */
    public static PublicKey _generatePublicKey(String decodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(decodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            ErrorReporter.report(e);
        } catch (InvalidKeySpecException e) {
            Log.e(_tag,"Invalid key specification.");
            StateGuard.guard(e);
        }
        return null;
    }

    /**
     * Acknowledges only PURCHASED purchases. Other states get an ERROR result, and purchases
     * already acknowledged get OK at once, so neither case contacts the client. The listener may
     * be null.
     */
    public void _acknowledgePurchase(Purchase purchase, final CallbackResponseListener listener) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            if (listener != null)
                listener.onCallbackCompleted(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("Purchase is not completed").build());
            return;
        }

        if (purchase.isAcknowledged()) {
            if (listener != null)
                listener.onCallbackCompleted(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build());
            return;
        }

        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        _billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d(_tag, "Acknowledge purchase result: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());

                if (listener != null)
                    listener.onCallbackCompleted(billingResult);
            }
        });
    }

    /**
     * Pending purchases are enabled for one-time products, so PENDING states can reach
     * onPurchasesUpdated and _handlePurchase.
     */
    public BillingClient _createBillingClient(Context context) {
        return BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    /**
     * Only PURCHASED purchases are acknowledged and reported. Pending and unknown states are
     * logged and the listener is not called, so the caller hears nothing until a later update.
     */
    public void _handlePurchase(BillingResult result, Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            _acknowledgePurchase(purchase, null);

            // notify of the full purchase
            if (_purchaseUpdateListener != null) {
                _purchaseUpdateListener.onPurchaseUpdatedListener(result, purchase);
            }
        }

        else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.d(_tag, "Purchase pending");
        }

        else {
            Log.d(_tag, "Purchase unspecified state");
        }
    }

    /**
     * Starts one details query per SKU, all sharing a counter sized to the list, so listener runs
     * once after the last reply and gets that reply's result. An empty list completes at once with
     * OK, and here listener must be non-null. Example: three SKUs give a counter of 3, and the
     * third reply brings it to 0.
     */
    public void _queryDetails(final Inventory inventory, List<String> skuList, final String type, final CallbackResponseListener listener) {
        if (skuList.size() == 0) {
            listener.onCallbackCompleted(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build());
            return;
        }

        final CallbackResponseMultiListener multiListener = new CallbackResponseMultiListener(skuList.size(), listener);
        for (String sku : skuList) {
            _queryDetails(inventory, sku, type, multiListener);
        }
    }

    /**
     * Queries one product of one type and adds any returned details to inventory. A non-OK code is
     * passed on and nothing is stored. Products the store could not fetch are logged and skipped,
     * and the reply still counts as OK.
     */
    public void _queryDetails(final Inventory inventory, final String sku, final String type, final CallbackResponseListener listener) {
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku)
                .setProductType(type)
                .build());

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        _billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result) {

                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    if (listener != null)
                        listener.onCallbackCompleted(billingResult);
                    return;
                }

                for (UnfetchedProduct product : result.getUnfetchedProductList()) {
                    Log.w(_tag, "product details could not be fetched: product=" + product.getProductId() + " status=" + product.getStatusCode());
                }

                for (ProductDetails details : result.getProductDetailsList()) {
                    inventory.addSkuDetails(details);
                }

                if (listener != null)
                    listener.onCallbackCompleted(billingResult);
            }
        });
    }

    /**
     * Each SKU is queried as both INAPP and SUBS, because callers pass IDs without a type.
     * Example: 2 SKUs make 4 requests. Each typed counter reaches 0 after its 2 replies, and this
     * counter of 2 reaches 0 after both typed counters have.
     */
    public void _queryDetails(Inventory inventory, List<String> skuList, final CallbackResponseListener listener) {
        CallbackResponseMultiListener multiListener = new CallbackResponseMultiListener(2, listener);

        // query sku details for in-app products
        _queryDetails(inventory, skuList, BillingClient.ProductType.INAPP, multiListener);

        // query sku details for subscriptions
        _queryDetails(inventory, skuList, BillingClient.ProductType.SUBS, multiListener);
    }

    /**
     * Loads owned purchases of one type. For each purchase it verifies it, stores it, acknowledges
     * it and loads details for its SKUs, and it calls listener only after the work for every
     * purchase has finished. The counter starts at 0 because the purchase count is unknown until
     * the reply arrives.
     */
    public void _queryPurchases(final Inventory inventory, String type, final CallbackResponseListener listener) {
        final CallbackResponseMultiListener multiListener = new CallbackResponseMultiListener(0, listener);

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(type).build();
        _billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                Log.d(_tag, "onQueryPurchasesResponse: code=" + billingResult.getResponseCode() + " message=" + billingResult.getDebugMessage() + " purchases=" + (purchases == null ? "null" : purchases.size()));
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    if (listener != null)
                        listener.onCallbackCompleted(billingResult);
                    return;
                }

                // With no purchases, the call finishes here, because nothing would ever count the
                // multi-listener down.
                if (purchases == null || purchases.size() == 0) {
                    if (listener != null)
                        listener.onCallbackCompleted(billingResult);
                    return;
                }

                // This must come before the loop: each purchase then takes the count one step from
                // N toward 0.
                multiListener.setPending(purchases.size());
                for (Purchase purchase : purchases) {
                    Log.d(_tag, "onQueryPurchasesResponse: purchase=" + purchase.toString());
                    // A purchase that fails verification still counts as finished, but it is not
                    // stored, acknowledged or queried.
                    if (!_verifyPurchase(purchase)) {
                        multiListener.onCallbackCompleted(billingResult);
                        continue;
                    }

                    inventory.addPurchase(purchase);

                    // The acknowledgement runs without waiting, and its result plays no part in
                    // the counters.
                    _acknowledgePurchase(purchase, null);

                    if (purchase.getSkus().size() > 0) {
                        // query details
                        CallbackResponseMultiListener detailsListener = new CallbackResponseMultiListener(purchase.getSkus().size(), multiListener);
                        for (String sku : purchase.getSkus()) {
                            _queryDetails(inventory, sku, type, detailsListener);
                        }
                    }
                    else
                        multiListener.onCallbackCompleted(billingResult);
                }
            }
        });
    }

    /**
     * Checks the RSA signature of the purchase's original JSON against the configured key. It
     * returns false for a signature that is not valid Base64, for a failed check and for any
     * caught crypto exception.
     */
    public boolean _verifyPurchase(Purchase purchase) {

        if (_publicKeyBase64.isEmpty()) {
            // signature details were not specified when we initialized
            // the library, so we can't verify the purchase
            Log.w(_tag,"base64-encoded public key was not specified when initializing GHSDK, so this purchase signature cannot be verified");
            return true;
        }

        String signedData = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        PublicKey publicKey = _generatePublicKey(_publicKeyBase64);

        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.e(_tag, "Base64 decoding failed.");
            return false;
        }

        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                Log.e(_tag, "Signature verification failed.");
                return false;
            }

            Log.d(_tag, "Purchase signature verified");
            return true;

        }
        catch (NoSuchAlgorithmException e) {
            Log.e(_tag, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e(_tag, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(_tag, "Signature exception.");
        }

        return false;
    }

    /**
     * Starts a connection unless one is already live. The listener must be non-null, and it is
     * called synchronously with true when already connected.
     */
    public void connect(final InitializeResponseListener listener) {

        if (_connected) {
            listener.onInitializeCompleted(true);
            return;
        }

        _billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(_tag, "connected: " + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    listener.onInitializeCompleted(false);
                    return;
                }

                _connected = true;
                listener.onInitializeCompleted(true);
            }

            // The listener is not told about disconnects; only the flag changes.
            @Override
            public void onBillingServiceDisconnected() {
                // the next call to connect() starts a new connection
                _connected = false;
            }
        });
    }

    /**
     * Receives the results of launchBillingFlow. A non-OK code, such as a user cancel, goes to the
     * listener with a null purchase. For OK, each purchase is verified, and only verified ones are
     * passed to _handlePurchase.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(_tag, "onPurchaseUpdated: code=" + billingResult.getResponseCode() + " message=" + billingResult.getDebugMessage() + " purchases=" + (purchases == null ? "null" : purchases.size()));
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            if (_purchaseUpdateListener != null) {
                Log.d(_tag, "Before _purchaseUpdateListener.onPurchaseUpdatedListener " + _purchaseUpdateListener);
                _purchaseUpdateListener.onPurchaseUpdatedListener(billingResult, null);
            }
            return;
        }

        // OK with a null list gives nothing to verify or report.
        if (purchases == null)
            return;

        boolean purchaseVerified = false;
        for (Purchase purchase : purchases) {
            Log.d(_tag, "onPurchaseUpdated: purchase=" + purchase.toString());
            Log.d(_tag, "onPurchaseUpdated: " + purchase.getOriginalJson());
            purchaseVerified = _verifyPurchase(purchase);
            if (purchaseVerified)
                _handlePurchase(billingResult, purchase);
        }
    }

    /**
     * Queries only the SKUs that _inventory lacks, then answers from the cache in the caller's
     * order, leaving out any SKU still unknown. Query errors are not passed on; the listener
     * simply gets fewer details. When every SKU is cached, the empty queries complete at once and
     * the listener runs synchronously.
     */
    public void getSkuDetails(final List<String> productSkus, final GetProductDetailsResponseListener listener) {
        // check which SKUs we already have details for
        ArrayList<String> missingProductSkus = new ArrayList<>();
        for (String sku : productSkus) {
            if (!_inventory.hasDetails(sku))
                missingProductSkus.add(sku);
        }

        _queryDetails(_inventory, missingProductSkus, new CallbackResponseListener() {
            @Override
            public void onCallbackCompleted(BillingResult result) {
                ArrayList<ProductDetails> skuDetails = new ArrayList<>();
                for (String sku : productSkus) {
                    if (_inventory.hasDetails(sku))
                        skuDetails.add(_inventory.getSkuDetails(sku));
                }

                if (listener != null)
                    listener.onGetSkuDetailsCompleted(skuDetails);
            }
        });
    }

    /**
     * Returns the details for one SKU, or null when none were found.
     */
    public ProductDetails getSkuDetailsSync(final String sku) {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);

        List<ProductDetails> skuDetailsList = getSkuDetailsSync(skus);

        if (skuDetailsList == null)
            return null;
        if (skuDetailsList.size() == 0)
            return null;

        return skuDetailsList.get(0);
    }

    /**
     * Blocks the calling thread on a latch of 1, which the getSkuDetails callback counts down. An
     * empty result becomes null. If the wait is interrupted, it ends early and returns whatever
     * was gathered so far, or null.
     */
    public List<ProductDetails> getSkuDetailsSync(final List<String> productSkus) {
        CountDownLatch lock = new CountDownLatch(1);

        ArrayList<ProductDetails> skuDetailsList = new ArrayList<>();

        getSkuDetails(productSkus, new GetProductDetailsResponseListener() {
            @Override
            public void onGetSkuDetailsCompleted(List<ProductDetails> skuDetailsResponse) {
                skuDetailsList.addAll(skuDetailsResponse);
                lock.countDown();
            }
        });

        try {
            lock.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (skuDetailsList.size() == 0)
            return null;
        else
            return skuDetailsList;
    }

    public Inventory getInventory() { return _inventory; }

    /**
     * Uses offer index 0, the first subscription offer.
     */
    public ProductInfo getProductInfo(ProductDetails productDetails) {
        return getProductInfo(productDetails, 0);
    }

    /**
     * For INAPP the price comes from the one-time offer. For SUBS it comes from the last pricing
     * phase of the chosen offer. It returns null for null details, a missing offer list or offer,
     * an index past the end, no phases, or any other type. Example: with two offers, index 1 is
     * used and index 2 returns null.
     */
    public ProductInfo getProductInfo(ProductDetails productDetails, int offer) {

        if (productDetails == null)
            return null;

        if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
            if (offerDetails == null)
                return null;

            ProductInfo productInfo = ProductInfo.newBuilder()
                    .setFormattedPrice(offerDetails.getFormattedPrice())
                    .setPriceAmountMicros(offerDetails.getPriceAmountMicros())
                    .setPriceCurrencyCode(offerDetails.getPriceCurrencyCode())
                    .build();
            return productInfo;
        }

        else if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
            if (offerDetailsList == null)
                return null;

            if (offer >= offerDetailsList.size())
                return null;

            ProductDetails.SubscriptionOfferDetails offerDetails = offerDetailsList.get(offer);
            if (offerDetails == null)
                return null;

            List<ProductDetails.PricingPhase> phases = offerDetails.getPricingPhases().getPricingPhaseList();
            if (phases.size() == 0)
                return null;

            // the last phase is the recurring payment amount
            ProductDetails.PricingPhase phase = phases.get(phases.size() - 1);

            return ProductInfo.newBuilder()
                    .setFormattedPrice(phase.getFormattedPrice())
                    .setPriceAmountMicros(phase.getPriceAmountMicros())
                    .setPriceCurrencyCode(phase.getPriceCurrencyCode())
                    .build();
        }

        return null;
    }

    /**
     * Returns the currency of the first owned SKU that has cached details and a non-empty code, or
     * an empty string if none qualifies. Which SKU is first depends on the inventory's HashMap key
     * order.
     */
    public String getStoreCurrencyCode() {

        List<String> skus = _inventory.getAllOwnedSkus();
        for (String sku : skus) {
            if (!_inventory.hasDetails(sku))
                continue;

            ProductInfo productInfo = getProductInfo(_inventory.getSkuDetails(sku));
            if (productInfo == null)
                continue;

            String currencyCode = productInfo.getPriceCurrencyCode();
            if (currencyCode != null && !currencyCode.equals(""))
                return currencyCode;
        }

        return "";
    }

    /**
     * The client is created only once, so repeated calls reuse it and only reconnect when the flag
     * is false.
     */
    public void initialize(Context context, final InitializeResponseListener listener) {
        if (_billingClient == null)
            _billingClient = _createBillingClient(context);

        connect(listener);
    }

    /**
     * Returns the client's immediate result; the purchase outcome arrives later in
     * onPurchasesUpdated. Null details give an ERROR result and the client is not called.
     */
    public BillingResult launchBillingFlow(Activity activity, ProductDetails productDetails) {
        Log.d(_tag, "Purchase started for product " + (productDetails != null ? productDetails.getProductId() : ""));

        if (productDetails == null)
            return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("Invalid product").build();

        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        productDetailsParamsBuilder.setProductDetails(productDetails);
        if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            // Subscriptions need an offer token. The first offer's token is used, the same offer
            // that getProductInfo reads by default.
            productDetailsParamsBuilder.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(productDetailsParamsBuilder.build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        return _billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Collects purchases into a fresh Inventory and merges it into _inventory only after both
     * types finish, so readers never see half of a refresh. The merge runs even after an error. It
     * adds and overwrites entries but removes none. The listener must be non-null.
     */
    public void refreshInventory(final RefreshInventoryResponseListener listener) {
        final Inventory inventory = new Inventory();
        _queryPurchases(inventory, new CallbackResponseListener() {
            @Override
            public void onCallbackCompleted(BillingResult billingResult) {
                _inventory.merge(inventory);
                listener.onRefreshCompleted();
            }
        });
    }

    /**
     * Both product types fill the same inventory, and the counter of 2 calls listener after both
     * have finished.
     */
    public void _queryPurchases(Inventory inventory, final CallbackResponseListener listener) {
        CallbackResponseMultiListener multiListener = new CallbackResponseMultiListener(2, listener);

        // query purchases for in-app products
        _queryPurchases(inventory, BillingClient.ProductType.INAPP, multiListener);

        // query purchases for subscriptions
        _queryPurchases(inventory, BillingClient.ProductType.SUBS, multiListener);
    }

    public interface InitializeResponseListener {
        void onInitializeCompleted(boolean success);
    }

    public interface RefreshInventoryResponseListener {
        void onRefreshCompleted();
    }

    public interface CallbackResponseListener {
        void onCallbackCompleted(BillingResult result);
    }

    /**
     * Counts down outstanding async callbacks and forwards only the result that brings the count
     * to exactly 0, so earlier results are dropped. The methods are synchronized so that
     * concurrent decrements are not lost.
     */
    public static class CallbackResponseMultiListener implements CallbackResponseListener {

        private final CallbackResponseListener _listener;
        private int _pending = 0;

        public CallbackResponseMultiListener(int pending, CallbackResponseListener listener) {
            _pending = pending;
            _listener = listener;
        }

        @Override
        public synchronized void onCallbackCompleted(BillingResult result) {
            _pending--;
            if (_pending == 0 && _listener != null) {
                _listener.onCallbackCompleted(result);
            }
        }

        /**
         * Used when the count becomes known only after a reply, as in _queryPurchases.
         */
        public synchronized void setPending(int pending) { _pending = pending; }
    }

    public interface GetProductDetailsResponseListener {
        void onGetSkuDetailsCompleted(List<ProductDetails> details);
    }

    /**
     * Consumes each PURCHASED purchase in _inventory. On an OK response its SKUs are erased from
     * the inventory, so those products can be bought again. Without a live connection it only
     * logs.
     */
    public void resetPurchases() {
        if (!_connected) {
            Log.d(_tag, "BillingClient not connected");
            return;
        }

        // getAllPurchases returns a new list, so erasing entries in the callbacks does not disturb
        // this loop.
        List<Purchase> purchases = _inventory.getAllPurchases();
        for (Purchase p : purchases) {
            if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                continue;

            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(p.getPurchaseToken())
                    .build();

            _billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (String sku : p.getSkus())
                            _inventory.erasePurchase(sku);
                    }
                    Log.d(_tag, "Purchase reset " + p.toString());
                }
            });
        }
    }

    /**
     * Replaces any earlier listener; null stops the notifications.
     */
    public void setPurchaseUpdateListener(PurchaseUpdatedListener _purchaseUpdateListener) {
        this._purchaseUpdateListener = _purchaseUpdateListener;
    }
}
