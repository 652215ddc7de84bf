/*
 * Wraps the Play Billing client for one-time products and reports prices, purchases and failures
 * to native code through static native callbacks. The constructor registers the shared instance
 * and builds a client with itself as the purchase listener. startStore then connects, and each
 * successful connection publishes prices once and consumes completed purchases. A failed or lost
 * connection is retried through a Handler with a doubling delay until endBillingClientConnection
 * sets the destroyed flag. A purchase goes from purchaseItem through a product lookup to the
 * billing flow, then back through onPurchasesUpdated, and ends in consumePurchase, which records
 * it and reports success.
 */
package org.bradero.lib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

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

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class InAppPurchaseManager implements PurchasesUpdatedListener {
    /**
     * Retry delays are in milliseconds. The first retry waits 3000, each later one doubles, and
     * the delay is capped at 300000.
     */
    private static final long BILLING_CLIENT_INITIAL_RECONNECTION_DELAY = 3000;
    private static final long BILLING_CLIENT_MAX_RECONNECTION_DELAY = 300000;
    private static final String SHAREDPREF_NAME = "DWPrefs";
    /**
     * Each manager that is constructed replaces this. startStore and purchaseItem dereference it
     * without a null check, so a manager must exist before they are called.
     */
    private static InAppPurchaseManager m_Instance;
    /**
     * Set by endBillingClientConnection. Once set, it stops disconnect-triggered retries and any
     * retry that later comes due.
     */
    private boolean m_Destroyed = false;
    protected boolean mQueryInventorySuccessful = false;
    /**
     * Created without a looper argument, so it binds to the constructing thread's looper, and
     * delayed retries run on that thread.
     */
    private Handler m_Handler = new Handler();
    private Activity m_Activity;
    private BillingClient m_BillingClient;
    /**
     * Doubles with each scheduled retry, up to the maximum. Only the constructor sets it to the
     * initial value.
     */
    private long m_CurrentReconnectionDelay;
    /**
     * Cleared by startStore. It keeps later reconnections from issuing the price query again.
     */
    private boolean m_PricesAdded;

    /**
     * Receives null when the client is not connected or Play returns no details for the id.
     */
    public interface ProductDetailsResultNotifier {
        void onProductDetailsResult(ProductDetails productDetails);
    }

    /**
     * Supplies the product ids whose prices are queried after connecting.
     */
    public static native ArrayList<String> nativeGetProductList();

    public static native void nativePurchaseCancel(String sku, String reason);

    public static native void nativePurchaseError(String sku, String reason);

    public static native void nativePurchaseFailed(String sku, String reason);

    public static native void nativePurchaseInitialized();

    public static native void nativePurchasePriceAdded(String sku, String price, String currency, int priceCents);

    public static native void nativePurchaseSucceed(String skuID, String receipt, String signature);

    public static native void nativePurchasesRestored();

    public static native void nativeAddBoughtPurchase(String skuId);

    /**
     * Does not connect. startStore starts the first connection.
     */
    public InAppPurchaseManager(Activity activity) {
        this.m_Activity = activity;
        m_Instance = this;
        m_CurrentReconnectionDelay = BILLING_CLIENT_INITIAL_RECONNECTION_DELAY;
        // With pending one-time purchases enabled, purchases can arrive in PENDING state. Both
        // purchase handlers act only on PURCHASED entries.
        m_BillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
    }

    /**
     * Logs, and returns null, when no manager was constructed.
     */
    public static InAppPurchaseManager Instance() {
        if (m_Instance == null) {
            Log.e("DW", "InAppPurchaseManager not created from GF2Activity");
        }
        return m_Instance;
    }

    /**
     * Clears the price flag so the next successful connection publishes prices again, then starts
     * connecting.
     */
    public static void startStore() {
        m_Instance.m_PricesAdded = false;
        m_Instance.connectBillingClient();
    }

    /**
     * Each id becomes an in-app product entry, in list order.
     */
    private static QueryProductDetailsParams buildProductQueryParams(List<String> productIds) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : productIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
        }
        return QueryProductDetailsParams.newBuilder().setProductList(productList).build();
    }

    private void calculatePricesFromInventory() {
        // Queries are skipped unless connected; prices then come from the next successful
        // connection.
        if (this.m_BillingClient != null && this.m_BillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            // Fetched from native code on every call, so the product list can differ between
            // queries.
            final ArrayList<String> product_skus = nativeGetProductList();
            this.m_BillingClient.queryProductDetailsAsync(buildProductQueryParams(product_skus), new ProductDetailsResponseListener() {
                public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.e("DW", "Error retrieving product details: " + billingResult.getDebugMessage());
                        return;
                    }
                    // Products that Play could not return are only logged, so native code gets no
                    // price for them.
                    for (UnfetchedProduct unfetchedProduct : queryProductDetailsResult.getUnfetchedProductList()) {
                        Log.e("DW", "Google Play could not fetch product " + unfetchedProduct.getProductId() + " (status code " + unfetchedProduct.getStatusCode() + ")");
                    }
                    for (ProductDetails productDetails : queryProductDetailsResult.getProductDetailsList()) {
                        ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                        if (offerDetails == null) {
                            Log.e("DW", "No one time purchase offer available for product: " + productDetails.getProductId());
                        } else {
                            // Micros divided by 10000 give hundredths of the unit. For example,
                            // 1990000 micros (1.99) gives 199; the int cast truncates any finer
                            // fraction.
                            InAppPurchaseManager.nativePurchasePriceAdded(productDetails.getProductId(), offerDetails.getFormattedPrice(), offerDetails.getPriceCurrencyCode(), (int) (offerDetails.getPriceAmountMicros() / 10000));
                        }
                    }
                }
            });
        }
    }

    private void connectBillingClient() {
        Log.d("DW", "Creating Billing Client.");
        // After a disconnect, the retry path calls startConnection again with a fresh listener, so
        // this setup logic can run many times over the client's life.
        this.m_BillingClient.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("DW", "Billing client successfully connected.");
                    if (!InAppPurchaseManager.this.m_PricesAdded) {
                        InAppPurchaseManager.this.calculatePricesFromInventory();
                        // The flag is set as soon as the query is issued, not when it succeeds. A
                        // failed or skipped price query is therefore not repeated on reconnection
                        // until startStore clears the flag.
                        InAppPurchaseManager.this.m_PricesAdded = true;
                    }
                    // Runs on every successful connection, so completed purchases that were left
                    // unconsumed earlier are consumed now.
                    InAppPurchaseManager.this.processPossiblePendingPurchases();
                    return;
                }
                Log.d("DW", "Billing client connection error. Will retry again in a few seconds: " + billingResult.getDebugMessage());
                // A failed setup always schedules another attempt. The destroyed check happens
                // only when that retry comes due.
                InAppPurchaseManager.this.retryBillingClientConnection();
            }

            public void onBillingServiceDisconnected() {
                Log.d("DW", "Billing client disconnected.");
                if (!InAppPurchaseManager.this.m_Destroyed) {
                    Log.d("DW", "Retrying billing client connection...");
                    InAppPurchaseManager.this.retryBillingClientConnection();
                }
            }
        });
    }

    private void retryBillingClientConnection() {
        this.m_Handler.postDelayed(new Runnable() {
            public void run() {
                // A retry that comes due after endBillingClientConnection does not reopen the client.
                if (!InAppPurchaseManager.this.m_Destroyed) {
                    InAppPurchaseManager.this.connectBillingClient();
                }
            }
        }, this.m_CurrentReconnectionDelay);
        // The delay doubles after each retry is scheduled: 3000, 6000, 12000, 24000, 48000, 96000
        // and 192000 ms. The eighth retry reaches the 300000 ms cap, since 384000 is clamped.
        this.m_CurrentReconnectionDelay = Math.min(this.m_CurrentReconnectionDelay * 2, BILLING_CLIENT_MAX_RECONNECTION_DELAY);
    }

    /**
     * The connection is checked here and again in launchPurchaseFlow, since it can drop while the
     * lookup runs. A no-connection failure reports "No_Connection" in place of a product id.
     */
    public static void purchaseItem(final String productId) {
        if (m_Instance.m_BillingClient == null || m_Instance.m_BillingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
            nativePurchaseFailed("No_Connection", "no_connectivity");
            return;
        }
        m_Instance.m_BillingClient.queryProductDetailsAsync(buildProductQueryParams(Collections.singletonList(productId)), new ProductDetailsResponseListener() {
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                // An empty list covers both a failed query and an unknown id. The reason comes
                // from the response code, so an unknown id with an OK result reports "ok".
                if (productDetailsList.isEmpty()) {
                    Log.e("DW", "Error retrieving product details for product " + productId + ": Not found!");
                    InAppPurchaseManager.nativePurchaseFailed("", InAppPurchaseManager.reasonFromResponseCode(billingResult.getResponseCode()));
                    return;
                }
                // Only one id was queried, so the first details entry is the product.
                InAppPurchaseManager.getInstance().launchPurchaseFlow(productDetailsList.get(0));
            }
        });
    }

    public static InAppPurchaseManager getInstance() {
        return m_Instance;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. The preferences file is opened through the Application
     * context.
     */
    private SharedPreferences getSharedPreferences() {
        return this.m_Activity.getApplication().getSharedPreferences(SHAREDPREF_NAME, 0);
    }

    /**
     * Marks the manager destroyed before ending the connection, so a disconnect callback or
     * pending retry that follows does not reconnect.
     */
    public void endBillingClientConnection() {
        this.m_Destroyed = true;
        if (this.m_BillingClient != null) {
            this.m_BillingClient.endConnection();
        }
    }

    /**
     * Always answers through the notifier: with null when not connected or when nothing is found,
     * otherwise with the first details. When not connected, it answers synchronously on the
     * caller's thread.
     */
    public void searchProductDetails(String productId, final ProductDetailsResultNotifier resultsNotifier) {
        if (this.m_BillingClient != null && this.m_BillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            this.m_BillingClient.queryProductDetailsAsync(buildProductQueryParams(Collections.singletonList(productId)), new ProductDetailsResponseListener() {
                public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                    List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                    if (productDetailsList.isEmpty()) {
                        resultsNotifier.onProductDetailsResult(null);
                    } else {
                        resultsNotifier.onProductDetailsResult(productDetailsList.get(0));
                    }
                }
            });
            return;
        }
        resultsNotifier.onProductDetailsResult(null);
    }

    private void launchPurchaseFlow(ProductDetails productDetails) {
        if (this.m_BillingClient != null && this.m_BillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            this.m_BillingClient.launchBillingFlow(this.m_Activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build())).build());
        } else {
            nativePurchaseFailed("No_Connection", "no_connectivity");
        }
    }

    public static String reasonFromResponseCode(int responseCode) {
        return getReasonFromBillingResponseCode(responseCode);
    }

    /**
     * Maps Play Billing response codes to the reason strings that native code receives. Any code
     * not listed becomes "unknown_error".
     */
    private static String getReasonFromBillingResponseCode(int responseCode) {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "service_timeout";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "feature_not_supported";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "service_disconnected";
            case BillingClient.BillingResponseCode.OK:
                return "ok";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "cancelled";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "no_connectivity";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "billing_unavailable";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "item_unavailable";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "developer_error";
            case BillingClient.BillingResponseCode.ERROR:
                return "result_error";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "item_already_owned";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "item_not_owned";
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                return "network_error";
            default:
                return "unknown_error";
        }
    }

    /**
     * An OK result with at least one PURCHASED entry reports nothing here, because success comes
     * later from consumePurchase. A user cancel reports both cancel and failed. Every other case,
     * including OK with a null list or only pending purchases, reports both error and failed.
     */
    public void onPurchasesUpdated(BillingResult error, List<Purchase> purchases) {
        boolean showErrorMessage = true;
        if (error.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Pending purchases are left alone and consumed later by
                // processPossiblePendingPurchases once they complete.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Log.d("DW", "Purchase successful of product " + purchase.getProducts().get(0));
                    consumePurchase(purchase);
                    showErrorMessage = false;
                }
            }
        } else if (error.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            nativePurchaseCancel("", getReasonFromBillingResponseCode(error.getResponseCode()));
            nativePurchaseFailed("", getReasonFromBillingResponseCode(error.getResponseCode()));
            showErrorMessage = false;
        }
        if (showErrorMessage) {
            nativePurchaseError("", getReasonFromBillingResponseCode(error.getResponseCode()));
            nativePurchaseFailed("", getReasonFromBillingResponseCode(error.getResponseCode()));
        }
    }

    /**
     * These static pass-throughs give callers that hold an instance access to private members.
     * Each dereferences the given instance without a null check.
     */
    public static SharedPreferences getPreferences(InAppPurchaseManager instance) {
        return instance.getSharedPreferences();
    }

    public static void markPricesAdded(InAppPurchaseManager instance) {
        instance.m_PricesAdded = true;
    }

    public static void refreshPrices(InAppPurchaseManager instance) {
        instance.calculatePricesFromInventory();
    }

    public static void startPurchaseFlow(InAppPurchaseManager instance, ProductDetails productDetails) {
        instance.launchPurchaseFlow(productDetails);
    }

    /**
     * Starts a connection directly, without the destroyed check that the retry path applies.
     */
    public static void reconnectBillingClient(InAppPurchaseManager instance) {
        instance.connectBillingClient();
    }

    public static boolean isPricesAdded(InAppPurchaseManager instance) {
        return instance.m_PricesAdded;
    }

    public static boolean isDestroyed(InAppPurchaseManager instance) {
        return instance.m_Destroyed;
    }

    public static void retryBillingConnection(InAppPurchaseManager instance) {
        instance.retryBillingClientConnection();
    }

    public static void processPendingPurchases(InAppPurchaseManager instance) {
        instance.processPossiblePendingPurchases();
    }

    /**
     * Formats in the device's default locale but with the given currency. For example, "USD" and
     * 1.5 under an en-US default give $1.50. Currency.getInstance throws for a code it does not
     * know.
     */
    public static String formatPrice(String currencyCode, float price) {
        Locale locale = Locale.getDefault();
        if (locale == null) {
            return "";
        }
        NumberFormat formatter = NumberFormat.getCurrencyInstance(locale);
        formatter.setMaximumFractionDigits(2);
        formatter.setCurrency(Currency.getInstance(currencyCode));
        return formatter.format((double) price);
    }

    private void processPossiblePendingPurchases() {
        if (this.m_BillingClient != null && this.m_BillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            this.m_BillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    // Only PURCHASED entries are consumed. Pending ones stay until a later
                    // connection finds them completed.
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            InAppPurchaseManager.this.consumePurchase(purchase);
                        }
                    }
                }
            });
        }
    }

    /**
     * Requires a connected client. If it is not connected, the purchase stays unconsumed and is
     * picked up by processPossiblePendingPurchases on the next successful connection.
     */
    public void consumePurchase(final Purchase purchase) {
        if (this.m_BillingClient == null || this.m_BillingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
            Log.d("DW", "Trying to consume purchase but billing client is not connected");
            return;
        }
        // Only the first product of a purchase is recorded and reported.
        final String sku = purchase.getProducts().get(0);
        this.m_BillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.d("DW", "Error consuming purchase: " + billingResult.getDebugMessage());
                    // After a failed consume, the purchase stays owned and unconsumed, so the
                    // pending-purchase pass on the next successful connection tries again.
                    InAppPurchaseManager.nativePurchaseFailed(purchase.getProducts().get(0), "consume_error");
                    return;
                }
                SharedPreferences prefs = InAppPurchaseManager.this.getSharedPreferences();
                if (prefs.contains(sku)) {
                    prefs.getInt(sku, 0);
                }
                // The value is always written as 1, whatever was stored before, so it marks that
                // the product was bought rather than counting purchases.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(sku, 1);
                editor.apply();
                Log.d("DW", "Consume successful. " + sku + " (bought 1 times)");
                // Success is reported only after consumption succeeds, with the purchase's JSON
                // and signature passed as the receipt.
                InAppPurchaseManager.nativePurchaseSucceed(sku, purchase.getOriginalJson(), purchase.getSignature());
                Log.i("DW", "DW: Receipt for Backend received for " + sku);
            }
        });
    }
}
