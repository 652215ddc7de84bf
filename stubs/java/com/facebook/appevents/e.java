package com.facebook.appevents;

import android.os.Bundle;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.o;
import com.facebook.r;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Stand-in for the SDK's login and Graph helpers merged under the R8 name e. */
public final class e {
    private static volatile JSONObject currentProfile;

    /** A PKCE code verifier: 43 to 128 characters from letters, digits and "-._~". */
    public static boolean k(String codeVerifier) {
        return codeVerifier != null && codeVerifier.length() >= 43 && codeVerifier.length() <= 128
                && codeVerifier.matches("[-._~A-Za-z0-9]+");
    }

    /** The S256 code challenge: the verifier's SHA-256, base64url without padding. */
    public static String f(String codeVerifier) {
        if (!k(codeVerifier)) {
            throw new FacebookException("Invalid Code Verifier.");
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception ex) {
            throw new FacebookException(ex.getMessage());
        }
    }

    /** The logging bundle of one login attempt. */
    public static Bundle l(String authId) {
        Bundle bundle = new Bundle();
        bundle.putLong("1_timestamp_ms", System.currentTimeMillis());
        bundle.putString("0_auth_logger_id", authId);
        return bundle;
    }

    /** Sets the current profile; null clears it. */
    public static void x(JSONObject profile) {
        currentProfile = profile;
    }

    public static r m(AccessToken token, String graphPath, o callback) {
        return new r(token, graphPath, callback);
    }
}
