package com.google.android.gms.ads;

/** Stand-in for the ads SDK's ad inspector error. */
public class AdInspectorError extends AdError {
    public AdInspectorError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
