/*
 * Exercises RatingPrompt's dialogs by clicking buttons on the latest dialog Robolectric recorded,
 * then compares the native callbacks seen by Engine, in order, and the activity the game tried to
 * start. Answers in the first dialog lead through the native side to the like or dislike dialog,
 * and the buttons there decide whether prompting stops. Each test launches the game and resets
 * Engine first, so calls made at launch are not counted.
 */
package org.bradero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.play.core.review.b;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Device;
import standin.Engine;
import unnamed.SupportActivity;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {
    private GF2Activity activity;

    @Before
    public void startGame() {
        activity = Device.launch();
        Engine.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog on screen and returns the engine calls that followed. */
    private static List<String> press(int button) {
        Engine.reset();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets any work the click handler posted to the main looper run before the names
        // are read.
        idle();
        return Engine.names();
    }

    @Test
    public void deriverButtonsLeadToTheLikeOrDislikeDialog() {
        RatingPrompt.showRatingPromptDeriver();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you enjoy the game?", shadowOf(dialog).getTitle().toString());
        assertEquals(Collections.singletonList("nativeShowRatingPromptLike"), press(DialogInterface.BUTTON_POSITIVE));

        RatingPrompt.showRatingPromptDeriver();
        assertEquals(Collections.singletonList("nativeShowRatingPromptDislike"), press(DialogInterface.BUTTON_NEGATIVE));

        RatingPrompt.showRatingPromptDeriver();
        Engine.reset();
        // Cancelling, as the back key would, skips both follow-up dialogs and only continues the
        // flow.
        ShadowAlertDialog.getLatestDialog().cancel();
        idle();
        assertEquals(Collections.singletonList("nativeContinueDialogFlowAfterRatingPrompt"), Engine.names());
    }

    @Test
    public void likeRateOpensTheStorePageAndStopsPrompting() {
        RatingPrompt.showRatingPromptLike();

        assertEquals(Arrays.asList("nativeSetNeverShowRatingPrompt", "nativeContinueDialogFlowAfterRatingPrompt"), press(DialogInterface.BUTTON_POSITIVE));
        // The rate button opens the store page for the app's own package through a market URI.
        assertEquals("market://details?id=com.bradero.deliciousdinercooking", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAStoreOrMailAppTheLinksFailQuietlyAndPromptingGoesOn() {
        // With this, Robolectric throws ActivityNotFoundException for intents that no installed
        // app handles, as on a phone without a store or mail app.
        shadowOf(activity.getApplication()).checkActivities(true);

        RatingPrompt.showRatingPromptLike();
        // The failure is absorbed, and nativeSetNeverShowRatingPrompt is missing here, so the flag
        // is set only when the link opened.
        assertEquals(Collections.singletonList("nativeContinueDialogFlowAfterRatingPrompt"), press(DialogInterface.BUTTON_POSITIVE));
        RatingPrompt.showRatingPromptDislike();
        assertEquals(Collections.singletonList("nativeContinueDialogFlowAfterRatingPrompt"), press(DialogInterface.BUTTON_NEGATIVE));
        RatingPrompt.openMailSupport();
        GF2Activity.openStore();
        // Neither the two button links nor the direct calls started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void likeRemindLaterOnlyContinuesTheFlow() {
        RatingPrompt.showRatingPromptLike();

        assertEquals(Collections.singletonList("nativeContinueDialogFlowAfterRatingPrompt"), press(DialogInterface.BUTTON_NEUTRAL));
    }

    @Test
    public void dislikeFeedbackOpensTheSupportConversation() {
        RatingPrompt.showRatingPromptDislike();

        List<String> calls = press(DialogInterface.BUTTON_POSITIVE);

        // Feedback stops prompting and calls nativeGetPlayfabId before continuing, and it opens
        // SupportActivity in conversation mode.
        assertEquals(Arrays.asList("nativeSetNeverShowRatingPrompt", "nativeGetPlayfabId", "nativeContinueDialogFlowAfterRatingPrompt"), calls);
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), support.getComponent().getClassName());
        assertEquals("conversation", support.getStringExtra(SupportActivity.EXTRA_MODE));
    }

    @Test
    public void inAppReviewLaunchesTheFlowWhenThePlayStoreIsInstalled() {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        // Installing a package under the store app's name is the only setup this test adds over
        // the next one, so the review flow depends on that package being present.
        shadowOf(activity.getPackageManager()).installPackage(playStore);

        RatingPrompt.showNativeRatingPrompt();
        idle();

        assertEquals(b.ACTION_REVIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void inAppReviewWithoutThePlayStoreDoesNothing() {
        RatingPrompt.showNativeRatingPrompt();
        idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        // No fallback runs either: nothing is started and no native call is made.
        assertTrue(Engine.names().isEmpty());
    }

    @Test
    public void mailSupportCarriesTheGamesTexts() {
        RatingPrompt.openMailSupport();

        Intent mail = shadowOf(activity).getNextStartedActivity();
        // The support link is a mailto URI viewed with ACTION_VIEW, and its subject starts with
        // the game's name in brackets.
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:support@games.example?subject=[Delicious Diner Cooking] I need help with the game", mail.getDataString());
    }
}
