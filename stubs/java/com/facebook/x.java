package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the SDK user settings manager (R8 name x): auto-init (d), auto-logging of app
 * events (e) and advertiser id collection (f), each off until set, kept in shared preferences.
 */
public final class x {
    public static final x a = new x();
    public static final AtomicBoolean b = new AtomicBoolean(false);
    public static final w d = new w("auto_init_enabled");
    public static final w e = new w("auto_event_logging_enabled");
    public static final w f = new w("advertiser_id_collection_enabled");

    /**
     * An unset setting reads as off here; the Facebook SDK falls back to the app manifest's
     * metadata, then to on.
     */
    public static boolean c() {
        return Boolean.TRUE.equals(d.c);
    }

    public static boolean d() {
        return Boolean.TRUE.equals(e.c);
    }

    public static boolean b() {
        return Boolean.TRUE.equals(f.c);
    }

    private static SharedPreferences preferences() {
        return m.a().getSharedPreferences("com.facebook.sdk.USER_SETTINGS", Context.MODE_PRIVATE);
    }

    public void n(w setting) {
        preferences().edit().putBoolean(setting.key, Boolean.TRUE.equals(setting.c))
                .putLong(setting.key + "_ts", setting.d).apply();
    }

    public void f() {
        if (b.compareAndSet(false, true)) {
            for (w setting : new w[] {d, e, f}) {
                if (setting.c == null && preferences().contains(setting.key)) {
                    setting.c = preferences().getBoolean(setting.key, false);
                }
                if (setting.c != null) {
                    n(setting);
                }
            }
        }
    }
}
