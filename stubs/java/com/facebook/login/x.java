package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/** Stand-in for a login result (R8 name x): the granted token and permissions. */
public final class x {
    public final AccessToken a;
    public final Set<String> b;

    public x(AccessToken token, Set<String> grantedPermissions) {
        this.a = token;
        this.b = grantedPermissions;
    }
}
