/*
 * Robolectric tests of FacebookConnector's static entry points: login, cancelled login, logout,
 * user email, name and picture, graph requests while signed out, login when the login activity
 * cannot be found, and SDK initialization. Setup launches the activity, logs out so that no token
 * carries over from another test, and clears Engine's record. The logIn helper plays the whole
 * login round trip. It takes the FacebookActivity intent started for result and builds that
 * activity from it. It answers with an account or cancels, hands the result back to the game
 * activity and idles the looper so the connector's callbacks reach Engine.
 */
package org.bradero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.content.ComponentName;

import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.login.v;
import com.facebook.x;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Device;
import standin.Engine;
import unnamed.AppEventsActivation;

@RunWith(RobolectricTestRunner.class)
public class FacebookConnectorTest {
    private static final String ACCOUNT_ID = "100000000000001";
    private GF2Activity activity;

    @Before
    public void startGame() {
        activity = Device.launch();
        FacebookConnector.facebookLogoutStatic();
        Engine.reset();
    }

    /** Logs in through the login screen stand-in, answering with its account or cancelling. */
    private void logIn(boolean answerWithAccount) {
        FacebookConnector.facebookLoginStatic();
        // Login must start FacebookActivity for a result, and that exact intent is reused to build
        // the login screen so it sees the same request.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        FacebookActivity loginScreen = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        if (answerWithAccount) {
            loginScreen.logIn();
        } else {
            loginScreen.cancel();
        }
        // The login screen's result code and intent are delivered back to the game activity as an
        // activity result, and idling lets the connector's callbacks run.
        shadowOf(activity).receiveResult(started.intent, shadowOf(loginScreen).getResultCode(), shadowOf(loginScreen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginAnsweredWithTheAccountLeavesAValidToken() {
        logIn(true);

        // A successful login makes exactly one engine call, and the token, user id and access
        // token string read back afterwards match the account.
        assertEquals(Collections.singletonList("nativeOnFacebookLoginSuccess"), Engine.names());
        assertTrue(FacebookConnector.hasValidFacebookAccessTokenStatic());
        assertEquals(ACCOUNT_ID, FacebookConnector.getFacebookUserIdStatic());
        assertFalse(FacebookConnector.getFacebookAccessTokenStatic().isEmpty());
    }

    @Test
    public void cancelledLoginReportsCancel() {
        logIn(false);

        assertEquals(Collections.singletonList("nativeOnFacebookLoginCancel"), Engine.names());
        // A cancelled login makes exactly one engine call and leaves no valid token.
        assertFalse(FacebookConnector.hasValidFacebookAccessTokenStatic());
    }

    @Test
    public void logoutClearsTheToken() {
        logIn(true);

        FacebookConnector.facebookLogoutStatic();

        assertFalse(FacebookConnector.hasValidFacebookAccessTokenStatic());
        // After logout the user id reads as an empty string, not null.
        assertEquals("", FacebookConnector.getFacebookUserIdStatic());
    }

    @Test
    public void emailAndNameAndPictureReachTheEngine() {
        logIn(true);
        Engine.reset();

        FacebookConnector.requestUserEmailStatic();
        // The picture URL is built from the user id, with the requested width 100 and height 80
        // placed in its path.
        FacebookConnector.requestUserNameAndPictureStatic(100, 80);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(Arrays.asList("player@example.com")), Engine.calls("nativeSetUserEmail"));
        assertEquals(Arrays.asList(Arrays.asList(ACCOUNT_ID)), Engine.calls("nativeSetUserId"));
        assertEquals(Arrays.asList(Arrays.asList("Stand-in Player", "https://graph.example/" + ACCOUNT_ID + "/picture.width(100).height(80)", "Stand-in")),
                Engine.calls("nativeSetUserNameAndPicture"));
    }

    @Test
    public void graphRequestWithNobodySignedInReportsAnError() {
        // With nobody signed in after setup's logout, the request reports only an error. Arguments
        // 1 to 4 repeat the path, the fields and the two numbers 0 and 25, while the first
        // argument is not checked.
        FacebookConnector.graphRequestStatic("/me/friends", "id,name", 0, 25);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Engine.calls("nativeGraphRequestResult").isEmpty());
        assertEquals(Arrays.asList("/me/friends", "id,name", 0, 25), Engine.calls("nativeGraphRequestError").get(0).subList(1, 5));
    }

    @Test
    public void loginWithoutTheLoginScreenReportsAndThrows() {
        // Removing FacebookActivity from the package manager means the login intent cannot
        // resolve.
        shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(activity, FacebookActivity.class));

        try {
            FacebookConnector.facebookLoginStatic();
            fail("expected the failed login to throw");
        } catch (FacebookException expected) {
            // The failed login throws a FacebookException whose message starts with "Log in
            // attempt failed". It still logs "fb_mobile_login_complete" as its last event and
            // starts no activity.
            assertTrue(expected.getMessage().startsWith("Log in attempt failed"));
        }

        List<String> logged = v.a.a(activity).getEvents();
        assertEquals("fb_mobile_login_complete", logged.get(logged.size() - 1));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void initializeSdkEnablesTheUserSettingsAndAppEvents() {
        FacebookConnector.initializeSdkStatic();

        assertTrue(x.c());
        assertTrue(x.d());
        assertTrue(x.b());
        // Initialization turns on all three checked settings and activates app events with the app
        // id "FACEBOOK_APP_ID".
        assertEquals("FACEBOOK_APP_ID", AppEventsActivation.activatedAppId);
    }
}
