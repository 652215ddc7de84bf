package org.bradero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.FacebookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

import standin.Device;
import standin.Engine;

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
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        FacebookActivity loginScreen = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        if (answerWithAccount) {
            loginScreen.logIn();
        } else {
            loginScreen.cancel();
        }
        shadowOf(activity).receiveResult(started.intent, shadowOf(loginScreen).getResultCode(), shadowOf(loginScreen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginAnsweredWithTheAccountLeavesAValidToken() {
        logIn(true);

        assertEquals(Collections.singletonList("nativeOnFacebookLoginSuccess"), Engine.names());
        assertTrue(FacebookConnector.hasValidFacebookAccessTokenStatic());
        assertEquals(ACCOUNT_ID, FacebookConnector.getFacebookUserIdStatic());
        assertFalse(FacebookConnector.getFacebookAccessTokenStatic().isEmpty());
    }

    @Test
    public void cancelledLoginReportsCancel() {
        logIn(false);

        assertEquals(Collections.singletonList("nativeOnFacebookLoginCancel"), Engine.names());
        assertFalse(FacebookConnector.hasValidFacebookAccessTokenStatic());
    }

    @Test
    public void logoutClearsTheToken() {
        logIn(true);

        FacebookConnector.facebookLogoutStatic();

        assertFalse(FacebookConnector.hasValidFacebookAccessTokenStatic());
        assertEquals("", FacebookConnector.getFacebookUserIdStatic());
    }

    @Test
    public void emailAndNameAndPictureReachTheEngine() {
        logIn(true);
        Engine.reset();

        FacebookConnector.requestUserEmailStatic();
        FacebookConnector.requestUserNameAndPictureStatic(100, 80);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(Arrays.asList("player@example.com")), Engine.calls("nativeSetUserEmail"));
        assertEquals(Arrays.asList(Arrays.asList(ACCOUNT_ID)), Engine.calls("nativeSetUserId"));
        assertEquals(Arrays.asList(Arrays.asList("Stand-in Player", "https://graph.example/" + ACCOUNT_ID + "/picture.width(100).height(80)", "Stand-in")),
                Engine.calls("nativeSetUserNameAndPicture"));
    }

    @Test
    public void graphRequestWithNobodySignedInReportsAnError() {
        FacebookConnector.graphRequestStatic("/me/friends", "id,name", 0, 25);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Engine.calls("nativeGraphRequestResult").isEmpty());
        assertEquals(Arrays.asList("/me/friends", "id,name", 0, 25), Engine.calls("nativeGraphRequestError").get(0).subList(1, 5));
    }
}
