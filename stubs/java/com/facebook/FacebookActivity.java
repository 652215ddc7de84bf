package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.login.LoginClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for Facebook's login screen: it offers the stand-in account. "Continue" answers
 * RESULT_OK with a token for that account, valid for 60 days; "Cancel" answers RESULT_CANCELED.
 */
public class FacebookActivity extends Activity {
    public static final String RESULT_KEY = "com.facebook.LoginFragment:Result";
    private static final String ACCOUNT_ID = "100000000000001";
    private static final String ACCOUNT = "{\"id\":\"" + ACCOUNT_ID + "\",\"name\":\"Stand-in Player\","
            + "\"first_name\":\"Stand-in\",\"email\":\"player@example.com\","
            + "\"picture\":\"https://graph.example/" + ACCOUNT_ID + "/picture\"}";

    private LoginClient.Request request;

    public static JSONObject profileOf(String userId) throws JSONException {
        JSONObject profile = new JSONObject(ACCOUNT);
        if (!profile.getString("id").equals(userId)) {
            throw new JSONException("Unknown user " + userId);
        }
        return profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle requestBundle = getIntent().getBundleExtra("com.facebook.LoginFragment:Request");
        request = requestBundle == null ? null : requestBundle.getParcelable("request");
        LinearLayout layout = new LinearLayout(this);
        Button logIn = new Button(this);
        logIn.setText("Continue");
        logIn.setOnClickListener(v -> logIn());
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> cancel());
        layout.addView(logIn);
        layout.addView(cancel);
        setContentView(layout);
    }

    public void logIn() {
        Bundle result = new Bundle();
        result.putString("code", LoginClient.Result.Code.SUCCESS.name());
        result.putString("access_token", "EAAB" + Long.toHexString(Double.doubleToLongBits(Math.random())));
        result.putString("user_id", ACCOUNT_ID);
        result.putLong("expires", System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
        // Reports every requested permission as granted; a real login grants only those the user
        // approves.
        result.putStringArrayList("permissions", request == null ? new ArrayList<String>() : new ArrayList<>(request.b));
        setResult(RESULT_OK, new Intent().putExtra(RESULT_KEY, result));
        finish();
    }

    public void cancel() {
        Bundle result = new Bundle();
        result.putString("code", LoginClient.Result.Code.CANCEL.name());
        setResult(RESULT_CANCELED, new Intent().putExtra(RESULT_KEY, result));
        finish();
    }
}
