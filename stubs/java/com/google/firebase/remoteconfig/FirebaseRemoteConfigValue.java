package com.google.firebase.remoteconfig;

/** Stand-in for a remote config value. */
public interface FirebaseRemoteConfigValue {
    long asLong();

    double asDouble();

    String asString();

    boolean asBoolean();

    int getSource();
}
