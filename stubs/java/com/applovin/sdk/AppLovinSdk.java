package com.applovin.sdk;

import android.content.Context;

/** Stand-in for the AppLovin SDK: one instance per process; the mediation debugger only counts its openings. */
public class AppLovinSdk {
    private static AppLovinSdk instance;
    private int debuggerShown;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void showMediationDebugger() {
        debuggerShown++;
    }

    public int getMediationDebuggerShownCount() {
        return debuggerShown;
    }
}
