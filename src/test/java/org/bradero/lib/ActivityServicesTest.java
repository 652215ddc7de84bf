/*
 * Robolectric tests of the services GF2Activity and its helper classes expose: customer support
 * screens, the soft keyboard, dialogs, Play Games sign-in, store, share and clipboard, the PlayFab
 * title hand-off, key and memory events, tracking events, a stalled main thread and process
 * termination. Most tests launch the activity with Device.launch and call one static entry point.
 * They then read the result from Robolectric shadows (started intents, dialogs, input method,
 * killed processes) or from the calls recorded by Engine and by the AppsFlyerLib instance. Two
 * static helpers idle the main looper and build the player field map used by the support tests.
 */
package org.bradero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.appsflyer.AppsFlyerLib;
import com.bradero.game.R;
import com.bradero.game.Tracker;
import com.google.example.games.basegameutils.GameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Device;
import standin.Engine;
import unnamed.HelpshiftCore;
import unnamed.SharedCache;
import unnamed.SupportActivity;
import unnamed.UserDataSetter;

@RunWith(RobolectricTestRunner.class)
public class ActivityServicesTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The keys mirror what the support screen is given, all values being strings. Keys that start
     * with TAG_ are treated as tags, and installDate holds seconds that come out as a long.
     */
    private static HashMap<String, String> playerInfo() {
        HashMap<String, String> info = new HashMap<>();
        info.put("playfabId", "PF-1");
        info.put("facebookName", "Ann");
        info.put("valueInUSD", "12.5");
        info.put("installDate", "1700000000");
        info.put("daysSinceInstall", "30");
        info.put("globalId", "G-9");
        info.put("level", "42");
        info.put("chapter_name", "Paris");
        info.put("buildVersion", "3.1");
        info.put("TAG_SPENDER", "spender");
        return info;
    }

    /**
     * The support config stores each custom field as a map holding a "value" entry, and this pulls
     * that value out by field name.
     */
    private static Object field(Map<?, ?> cifs, String name) {
        return ((Map<?, ?>) cifs.get(name)).get("value");
    }

    // Customer support

    @Test
    public void supportScreenCarriesThePlayersFields() {
        GF2Activity activity = Device.launch();

        GF2Activity.showCustomerSupportLayout(playerInfo());

        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), support.getComponent().getClassName());
        assertEquals("support", support.getStringExtra(SupportActivity.EXTRA_MODE));
        Map<?, ?> config = (Map<?, ?>) support.getSerializableExtra(SupportActivity.EXTRA_CONFIG);
        Map<?, ?> cifs = (Map<?, ?>) config.get("cifs");
        // Keys are renamed on the way: valueInUSD becomes ltv, playfabId becomes player_id,
        // facebookName becomes player_name and the TAG_ entries become tags. installDate
        // "1700000000" becomes install_date as the long 1700000000L.
        assertEquals("12.5", field(cifs, "ltv"));
        assertEquals(1700000000L, field(cifs, "install_date"));
        assertEquals("PF-1", field(cifs, "player_id"));
        assertEquals("Ann", field(cifs, "player_name"));
        assertEquals("Paris", field(cifs, "chapter_name"));
        assertEquals("spender", field(cifs, "tags"));
        // buildVersion goes to customMetadata under "Build version" rather than to the custom
        // fields, and playfabId is also set as the support user id.
        assertEquals("3.1", ((Map<?, ?>) config.get("customMetadata")).get("Build version"));
        assertEquals("PF-1", UserDataSetter.userData.get("userId"));
    }

    @Test
    public void supportTagsAreJoinedWithCommasAndAMissingInstallDateStaysEmpty() {
        GF2Activity activity = Device.launch();
        HashMap<String, String> info = playerInfo();
        // Without installDate, install_date is an empty string rather than a number.
        info.remove("installDate");
        info.put("TAG_VIP", "vip");
        info.put("TAG_EARLY", "early");

        GF2Activity.showCustomerSupportLayout(info);

        Map<?, ?> config = (Map<?, ?>) shadowOf(activity).getNextStartedActivity().getSerializableExtra(SupportActivity.EXTRA_CONFIG);
        // Tags are joined with ", " in HashMap order, which is not fixed, so the test checks the
        // count and membership instead of the exact string.
        List<String> tags = Arrays.asList(((String) field((Map<?, ?>) config.get("cifs"), "tags")).split(", "));
        assertEquals("", field((Map<?, ?>) config.get("cifs"), "install_date"));
        assertEquals(3, tags.size());
        assertTrue(tags.containsAll(Arrays.asList("spender", "vip", "early")));
    }

    @Test
    public void conversationOpensForTheEnginesPlayer() {
        GF2Activity activity = Device.launch();
        // Removing "api" from the shared cache beforehand shows that opening a conversation puts
        // an entry back there.
        SharedCache.cache.remove("api");

        GF2Activity.showCustomerSupportLayoutConversation();

        Intent conversation = shadowOf(activity).getNextStartedActivity();
        assertEquals("conversation", conversation.getStringExtra(SupportActivity.EXTRA_MODE));
        Map<?, ?> cifs = (Map<?, ?>) ((Map<?, ?>) conversation.getSerializableExtra(SupportActivity.EXTRA_CONFIG)).get("cifs");
        // The player id comes from Engine.PLAYFAB_ID rather than from a passed map, and the
        // channel is set to "Rating prompt".
        assertEquals(Engine.PLAYFAB_ID, field(cifs, "player_id"));
        assertEquals("Rating prompt", field(cifs, "channel"));
        assertNotNull(SharedCache.cache.get("api"));
    }

    @Test
    public void supportIsNotOpenedBeforeTheSdkIsInstalled() {
        // A new process: the support SDK has not been set up yet.
        HelpshiftCore.initialized.set(false);
        HelpshiftCore.instance = null;
        // The activity is only created here, not fully launched. The first support request is made
        // before the looper has run the work queued during create, and it starts nothing.
        Device.preparePhone(0x30000, true);
        GF2Activity activity = Robolectric.buildActivity(GF2Activity.class).create().get();

        GF2Activity.showCustomerSupportLayout(playerInfo());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once idle has run that queued work, the same request starts the support activity.
        idle();
        GF2Activity.showCustomerSupportLayout(playerInfo());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    // Keyboard

    @Test
    public void keyboardSendsTypedTextWholeAndPrefillsWithoutEcho() {
        GF2Activity activity = Device.launch();
        // The first child of the main view is the GF2EditText that the keyboard entry points use.
        GF2EditText field = (GF2EditText) activity.getMainView().getChildAt(0);
        InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Clearing the record here lets the next assertions show that prefilling the field sends
        // nothing to the engine.
        Engine.reset();

        GF2EditText.showKeyboardExtended("Chef");
        assertEquals("Chef", field.getText().toString());
        assertTrue(shadowOf(input).isSoftInputVisible());
        assertTrue(Engine.names().isEmpty());

        // Typed text reaches the engine whole, once, when Done is pressed: "Chef" plus "s" is sent
        // as "Chefs", followed by "\n" for the Done action itself.
        field.append("s");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A back key before the input method closes reports one nativeLoseFocus, and hideKeyboard
        // then hides the soft input.
        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        GF2EditText.hideKeyboard();

        assertEquals(Arrays.asList(Collections.singletonList("Chefs"), Collections.singletonList("\n")), Engine.calls("nativeInsertText"));
        assertEquals(1, Engine.calls("nativeLoseFocus").size());
        assertFalse(shadowOf(input).isSoftInputVisible());
    }

    // Dialogs

    @Test
    public void messageBoxFromTheHandlerReportsItsButton() {
        Device.launch();

        // A message with code 1007 carrying a DialogMessage makes the handler show an alert with
        // that text. Pressing its positive button reports the title together with the label "OK".
        Message.obtain(GF2Activity.m_Handler, 1007, new DialogMessage("Saved", "Your game was saved.")).sendToTarget();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Your game was saved.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Collections.singletonList(Arrays.asList("Saved", "OK")), Engine.calls("nativeMessageBoxResponsed"));
    }

    @Test
    public void emptyLabelHidesItsButton() {
        GF2Activity activity = Device.launch();

        // Create takes the title, the message, then the positive, negative and neutral labels. The
        // empty negative label makes that button GONE, while the others stay visible.
        Dialog dialog = GhMessageBoxDialog.Create(activity, "Quit?", "Leave the restaurant?", "Yes", "", "Later");
        dialog.show();

        assertEquals(View.VISIBLE, ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.VISIBLE, ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void progressDialogHoldsTheActivityIndicator() {
        Device.launch();

        // The progress dialog is read from NativeUI's private field by reflection, and its layout
        // must contain the activity indicator view.
        Dialog progress = ReflectionHelpers.getField(NativeUI.Instance(), "m_ProgressDialog");

        assertNotNull(progress.findViewById(R.id.activity_indicator));
    }

    // Play Games

    @Test
    public void playGamesSignInAndOut() {
        Device.launch();

        // Sign-in is posted, so the looper must idle before the state reads as connected. Sign-out
        // is checked without idling, so its effect is visible at once.
        GooglePlayGames.postStartSignIn();
        idle();
        assertTrue(GooglePlayGames.gameCircleIsConnected());
        assertTrue(GooglePlayGames.gameCircleIsInitialized());
        GooglePlayGames.postStartSignOut();

        assertFalse(GooglePlayGames.gameCircleIsConnected());
        assertEquals(1, Engine.calls("nativeOnGameCenterLoginSucceed").size());
    }

    @Test
    public void playGamesFailedSignInIsReported() {
        Device.launch();
        // The next sign-in attempt is made to fail, so triggering the store API reports
        // nativeOnGameCenterLoginFailed once and leaves the state disconnected.
        GameHelper.failNextSignIn();

        GooglePlayGames.triggerStoreApiStatic();
        idle();

        assertEquals(1, Engine.calls("nativeOnGameCenterLoginFailed").size());
        assertFalse(GooglePlayGames.gameCircleIsConnected());
    }

    // Small services

    @Test
    public void storeShareAndClipboard() {
        GF2Activity activity = Device.launch();

        GF2Activity.openStore();
        GF2Activity.showNativeShare("Come cook with me!");
        GF2Activity.setTextOnClipboardStatic("PF-CODE-1");

        // The shadow hands back started intents newest first, so the share chooser comes out
        // before the store intent started earlier.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.bradero.deliciousdinercooking", shadowOf(activity).getNextStartedActivity().getDataString());
        // The chooser wraps the ACTION_SEND intent, whose text extra holds the shared message.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Come cook with me!", share.getStringExtra(Intent.EXTRA_TEXT));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("PF-CODE-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void playfabTitleFromTheIntentIsHandedOnOnce() {
        // The title id arrives as an intent extra, and a pause and resume cycle follows. Two
        // processing calls still pass "TITLE42" to the engine only once.
        Device.launch(new Intent(Intent.ACTION_MAIN).putExtra(GF2Activity.BUNDLE_PLAYFABTITLEID_KEY, "TITLE42")).pause().resume();

        GF2Activity.processPlayfabHardcodedData();
        GF2Activity.processPlayfabHardcodedData();

        assertEquals(Collections.singletonList(Collections.singletonList("TITLE42")), Engine.calls("nativeProcessPlayfabHardcodedData"));
    }

    @Test
    public void keysAndMemoryWarningsReachTheEngine() {
        GF2Activity activity = Device.launch();
        // The record is cleared after launch so that only the key and memory calls below are
        // counted.
        Engine.reset();

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // These three memory events give only two hard memory warnings, so one of them is not
        // reported.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);

        assertEquals(Arrays.asList(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), Engine.calls("nativeDispatchKeyEvent").get(0));
        assertEquals(2, Engine.calls("nativeHardMemoryWarning").size());
    }

    @Test
    public void trackerEventsAndGlobalIdGoToAppsFlyer() {
        Device.launch();

        Tracker.SetGlobalID("G-77");
        // The repeated key "level" keeps its last value, so the logged map is {level=5}. The
        // second event has more values than keys and is logged with an empty map.
        Tracker.TrackCustomEvent("level_up", new String[] {"level", "level"}, new String[] {"4", "5"}, "");
        // A non-empty last argument replaces the customer user id set by SetGlobalID, so "G-78" is
        // the id that remains.
        Tracker.TrackCustomEvent("shop_open", new String[] {"tab"}, new String[] {"gems", "extra"}, "G-78");

        List<String> events = AppsFlyerLib.getInstance().getLoggedEvents();
        List<Map<String, Object>> values = AppsFlyerLib.getInstance().getLoggedValues();
        assertEquals(Arrays.asList("level_up", "shop_open"), events.subList(events.size() - 2, events.size()));
        assertEquals(Collections.singletonMap("level", "5"), values.get(values.size() - 2));
        assertTrue(values.get(values.size() - 1).isEmpty());
        assertEquals("G-78", AppsFlyerLib.getInstance().getCustomerUserId());
    }

    @Test
    public void unansweredMainThreadIsReportedAsAnAnr() throws InterruptedException {
        Device.launch();
        int before = AppsFlyerLib.getInstance().getLoggedEvents().size();

        List<String> events = AppsFlyerLib.getInstance().getLoggedEvents();
        // The main looper is never idled here, so work posted to it stays unanswered. The loop
        // waits on real time, up to 12 seconds in 100 ms steps, for an "anr" event logged after
        // launch.
        for (int waited = 0; waited < 12000 && !events.subList(before, events.size()).contains("anr"); waited += 100) {
            Thread.sleep(100);
            events = AppsFlyerLib.getInstance().getLoggedEvents();
        }

        // The index found in the sublist is shifted by before to give the event's position in the
        // full list, whose matching values map must hold the player id.
        int anr = events.subList(before, events.size()).indexOf("anr") + before;
        assertEquals(Collections.singletonMap("playfab_id", Engine.PLAYFAB_ID), AppsFlyerLib.getInstance().getLoggedValues().get(anr));
    }

    @Test
    public void terminateProcessKillsIt() {
        Device.launch();

        // terminateProcess kills the current process, which the shadow records against this
        // process id.
        GF2Activity.terminateProcess();

        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
