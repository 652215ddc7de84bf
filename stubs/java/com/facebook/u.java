package com.facebook;

import org.json.JSONObject;

/** Stand-in for a Graph response (R8 name u): b = raw JSON, c = parsed JSON, d = error or null. */
public final class u {
    public final String b;
    public final JSONObject c;
    public final FacebookException d;

    public u(JSONObject json, FacebookException error) {
        this.c = json;
        this.b = json == null ? null : json.toString();
        this.d = error;
    }
}
