package com.facebook;

import java.util.Date;
import java.util.Set;

/** Stand-in for the Facebook access token: a = expiry, e = token string, i = user id. */
public final class AccessToken {
    public final Date a;
    public final String e;
    public final String i;
    public final Set<String> permissions;

    public AccessToken(String token, String userId, Date expires, Set<String> permissions) {
        this.e = token;
        this.i = userId;
        this.a = expires;
        this.permissions = permissions;
    }
}
