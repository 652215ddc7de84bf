package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.h;
import com.facebook.l;
import com.facebook.m;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the login manager (R8 name w): turns the login screen's answer into the current
 * access token and the callback's success, cancel or error.
 */
public final class w {
    public static final String d = "LoginManager";
    private static w instance;
    public final SharedPreferences a;

    private w() {
        a = m.a().getSharedPreferences("com.facebook.loginManager", Context.MODE_PRIVATE);
    }

    public static synchronized w a() {
        if (instance == null) {
            instance = new w();
        }
        return instance;
    }

    /** Logs how a login attempt completed. */
    public static void b(Context context, LoginClient.Result.Code code, Map<String, String> loggingExtras, Exception exception,
            boolean wasLoginActivityTried, LoginClient.Request request) {
        // Logs only the result code and error message; the extras, the tried flag and the request
        // are ignored, unlike the SDK, which logs them.
        Bundle bundle = new Bundle();
        bundle.putString("2_result", code.name());
        if (exception != null) {
            bundle.putString("5_error_message", exception.getMessage());
        }
        v.a.a(context).a(bundle, "fb_mobile_login_complete");
    }

    public boolean c(int resultCode, Intent data, l<x> callback) {
        Bundle result = data == null ? null : data.getBundleExtra(FacebookActivity.RESULT_KEY);
        String code = result == null ? null : result.getString("code");
        if (resultCode == Activity.RESULT_CANCELED || LoginClient.Result.Code.CANCEL.name().equals(code)) {
            b(m.a(), LoginClient.Result.Code.CANCEL, null, null, true, null);
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        }
        if (!LoginClient.Result.Code.SUCCESS.name().equals(code)) {
            FacebookException error = new FacebookException("Unexpected login result: " + code);
            b(m.a(), LoginClient.Result.Code.ERROR, null, error, true, null);
            if (callback != null) {
                callback.onError(error);
            }
            return true;
        }
        Set<String> permissions = new HashSet<>(result.getStringArrayList("permissions"));
        AccessToken token = new AccessToken(result.getString("access_token"), result.getString("user_id"),
                new Date(result.getLong("expires")), permissions);
        // Sets only the access token; the SDK's login manager also updates the current
        // authentication token and profile.
        h.f.e().c(token, true);
        a.edit().putBoolean("express_login_allowed", true).apply();
        b(m.a(), LoginClient.Result.Code.SUCCESS, null, null, true, null);
        if (callback != null) {
            callback.onSuccess(new x(token, permissions));
        }
        return true;
    }
}
