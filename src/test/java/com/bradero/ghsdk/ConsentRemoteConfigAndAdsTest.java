/*
 * Exercises the SDK's consent, remote config and ad bridges by invoking their private static JNI
 * entry points through reflection, with a launched game activity as the Activity argument. Each
 * entry point takes a listener and data pair, and its completion comes back as a recorded engine
 * call carrying that pair, so each result can be matched to its request. Results are produced on
 * the main looper, which is drained after each asynchronous call before asserting. Setup clears
 * the three bridge instances and the main activity before launch, then resets the engine record.
 */
package com.bradero.ghsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bradero.ghsdk.reflection.admob.AdMob;
import com.bradero.ghsdk.reflection.firebase.RemoteConfig;
import com.bradero.ghsdk.reflection.ump.UMP;

import org.bradero.lib.GF2Activity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.Device;
import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class ConsentRemoteConfigAndAdsTest {
    private GF2Activity activity;

    @Before
    public void startGame() {
        // Clearing the main activity and each bridge's stored instance before launch makes every
        // test build its bridges anew against the newly launched activity.
        Util.setMainActivity(null);
        ReflectionHelpers.setStaticField(UMP.class, "_instance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "_instance", null);
        ReflectionHelpers.setStaticField(AdMob.class, "_instance", null);
        activity = Device.launch();
        Engine.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the arguments one JNIOnCompleted call should record: listener, data, event and result
     * as ints, and an empty string; int literals such as 1 widen to long here, so the boxed values
     * are Longs and compare equal to the recorded ones.
     */
    private static List<Object> completed(long listener, long data, Types.JNIEventType event, Types.ResultCode result) {
        return Arrays.asList(listener, data, event.toInt(), result.toInt(), "");
    }

    // Consent

    @Test
    public void consentFlowThenPrivacyOptionsForm() throws Exception {
        ReflectionHelpers.callStaticMethod(UMP.class, "_startConsentFlowFromJNI", ClassParameter.from(long.class, 1L),
                ClassParameter.from(long.class, 2L), ClassParameter.from(Activity.class, activity));
        idle();
        boolean required = ReflectionHelpers.callStaticMethod(UMP.class, "_isPrivacyOptionsFormRequiredFromJNI");
        ReflectionHelpers.callStaticMethod(UMP.class, "_showPrivacyOptionsFormFromJNI", ClassParameter.from(long.class, 3L), ClassParameter.from(long.class, 4L));
        idle();
        String consentData = ReflectionHelpers.callStaticMethod(UMP.class, "_getConsentDataFromJNI");

        assertEquals(Arrays.asList(completed(1, 2, Types.JNIEventType.UMP_ConsentFlowFinished, Types.ResultCode.Success),
                completed(3, 4, Types.JNIEventType.UMP_PrivacyOptionsFormDismissed, Types.ResultCode.Success)), Engine.calls("JNIOnCompleted"));
        assertTrue(required);
        // Consent data arrives as a JSON string of IAB TCF keys, here with gdprApplies 1 and
        // purpose consents as eleven 1 characters.
        JSONObject consent = new JSONObject(consentData);
        assertEquals(1, consent.getInt("IABTCF_gdprApplies"));
        assertEquals("11111111111", consent.getString("IABTCF_PurposeConsents"));
    }

    @Test
    public void secondConsentFlowAndEarlyPrivacyFormReportUnknown() {
        // Before any flow has run, consent data is an empty JSON object, and the privacy form
        // requested now reports Unknown.
        assertEquals("{}", ReflectionHelpers.callStaticMethod(UMP.class, "_getConsentDataFromJNI"));
        ReflectionHelpers.callStaticMethod(UMP.class, "_showPrivacyOptionsFormFromJNI", ClassParameter.from(long.class, 3L), ClassParameter.from(long.class, 4L));
        // Both starts use the same pair, so the record holds the early form at index 0, the first
        // flow at index 1, which is not checked, and the second flow at index 2, which reports
        // Unknown.
        for (int start = 0; start < 2; start++) {
            ReflectionHelpers.callStaticMethod(UMP.class, "_startConsentFlowFromJNI", ClassParameter.from(long.class, 1L),
                    ClassParameter.from(long.class, 2L), ClassParameter.from(Activity.class, activity));
            idle();
        }

        List<List<Object>> results = Engine.calls("JNIOnCompleted");
        assertEquals(completed(3, 4, Types.JNIEventType.UMP_PrivacyOptionsFormDismissed, Types.ResultCode.Unknown), results.get(0));
        assertEquals(completed(1, 2, Types.JNIEventType.UMP_ConsentFlowFinished, Types.ResultCode.Unknown), results.get(2));
    }

    // Remote config

    @Test
    public void remoteConfigDefaultsFetchAndTypedGetters() {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("daily_bonus_coins", 100L);
        defaults.put("sdk_banner_text", "Hello");
        // Defaults are handed over before initialising, and the setter reports acceptance with
        // true.
        assertTrue((boolean) ReflectionHelpers.callStaticMethod(RemoteConfig.class, "_setDefaultConfigFromJNI", ClassParameter.from(Map.class, defaults)));
        ReflectionHelpers.callStaticMethod(RemoteConfig.class, "_initializeFromJNI", ClassParameter.from(long.class, 7L),
                ClassParameter.from(long.class, 8L), ClassParameter.from(Activity.class, activity));
        idle();
        ReflectionHelpers.callStaticMethod(RemoteConfig.class, "_fetchAndActivateFromJNI", ClassParameter.from(long.class, 9L), ClassParameter.from(long.class, 10L));
        idle();

        assertEquals(Arrays.asList(completed(7, 8, Types.JNIEventType.RC_Initialized, Types.ResultCode.Success),
                completed(9, 10, Types.JNIEventType.RC_FetchedAndActivated, Types.ResultCode.Success)), Engine.calls("JNIOnCompleted"));
        // After fetch and activate, the fetched 250 replaces the default 100, keys with no default
        // such as shop_discount read their fetched values, and sdk_banner_text keeps its default
        // Hello.
        assertEquals(250L, (long) ReflectionHelpers.callStaticMethod(RemoteConfig.class, "_getLongValueFromJNI",
                ClassParameter.from(String.class, "daily_bonus_coins"), ClassParameter.from(long.class, 0L)));
        assertEquals(0.25, (double) ReflectionHelpers.callStaticMethod(RemoteConfig.class, "_getDoubleValueFromJNI",
                ClassParameter.from(String.class, "shop_discount"), ClassParameter.from(double.class, 0.0)), 0);
        assertTrue((boolean) ReflectionHelpers.callStaticMethod(RemoteConfig.class, "_getBooleanValueFromJNI",
                ClassParameter.from(String.class, "holiday_event_enabled"), ClassParameter.from(boolean.class, false)));
        assertEquals("Hello", ReflectionHelpers.callStaticMethod(RemoteConfig.class, "_getStringValueFromJNI",
                ClassParameter.from(String.class, "sdk_banner_text"), ClassParameter.from(String.class, "")));
        // A key with no default and no fetched value returns the fallback passed in.
        assertEquals("fallback", ReflectionHelpers.callStaticMethod(RemoteConfig.class, "_getStringValueFromJNI",
                ClassParameter.from(String.class, "missing"), ClassParameter.from(String.class, "fallback")));
    }

    // Ads bridge

    private static void ads(String entryPoint, Object... args) {
        // Chooses the parameter type reflection must match for each argument: Long to long,
        // Integer to int, Activity to Activity and anything else to String, so ads(name, 1L, 3L,
        // activity, 0, "unit") calls a method taking long, long, Activity, int, String.
        ClassParameter<?>[] parameters = new ClassParameter<?>[args.length];
        for (int index = 0; index < args.length; index++) {
            Object arg = args[index];
            Class<?> type = arg instanceof Long ? long.class : arg instanceof Integer ? int.class : arg instanceof Activity ? Activity.class : String.class;
            parameters[index] = new ClassParameter(type, arg);
        }
        ReflectionHelpers.callStaticMethod(AdMob.class, entryPoint, parameters);
        // Draining the looper after every call lets each load or show finish before the next
        // bridge call.
        idle();
    }

    @Test
    public void interstitialAndRewardedAdsThroughTheBridge() {
        // Ad type 0 loads and shows the interstitial unit and type 1 the rewarded unit; every call
        // reuses listener 1 with its own data value.
        ads("_initializeFromJNI", 1L, 2L, activity);
        ads("_loadAdFromJNI", 1L, 3L, activity, 0, "interstitial-unit");
        ads("_loadAdFromJNI", 1L, 4L, activity, 1, "rewarded-unit");
        ads("_showAdFromJNI", 1L, 5L, activity, 0);
        ads("_showAdFromJNI", 1L, 6L, activity, 1);

        // Each show reports showed, impression and dismissed in that order, and only the rewarded
        // show adds a reward between impression and dismissal.
        assertEquals(Arrays.asList("AdMobOnInitialized", "AdMobOnAdLoaded", "AdMobOnAdLoaded",
                "AdMobOnAdShowedFSContent", "AdMobOnAdImpression", "AdMobOnAdDismissedFSContent",
                "AdMobOnAdShowedFSContent", "AdMobOnAdImpression", "AdMobOnUserEarnedReward", "AdMobOnAdDismissedFSContent"),
                Engine.names().stream().filter(name -> name.startsWith("AdMobOn")).collect(Collectors.toList()));
        assertTrue(((String) Engine.calls("AdMobOnInitialized").get(0).get(2)).contains("READY"));
        // The reward carries listener 1, data 6 and ad type 1 from the rewarded show.
        assertEquals(Arrays.asList(1L, 6L, 1), Engine.calls("AdMobOnUserEarnedReward").get(0));
    }

    @Test
    public void loadFailureAndShowingNothingAreReported() {
        ads("_initializeFromJNI", 1L, 2L, activity);
        // An empty unit id makes the load fail; the first three failure arguments are listener,
        // data and ad type, and any further ones are not checked.
        ads("_loadAdFromJNI", 1L, 3L, activity, 0, "");
        ads("_showAdFromJNI", 1L, 4L, activity, 0);

        List<Object> failed = Engine.calls("AdMobOnAdFailedToLoad").get(0);
        assertEquals(Arrays.asList(1L, 3L, 0), failed.subList(0, 3));
        // Showing with nothing loaded reports exactly one show failure, carrying listener 1, data
        // 4 and type 0.
        assertEquals(Collections.singletonList(Arrays.asList(1L, 4L, 0)), Engine.calls("AdMobOnAdFailedToShowFSContent"));
    }
}
