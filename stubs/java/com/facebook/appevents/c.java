package com.facebook.appevents;

import com.facebook.AccessToken;
import com.facebook.h;

import java.util.Date;

/** Stand-in for the access token's static side (R8 name c): the current token and whether it is active. */
public final class c {
    public static AccessToken i() {
        return h.f.e().a();
    }

    public static boolean o() {
        AccessToken token = i();
        return token != null && !new Date().after(token.a);
    }
}
