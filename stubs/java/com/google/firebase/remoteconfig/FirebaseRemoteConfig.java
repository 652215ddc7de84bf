package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ah;
import unnamed.b3;
import unnamed.bh;
import unnamed.qg0;
import unnamed.ss;
import unnamed.xr;
import unnamed.xs;

/**
 * Stand-in for Firebase Remote Config's public API: the same remote config as the game's (the
 * app's R8 names), with the same server values file.
 */
public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;
    private static FirebaseRemoteConfig instance;
    private final ss config;

    private FirebaseRemoteConfig(ss config) {
        this.config = config;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(((qg0) xr.c().b(qg0.class)).b("firebase"));
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.call(config.b, new b3(config, settings.settings, (byte) 3));
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        try {
            Map<String, String> values = new HashMap<>();
            for (Map.Entry<String, Object> entry : defaults.entrySet()) {
                // Every value becomes its String.valueOf text, so a byte[] default turns into the
                // array's identity text, unlike Firebase, which decodes byte arrays as strings.
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            ah builder = bh.d();
            builder.a = new JSONObject(values);
            return config.e.d(builder.a()).continueWith(task -> null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Boolean> fetchAndActivate() {
        // This stub reads the values file on every call and ignores the minimum fetch interval,
        // which Firebase honours before fetching again.
        return config.a();
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        return new Value(config.g.b(key));
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (String key : config.keys()) {
            all.put(key, getValue(key));
        }
        return all;
    }

    private static final class Value implements FirebaseRemoteConfigValue {
        private final xs value;

        Value(xs value) {
            this.value = value;
        }

        @Override
        public long asLong() {
            return value.c();
        }

        @Override
        public double asDouble() {
            try {
                return value.d().isEmpty() ? 0 : Double.parseDouble(value.d());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("[Value: " + value.d() + "] cannot be converted to a double.", e);
            }
        }

        @Override
        public String asString() {
            return value.d();
        }

        @Override
        public boolean asBoolean() {
            return value.a();
        }

        @Override
        public int getSource() {
            return value.source;
        }
    }
}
