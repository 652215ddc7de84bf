package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Stand-in for a Graph request (R8 name r). No network: "/me" answers from the signed-in
 * stand-in account's profile, limited to the requested fields; any other path answers an empty
 * data list. Without a valid token the answer is an error. d() answers on the main thread.
 */
public final class r {
    private final AccessToken token;
    private final String path;
    private final o callback;
    public Bundle d = new Bundle();

    public r(AccessToken token, String path, o callback) {
        this.token = token;
        this.path = path;
        this.callback = callback;
    }

    public void d() {
        final u response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private u execute() {
        if (token == null || new Date().after(token.a)) {
            return new u(null, new FacebookException("An active access token must be used to query information about the current user."));
        }
        try {
            if (!"/me".equals(path)) {
                return new u(new JSONObject().put("data", new JSONArray()), null);
            }
            JSONObject profile = FacebookActivity.profileOf(token.i);
            JSONObject answer = new JSONObject();
            String fields = d.getString("fields", "id,name");
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (name.startsWith("picture")) {
                    answer.put("picture", new JSONObject().put("data", new JSONObject()
                            .put("url", profile.getString("picture") + name.substring("picture".length()))));
                } else if (profile.has(name)) {
                    answer.put(name, profile.get(name));
                }
            }
            return new u(answer, null);
        } catch (JSONException e) {
            return new u(null, new FacebookException(e.getMessage()));
        }
    }
}
