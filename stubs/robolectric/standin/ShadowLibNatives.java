package standin;

import org.bradero.lib.FacebookConnector;
import org.bradero.lib.GF2EditText;
import org.bradero.lib.GooglePlayGames;
import org.bradero.lib.InAppPurchaseManager;
import org.bradero.lib.NativeUI;
import org.bradero.lib.NotificationManager;
import org.bradero.lib.RatingPrompt;
import org.bradero.lib.TouchListener;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/** The engine stand-in's side of the natives of org.bradero.lib's helpers. */
public final class ShadowLibNatives {

    @Implements(GF2EditText.class)
    public static class ShadowGF2EditText extends org.robolectric.shadows.ShadowTextView {
        @Implementation protected static boolean nativeKeyDown(int keyCode) { Engine.record("nativeKeyDown", keyCode); return true; }
        @Implementation protected static boolean nativeKeyUp(int keyCode) { Engine.record("nativeKeyUp", keyCode); return true; }
        @Implementation protected static void nativeKeyBackspace() { Engine.record("nativeKeyBackspace"); }
        @Implementation protected static void nativeLoseFocus() { Engine.record("nativeLoseFocus"); }
        @Implementation protected static void nativeInsertText(String text) { Engine.record("nativeInsertText", text); }
    }

    @Implements(TouchListener.class)
    public static class ShadowTouchListener {
        @Implementation protected static void nativeTouchEvent(int action, int pointerId, float x, float y) { Engine.record("nativeTouchEvent", action, pointerId, x, y); }
    }

    @Implements(GooglePlayGames.class)
    public static class ShadowGooglePlayGames {
        @Implementation protected static void nativeOnGameCenterLoginFailed() { Engine.record("nativeOnGameCenterLoginFailed"); }
        @Implementation protected static void nativeOnGameCenterLoginSucceed() { Engine.record("nativeOnGameCenterLoginSucceed"); }
    }

    @Implements(NativeUI.class)
    public static class ShadowNativeUI {
        @Implementation protected static void nativeMessageBoxResponsed(String title, String label) { Engine.record("nativeMessageBoxResponsed", title, label); }
    }

    @Implements(InAppPurchaseManager.class)
    public static class ShadowInAppPurchaseManager {
        @Implementation
        protected static ArrayList<String> nativeGetProductList() {
            Engine.record("nativeGetProductList");
            return new ArrayList<>(Engine.lines("product_ids.txt"));
        }

        @Implementation protected static void nativePurchaseCancel(String sku, String reason) { Engine.record("nativePurchaseCancel", sku, reason); }
        @Implementation protected static void nativePurchaseError(String sku, String reason) { Engine.record("nativePurchaseError", sku, reason); }
        @Implementation protected static void nativePurchaseFailed(String sku, String reason) { Engine.record("nativePurchaseFailed", sku, reason); }
        @Implementation protected static void nativePurchaseInitialized() { Engine.record("nativePurchaseInitialized"); }
        @Implementation protected static void nativePurchasePriceAdded(String sku, String price, String currency, int cents) { Engine.record("nativePurchasePriceAdded", sku, price, currency, cents); }
        @Implementation protected static void nativePurchaseSucceed(String sku, String receipt, String signature) { Engine.record("nativePurchaseSucceed", sku, receipt, signature); }
        @Implementation protected static void nativePurchasesRestored() { Engine.record("nativePurchasesRestored"); }
        @Implementation protected static void nativeAddBoughtPurchase(String sku) { Engine.record("nativeAddBoughtPurchase", sku); }
    }

    @Implements(FacebookConnector.class)
    public static class ShadowFacebookConnector {
        @Implementation protected static void nativeOnFacebookLoginSuccess() { Engine.record("nativeOnFacebookLoginSuccess"); }
        @Implementation protected static void nativeOnFacebookLoginCancel() { Engine.record("nativeOnFacebookLoginCancel"); }
        @Implementation protected static void nativeOnFacebookLoginError() { Engine.record("nativeOnFacebookLoginError"); }
        @Implementation protected static void nativeGraphRequestResult(String json, String url, String fields, int offset, int limit) { Engine.record("nativeGraphRequestResult", json, url, fields, offset, limit); }
        @Implementation protected static void nativeGraphRequestError(String json, String url, String fields, int offset, int limit) { Engine.record("nativeGraphRequestError", json, url, fields, offset, limit); }
        @Implementation protected static void nativeSetUserEmail(String email) { Engine.record("nativeSetUserEmail", email); }
        @Implementation protected static void nativeSetUserId(String id) { Engine.record("nativeSetUserId", id); }
        @Implementation protected static void nativeSetUserNameAndPicture(String name, String imageUrl, String firstName) { Engine.record("nativeSetUserNameAndPicture", name, imageUrl, firstName); }
    }

    @Implements(NotificationManager.class)
    public static class ShadowNotificationManager {
        @Implementation protected static void nativeOnOpenNotification(String type, String id) { Engine.record("nativeOnOpenNotification", type, id); }
    }

    @Implements(RatingPrompt.class)
    public static class ShadowRatingPrompt {
        /** The engine's texts come from stubs/data/texts.properties; an unknown id comes back as itself. */
        @Implementation
        protected static String getTextWithId(String id) {
            Engine.record("getTextWithId", id);
            for (String line : Engine.lines("texts.properties")) {
                if (line.startsWith(id + "=")) {
                    return line.substring(id.length() + 1);
                }
            }
            return id;
        }

        @Implementation protected static void nativeSetNeverShowRatingPrompt(boolean value) { Engine.record("nativeSetNeverShowRatingPrompt", value); }
        @Implementation protected static void nativeContinueDialogFlowAfterRatingPrompt() { Engine.record("nativeContinueDialogFlowAfterRatingPrompt"); }
        @Implementation protected static void nativeShowRatingPromptLike() { Engine.record("nativeShowRatingPromptLike"); }
        @Implementation protected static void nativeShowRatingPromptDislike() { Engine.record("nativeShowRatingPromptDislike"); }
    }
}
