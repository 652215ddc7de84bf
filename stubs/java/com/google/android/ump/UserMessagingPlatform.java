package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

/**
 * Stand-in for the consent SDK (User Messaging Platform). The player is in a region that asks
 * for consent: the consent form, once shown, records the player's consent as the IAB TCF
 * preferences, and the privacy options form is then required. Answers come on the main thread.
 */
public class UserMessagingPlatform {
    private static final Handler mainThread = new Handler(Looper.getMainLooper());
    private static PrivacyOptionsStatusHolder status = new PrivacyOptionsStatusHolder();

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation() {
            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                    OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
                mainThread.post(() -> {
                    status.updated = true;
                    onSuccess.onConsentInfoUpdateSuccess();
                });
            }

            @Override
            public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
                // Always REQUIRED once updated; the real SDK decides by the user's region and may
                // answer NOT_REQUIRED.
                return status.updated ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.UNKNOWN;
            }
        };
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        showForm(activity, listener);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        showForm(activity, listener);
    }

    /** The player agrees to every purpose; the form writes the IAB TCF preferences and closes. */
    private static void showForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        mainThread.post(() -> {
            if (!status.updated) {
                listener.onConsentFormDismissed(new FormError(3, "Consent information has not been requested."));
                return;
            }
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putInt("IABTCF_CmpSdkVersion", 2)
                    .putInt("IABTCF_gdprApplies", 1)
                    .putString("IABTCF_PurposeConsents", "11111111111")
                    .putString("IABTCF_TCString", Long.toString(System.currentTimeMillis(), 36) + ".consent.all")
                    .apply();
            listener.onConsentFormDismissed(null);
        });
    }

    private static final class PrivacyOptionsStatusHolder {
        boolean updated;
    }
}
