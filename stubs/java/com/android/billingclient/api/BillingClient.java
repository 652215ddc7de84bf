/*
 * Connects to no service: startConnection reports OK on the next main-looper pass, and queries,
 * consumes and acknowledges are answered from a catalog file and a static map of purchase tokens
 * shared by every client in the process, where the billing library asks the store. The static
 * hooks markNextPurchasePaid and disconnectService reach states that no library call offers.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Stand-in for the Play billing client. No store: product details come from the catalog file
 * stubs/data/billing_catalog.json; the purchases it made are held in the process until consumed.
 * A purchase flow answers unpaid (user cancelled) unless a test's own call to markNextPurchasePaid
 * said otherwise, half a second after it starts. Every answer comes on the main thread after the call
 * returns.
 */
public final class BillingClient {
    public static final String CATALOG_FILE = "stubs/data/billing_catalog.json";
    private static final Map<String, Purchase> heldPurchases = Collections.synchronizedMap(new LinkedHashMap<String, Purchase>());
    public static final long PURCHASE_SCREEN_MILLIS = 500;
    private static boolean nextPurchasePaid;
    private static final Set<BillingClient> liveClients = Collections.newSetFromMap(new WeakHashMap<BillingClient, Boolean>());

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile int connectionState = ConnectionState.DISCONNECTED;
    private BillingClientStateListener stateListener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Makes the next purchase flow end paid; for tests. */
    public static void markNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        this.stateListener = stateListener;
        liveClients.add(this);
        if (connectionState == ConnectionState.CONNECTED) {
            post(() -> stateListener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, "")));
            return;
        }
        connectionState = ConnectionState.CONNECTING;
        post(() -> {
            if (connectionState != ConnectionState.CONNECTING) {
                return;
            }
            connectionState = ConnectionState.CONNECTED;
            stateListener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, ""));
        });
    }

    /** Closes the connection; the listener then hears that the service is disconnected. */
    public void endConnection() {
        liveClients.remove(this);
        disconnect(ConnectionState.CLOSED);
    }

    /** The billing service goes away (the store app stopped); for tests. */
    public static void disconnectService() {
        for (BillingClient client : new ArrayList<>(liveClients)) {
            client.disconnect(ConnectionState.DISCONNECTED);
        }
    }

    private void disconnect(int newState) {
        boolean wasConnected = connectionState == ConnectionState.CONNECTED;
        connectionState = newState;
        final BillingClientStateListener listener = stateListener;
        if (wasConnected && listener != null) {
            post(listener::onBillingServiceDisconnected);
        }
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> found = new ArrayList<>();
        final List<UnfetchedProduct> unfetched = new ArrayList<>();
        if (!isReady()) {
            post(() -> responseListener.onProductDetailsResponse(disconnected(), new QueryProductDetailsResult(found, unfetched)));
            return;
        }
        Map<String, ProductDetails> catalog = readCatalog();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails details = catalog.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            } else {
                unfetched.add(new UnfetchedProduct(product.productId, UnfetchedProduct.PRODUCT_NOT_FOUND));
            }
        }
        post(() -> responseListener.onProductDetailsResponse(BillingResult.of(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(found, unfetched)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return disconnected();
        }
        final ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        // No purchase screen is shown and the activity is unused, unlike the library. The outcome
        // depends only on markNextPurchasePaid, which each flow reads and clears, so two flows
        // after one mark end paid and then cancelled.
        final boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        // The player answers on the purchase screen a moment later.
        handler.postDelayed(() -> {
            if (!paid) {
                listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.USER_CANCELED, "User cancelled the purchase"), null);
                return;
            }
            Purchase purchase = newPurchase(details);
            heldPurchases.put(purchase.getPurchaseToken(), purchase);
            listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        }, PURCHASE_SCREEN_MILLIS);
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        if (!isReady()) {
            post(() -> responseListener.onQueryPurchasesResponse(disconnected(), new ArrayList<Purchase>()));
            return;
        }
        final List<Purchase> purchases;
        synchronized (heldPurchases) {
            purchases = new ArrayList<>(heldPurchases.values());
        }
        post(() -> responseListener.onQueryPurchasesResponse(BillingResult.of(BillingResponseCode.OK, ""), purchases));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final BillingResult result;
        if (!isReady()) {
            result = disconnected();
        } else if (heldPurchases.remove(params.purchaseToken) == null) {
            result = BillingResult.of(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        } else {
            result = BillingResult.of(BillingResponseCode.OK, "");
        }
        post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final BillingResult result;
        if (!isReady()) {
            result = disconnected();
        } else if (!heldPurchases.containsKey(params.purchaseToken)) {
            result = BillingResult.of(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        } else {
            try {
                Purchase held = heldPurchases.get(params.purchaseToken);
                JSONObject json = new JSONObject(held.getOriginalJson()).put("acknowledged", true);
                heldPurchases.put(params.purchaseToken, new Purchase(json.toString(), held.getSignature()));
                result = BillingResult.of(BillingResponseCode.OK, "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    private Purchase newPurchase(ProductDetails details) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.STANDIN-" + UUID.randomUUID())
                    .put("packageName", context.getPackageName())
                    .put("productIds", new JSONArray().put(details.getProductId()))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("acknowledged", false);
            // The stand-in holds no signing key: its receipts carry no signature.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, ProductDetails> readCatalog() {
        Map<String, ProductDetails> catalog = new LinkedHashMap<>();
        try {
            // The catalog path is resolved against the working directory and read again on every
            // query; a missing or malformed file throws IllegalStateException.
            JSONArray products = new JSONArray(new String(Files.readAllBytes(new File(CATALOG_FILE).toPath()), StandardCharsets.UTF_8));
            for (int index = 0; index < products.length(); index++) {
                JSONObject product = products.getJSONObject(index);
                catalog.put(product.getString("productId"), new ProductDetails(product.getString("productId"),
                        product.optString("type", ProductType.INAPP), product.getString("title"), product.getString("description"),
                        new ProductDetails.OneTimePurchaseOfferDetails(product.getString("formattedPrice"),
                                product.getLong("priceAmountMicros"), product.getString("priceCurrencyCode"))));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the catalog " + CATALOG_FILE, e);
        }
        return catalog;
    }

    private static BillingResult disconnected() {
        return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignores its argument in this stub, unlike the library, which enables pending purchases
         * with it.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;
    }
}
