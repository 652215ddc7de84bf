/*
 * Tests the in-app purchase bridge against the billing client through its private JNI entry
 * points. Setup launches the game, initialises the store with a freshly generated RSA public key
 * and registers handler pair 11, 22, which every purchase event carries; purchases run on the core
 * thread with callback pair 5, 6. Since no store receipt is signed with that key, paid purchases
 * never succeed, and the reset test adds them to the SDK inventory by hand before consuming them.
 */
package com.bradero.ghsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.bradero.ghsdk.vending.BillingHelper;
import com.appsflyer.AppsFlyerLib;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Device;
import standin.Engine;
import standin.ShadowBradeRoSdkLib;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private static final String GEMS = "com.bradero.deliciousdinercooking.gems_small";

    @Before
    public void startGameAndStore() throws Exception {
        Util.setMainActivity(null);
        // Clearing the stored instance makes each test initialise a new purchase bridge.
        ReflectionHelpers.setStaticField(InAppPurchase.class, "_instance", null);
        Device.launch();
        // The game's own key: purchases whose signature it does not verify are dropped.
        String publicKey = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        assertTrue((boolean) ReflectionHelpers.callStaticMethod(InAppPurchase.class, "_initializeFromJNI", ClassParameter.from(String.class, publicKey)));
        idle();
        // Restore completion is reported with this pair, as the first test checks.
        ReflectionHelpers.callStaticMethod(InAppPurchase.class, "_setInAppPurchaseEventHandlerFromJNI",
                ClassParameter.from(long.class, 11L), ClassParameter.from(long.class, 22L));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean purchase(String sku) {
        // Runs the purchase entry on the core thread and returns its result, which is false when
        // no purchase starts, as for an unknown product.
        return ShadowBradeRoSdkLib.callFromCoreThread(() -> ReflectionHelpers.callStaticMethod(InAppPurchase.class, "_purchaseProductFromJNI",
                ClassParameter.from(String.class, sku), ClassParameter.from(long.class, 5L), ClassParameter.from(long.class, 6L)));
    }

    @Test
    public void initialiseRestoresThePurchases() {
        assertTrue((boolean) ReflectionHelpers.callStaticMethod(InAppPurchase.class, "_isReadyFromJNI"));
        assertEquals(Collections.singletonList(Arrays.asList(11L, 22L)), Engine.calls("InAppPurchaseOnRestoreCompleted"));
    }

    @Test
    public void productInformationAndItsErrorForm() throws Exception {
        String answer = ShadowBradeRoSdkLib.callFromCoreThread(() -> ReflectionHelpers.callStaticMethod(InAppPurchase.class,
                "_getProductInformationFromJNI", ClassParameter.from(String.class, "[\"" + GEMS + "\",\"unknown\"]")));
        // Input that is not a JSON array yields the error object instead.
        String error = ReflectionHelpers.callStaticMethod(InAppPurchase.class, "_getProductInformationFromJNI", ClassParameter.from(String.class, "gems"));

        JSONArray products = new JSONObject(answer).getJSONArray("products");
        assertEquals(1, products.length());
        JSONObject gems = products.getJSONObject(0);
        assertEquals(GEMS, gems.getString("id"));
        assertEquals("$1.99", gems.getString("localizedPrice"));
        assertEquals(1.99, gems.getDouble("price"), 0);
        assertEquals("USD", gems.getString("currencyCode"));
        assertEquals("{\"error\":\"IAP error\"}", error);
    }

    @Test
    public void unpaidPurchaseStartsThenFails() {
        // Dropping the setup calls leaves only this purchase's events.
        Engine.reset();

        assertTrue(purchase(GEMS));
        // Advancing the main looper by one second runs the billing results posted to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList(11L, 22L, GEMS, 1.99, "USD"), Engine.calls("InAppPurchaseOnPurchaseStarted").get(0));
        // The product callback reports not purchased with code 1, and the failure event carries an
        // empty product, zero price and empty currency.
        assertEquals(Arrays.asList(5L, 6L, false, 1), Engine.calls("InAppPurchasePurchasedProductCallback").get(0).subList(0, 4));
        assertEquals(Arrays.asList(11L, 22L, "", 0.0, "", 1), Engine.calls("InAppPurchaseOnPurchaseFailed").get(0));
        List<String> events = AppsFlyerLib.getInstance().getLoggedEvents();
        // Starting the purchase leaves initiated checkout as the latest AppsFlyer event.
        assertEquals("af_initiated_checkout", events.get(events.size() - 1));
    }

    @Test
    public void paidPurchaseWithoutAValidSignatureIsDropped() {
        Engine.reset();
        // The purchase is marked paid, so it reaches the signature check, which the fresh key
        // makes fail.
        BillingClient.markNextPurchasePaid();

        assertTrue(purchase(GEMS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, Engine.calls("InAppPurchaseOnPurchaseStarted").size());
        assertTrue(Engine.calls("InAppPurchasePurchasedProductCallback").isEmpty());
        assertTrue(Engine.calls("InAppPurchaseOnPurchaseSucceeded").isEmpty());
        // A dropped purchase leaves the changed flag false.
        assertFalse((boolean) ReflectionHelpers.callStaticMethod(InAppPurchase.class, "_purchasesChangedFromJNI"));
    }

    @Test
    public void unknownProductIsNotPurchased() {
        Engine.reset();

        // An unknown id makes the purchase call return false with no start event.
        assertFalse(purchase("com.bradero.deliciousdinercooking.unknown"));
        assertTrue(Engine.calls("InAppPurchaseOnPurchaseStarted").isEmpty());
    }

    @Test
    public void resetConsumesThePurchasesHeld() {
        for (String sku : Arrays.asList(GEMS, "com.bradero.deliciousdinercooking.coins")) {
            BillingClient.markNextPurchasePaid();
            assertTrue(purchase(sku));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Their receipts fail the game's signature check, so the test places them in the SDK's inventory.
        BillingHelper helper = ReflectionHelpers.getField(InAppPurchase.instance(), "_billingHelper");
        BillingClient store = ReflectionHelpers.getField(helper, "_billingClient");
        // Querying the billing client and adding each purchase to the helper's inventory puts both
        // receipts where the reset can find them, so the restore reports 2.
        store.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> purchases.forEach(helper.getInventory()::addPurchase));
        idle();
        assertEquals(2, restore().size());

        // Reset returns Success and consumes the held purchases, so the next restore reports none.
        assertEquals(Types.ResultCode.Success.toInt(), (int) ReflectionHelpers.callStaticMethod(InAppPurchase.class, "_resetPurchasesFromJNI"));
        idle();

        assertTrue(restore().isEmpty());
    }

    /** The products that a restore reports to the engine. */
    private static List<List<Object>> restore() {
        // Resetting first limits the counts below to this refresh, which must report exactly one
        // restore completion.
        Engine.reset();
        ReflectionHelpers.callStaticMethod(InAppPurchase.class, "_refreshInventoryFromJNI");
        idle();
        assertEquals(1, Engine.calls("InAppPurchaseOnRestoreCompleted").size());
        return Engine.calls("InAppPurchaseOnProductRestored");
    }
}
