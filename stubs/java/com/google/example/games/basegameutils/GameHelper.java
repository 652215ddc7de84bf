package com.google.example.games.basegameutils;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Play Games' sign-in helper. Sign-in answers on the main thread: it succeeds
 * against the stand-in account unless a test's own call to failNextSignIn said otherwise.
 * b = a connection is under way, r = automatic sign-in attempts allowed.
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
    public boolean b;
    public int r = 3;

    public GameHelper(GameHelperListener listener) {
        mListener = listener;
    }

    /** Makes the next sign-in fail; for tests. */
    public static void failNextSignIn() {
        nextSignInFails = true;
    }

    /** User-initiated sign-in. */
    public void b() {
        j();
    }

    public boolean f() {
        return mConnected;
    }

    public boolean isSignedIn() {
        return mConnected;
    }

    /** Connects. */
    public void j() {
        if (b || mConnected) {
            return;
        }
        b = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                b = false;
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

    /** Signs out. */
    public void l() {
        mConnected = false;
    }
}
