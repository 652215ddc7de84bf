package com.google.firebase.remoteconfig;

import unnamed.vs;

/** Stand-in for the remote config settings. */
public class FirebaseRemoteConfigSettings {
    final vs settings;

    private FirebaseRemoteConfigSettings(vs settings) {
        this.settings = settings;
    }

    public static class Builder {
        private final vs settings = new vs();

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            // Takes negative values, unlike Firebase, which throws IllegalArgumentException.
            settings.b = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(settings);
        }
    }
}
