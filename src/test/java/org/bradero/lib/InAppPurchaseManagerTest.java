/*
 * Drives InAppPurchaseManager's static store calls against the billing client in stubs, then
 * checks the native callbacks recorded by Engine and the purchase count saved in shared
 * preferences. Billing answers are posted to the main looper, so a test idles it after each call
 * before asserting. Most tests begin with openStore, which connects and loads the products and
 * then resets Engine so that only the calls that follow are compared.
 */
package org.bradero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.Device;
import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseManagerTest {
    private static final String GEMS = "com.bradero.deliciousdinercooking.gems_small";
    private GF2Activity activity;

    @Before
    public void startGame() {
        activity = Device.launch();
    }

    /**
     * One second is past the billing client's 500 ms purchase-screen delay, so a launched flow has
     * answered, and the work it posts has run, by the time this returns.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void openStore() {
        InAppPurchaseManager.startStore();
        idle();
        // Clears the product-list and price calls that startStore produced, which would otherwise
        // come before the calls each test expects.
        Engine.reset();
    }

    @Test
    public void startStoreReportsEachProductsPrice() {
        InAppPurchaseManager.startStore();
        idle();

        assertEquals(1, Engine.calls("nativeGetProductList").size());
        // There is one price report per catalog product, in catalog order: id, formatted price,
        // currency, then the amount in hundredths, so $1.99 gives 199.
        assertEquals(Arrays.asList(
                Arrays.asList(GEMS, "$1.99", "USD", 199),
                Arrays.asList("com.bradero.deliciousdinercooking.gems_large", "$9.99", "USD", 999),
                Arrays.asList("com.bradero.deliciousdinercooking.coins", "$4.49", "USD", 449)),
                Engine.calls("nativePurchasePriceAdded"));
    }

    @Test
    public void paidPurchaseIsConsumedStoredAndReported() throws JSONException {
        openStore();
        BillingClient.markNextPurchasePaid();

        InAppPurchaseManager.purchaseItem(GEMS);
        idle();

        List<Object> succeeded = Engine.calls("nativePurchaseSucceed").get(0);
        assertEquals(GEMS, succeeded.get(0));
        // The second and third arguments are the receipt JSON and its signature; rebuilding a
        // Purchase from them shows that the receipt names only GEMS.
        assertEquals(Arrays.asList(GEMS), new Purchase((String) succeeded.get(1), (String) succeeded.get(2)).getProducts());
        // The key is absent before the purchase and would read 0, so 1 means the grant was stored
        // once.
        assertEquals(1, activity.getSharedPreferences("DWPrefs", Context.MODE_PRIVATE).getInt(GEMS, 0));
        assertTrue(Engine.calls("nativePurchaseFailed").isEmpty());
    }

    @Test
    public void unpaidPurchaseReportsCancelAndFailure() {
        openStore();

        InAppPurchaseManager.purchaseItem(GEMS);
        idle();

        assertEquals(Arrays.asList("nativePurchaseCancel", "nativePurchaseFailed"), Engine.names());
        assertEquals(Arrays.asList("", "cancelled"), Engine.calls("nativePurchaseFailed").get(0));
    }

    @Test
    public void purchaseWithoutConnectionFails() {
        // Without openStore there is no connection, and the failure is already recorded with no
        // idle, that is, during purchaseItem itself.
        InAppPurchaseManager.purchaseItem(GEMS);

        assertEquals(Arrays.asList(Arrays.asList("No_Connection", "no_connectivity")), Engine.calls("nativePurchaseFailed"));
    }

    @Test
    public void unknownProductFailsWithTheStoresReason() {
        openStore();

        InAppPurchaseManager.purchaseItem("com.bradero.deliciousdinercooking.unknown");
        idle();

        // A product absent from the catalog is not treated as a connection problem: the reason is
        // "ok" and the product id is empty.
        assertEquals(Arrays.asList(Arrays.asList("", "ok")), Engine.calls("nativePurchaseFailed"));
    }

    @Test
    public void failedConsumeIsReportedAsConsumeError() throws JSONException {
        openStore();
        BillingClient.markNextPurchasePaid();
        InAppPurchaseManager.purchaseItem(GEMS);
        idle();
        List<Object> receipt = Engine.calls("nativePurchaseSucceed").get(0);

        // The earlier paid purchase was already consumed and its token dropped from the held
        // purchases, so consuming it again gets ITEM_NOT_OWNED, which is reported with the product
        // id and consume_error.
        InAppPurchaseManager.getInstance().consumePurchase(new Purchase((String) receipt.get(1), (String) receipt.get(2)));
        idle();

        assertEquals(Arrays.asList(Arrays.asList(GEMS, "consume_error")), Engine.calls("nativePurchaseFailed"));
    }

    @Test
    public void lostServiceIsReconnectedAfterItsDelayButNotOnceEnded() {
        openStore();

        // Reconnection happens between 2.9 and 3.1 seconds after the loss: the purchase at 2.9 s
        // still finds no connection, while the one 200 ms later reaches the flow and is cancelled.
        BillingClient.disconnectService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        InAppPurchaseManager.purchaseItem(GEMS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        InAppPurchaseManager.purchaseItem(GEMS);
        idle();
        assertEquals(Arrays.asList(Arrays.asList("No_Connection", "no_connectivity"), Arrays.asList("", "cancelled")),
                Engine.calls("nativePurchaseFailed"));

        Engine.reset();
        BillingClient.disconnectService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Ending the connection 100 ms into that wait stops the reconnect, so ten seconds later a
        // purchase still fails for lack of connection.
        InAppPurchaseManager.getInstance().endBillingClientConnection();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        InAppPurchaseManager.purchaseItem(GEMS);
        assertEquals(Arrays.asList(Arrays.asList("No_Connection", "no_connectivity")), Engine.calls("nativePurchaseFailed"));
    }
}
