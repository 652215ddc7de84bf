package com.google.android.ump;

/** Stand-in for the consent SDK's form. */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
