package com.google.example.games.basegameutils;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Play Games' sign-in helper. Sign-in answers on the main thread: it succeeds
 * against the stand-in account unless a test's own call to failNextSignIn said otherwise.
 */
public class GameHelper {
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private static boolean nextSignInFails;
    private final GameHelperListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;
    public boolean mConnecting;
    public int mMaxAutoSignInAttempts = 3;

    public GameHelper(GameHelperListener listener) {
        mListener = listener;
    }

    /** Makes the next sign-in fail; for tests. */
    public static void failNextSignIn() {
        nextSignInFails = true;
    }

    public void beginUserInitiatedSignIn() {
        connect();
    }

    public boolean isSignedIn() {
        return mConnected;
    }

    public void connect() {
        if (mConnecting || mConnected) {
            return;
        }
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnecting = false;
                if (nextSignInFails) {
                    nextSignInFails = false;
                    mListener.onSignInFailed();
                } else {
                    mConnected = true;
                    mListener.onSignInSucceeded();
                }
            }
        });
    }

    public void signOut() {
        mConnected = false;
    }
}
