package com.appsflyer;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the AppsFlyer SDK: keeps the events it is given, in order, instead of sending them. */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final List<String> loggedEvents = new ArrayList<>();
    private final List<Map<String, Object>> loggedValues = new ArrayList<>();
    private String devKey;
    private String customerUserId;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        // Drops the conversion listener, so no conversion data ever reaches it; the SDK delivers
        // conversion data to that listener.
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
        // Events are kept here rather than sent.
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public synchronized void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        loggedEvents.add(eventName);
        loggedValues.add(eventValues == null ? new HashMap<>() : new HashMap<>(eventValues));
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    /** Checks the purchase's signature with the app's public key (SHA1withRSA); a valid one is logged as a purchase. */
    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
            String price, String currency, Map<String, String> additionalParameters) {
        boolean valid;
        try {
            // Checks the signature on the device; the SDK instead sends the purchase to its
            // servers for validation.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            valid = verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            valid = false;
        }
        AppsFlyerInAppPurchaseValidatorListener listener = validatorListener;
        if (valid) {
            Map<String, Object> values = new HashMap<>();
            values.put(AFInAppEventParameterName.REVENUE, price);
            values.put(AFInAppEventParameterName.CURRENCY, currency);
            logEvent(context, AFInAppEventType.PURCHASE, values);
            if (listener != null) {
                listener.onValidateInApp();
            }
        } else if (listener != null) {
            listener.onValidateInAppFailure("Purchase signature is not valid");
        }
    }

    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }

    public synchronized List<Map<String, Object>> getLoggedValues() {
        return new ArrayList<>(loggedValues);
    }
}
