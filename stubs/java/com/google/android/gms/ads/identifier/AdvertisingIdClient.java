package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Stand-in for Play services' advertising id: one random id per installation, kept in its preferences. */
public class AdvertisingIdClient {
    /**
     * Play services throws when this is called on the main thread; this stub never does.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(StoredId.of(context, "advertising_id"));
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /** A random id made once and kept in the stand-ins' preferences. */
    public static final class StoredId {
        public static synchronized String of(Context context, String name) {
            SharedPreferences preferences = context.getSharedPreferences("play_services_ids", Context.MODE_PRIVATE);
            String id = preferences.getString(name, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString(name, id).apply();
            }
            return id;
        }
    }
}
