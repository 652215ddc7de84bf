package com.google.example.games.basegameutils;

import androidx.fragment.app.FragmentActivity;

/** Stand-in for Play Games' base activity: owns the GameHelper and receives its sign-in results. */
public abstract class BaseGameActivity extends FragmentActivity implements GameHelper.GameHelperListener {
    private GameHelper mHelper;

    public GameHelper getGameHelper() {
        if (mHelper == null) {
            mHelper = new GameHelper(this);
        }
        return mHelper;
    }

    protected boolean isSignedIn() {
        return getGameHelper().isSignedIn();
    }
}
