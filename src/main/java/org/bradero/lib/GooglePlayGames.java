/*
 * Bridges Google Play sign-in between the game helper owned by the main GF2Activity and native
 * code. Static entry points look up the activity on every call and pass sign-in, sign-out and
 * connect requests to its helper. A shared instance records, through onSignInSucceeded or
 * onSignInFailed, that a sign-in attempt has ended, and it forwards the outcome to native
 * callbacks.
 */
package org.bradero.lib;

public class GooglePlayGames {
    private static final int RC_ACHIEVEMENTS_INTENT_RESULT = 7000;
    private static GooglePlayGames m_Instance;
    private boolean m_GooglePlayInitialized = false;

    /**
     * The first object constructed becomes the shared instance. Later objects are not registered,
     * so their callbacks still reach native code, but gameCircleIsInitialized never reads their
     * flag.
     */
    public GooglePlayGames() {
        if (m_Instance == null) {
            m_Instance = this;
        }
    }

    public static GF2Activity getActivity() {
        return GF2Activity.mainActivity.get();
    }

    public static GooglePlayGames Instance() {
        if (m_Instance == null) {
            m_Instance = new GooglePlayGames();
        }
        return m_Instance;
    }

    public static boolean gameCircleIsConnected() {
        return getActivity().getGameHelper().isSignedIn();
    }

    public static boolean gameCircleIsInitialized() {
        return Instance().m_GooglePlayInitialized;
    }

    public static void postStartSignIn() {
        getActivity().getGameHelper().beginUserInitiatedSignIn();
    }

    public static void postStartSignOut() {
        // Sign-out needs both a live session and a finished sign-in attempt. Otherwise the call
        // does nothing.
        if (getActivity().getGameHelper().isSignedIn() && Instance().m_GooglePlayInitialized) {
            getActivity().getGameHelper().signOut();
        }
    }

    public static void showAchievementWindow() {
    }

    public static void triggerStoreApiStatic() {
        Instance().triggerStoreApi();
    }

    public static void updateAchievement(String achievementId, float percentComplete) {
    }

    public void onSignInFailed() {
        nativeOnGameCenterLoginFailed();
        this.m_GooglePlayInitialized = true;
    }

    public void onSignInSucceeded() {
        this.m_GooglePlayInitialized = true;
        nativeOnGameCenterLoginSucceed();
    }

    public void triggerStoreApi() {
        // Only connects when the helper is neither connected nor already connecting.
        if (!getActivity().getGameHelper().isSignedIn() && !getActivity().getGameHelper().mConnecting) {
            getActivity().getGameHelper().connect();
        }
    }

    public static native void nativeOnGameCenterLoginFailed();

    public static native void nativeOnGameCenterLoginSucceed();
}
