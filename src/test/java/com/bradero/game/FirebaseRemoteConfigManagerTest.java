/*
 * Initialises the game's remote config manager with eight typed defaults and reads values back
 * through its static typed getters. Each test starts from a launched device, a cleared manager
 * instance and an empty engine record, so the fetch result and native callbacks seen belong to
 * that test alone. A fetch either replaces some defaults and reports success to the native side,
 * or, with the server property pointing at an unreachable server, reports failure and leaves the
 * defaults in place.
 */
package com.bradero.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;

import standin.Device;
import standin.Engine;
import unnamed.ss;

@RunWith(RobolectricTestRunner.class)
public class FirebaseRemoteConfigManagerTest {

    @Before
    public void startGame() {
        Device.launch();
        // Clearing the stored instance keeps a manager from an earlier test, with its fetched
        // values, out of this one.
        ReflectionHelpers.setStaticField(FirebaseRemoteConfigManager.class, "m_Instance", null);
        Engine.reset();
    }

    @After
    public void restoreServer() {
        // The failure test sets this property, so clearing it after every test stops it reaching
        // later tests in the same JVM.
        System.clearProperty(ss.SERVER_PROPERTY);
    }

    private static void initializeWithDefaults() {
        HashMap<String, Object> defaults = new HashMap<>();
        defaults.put("daily_bonus_coins", 100);
        defaults.put("holiday_event_enabled", false);
        defaults.put("shop_discount", 0.1f);
        defaults.put("welcome_text", "Welcome!");
        defaults.put("max_energy", 30);
        defaults.put("tutorial_enabled", true);
        defaults.put("energy_refill_minutes", 7.5f);
        defaults.put("menu_theme", "summer");
        FirebaseRemoteConfigManager.staticInitialize(defaults);
        // The fetch finishes through tasks posted to the main looper, so running them here puts
        // the callback and fetched values in place before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fetchedValuesReplaceDefaultsAndOthersKeepThem() {
        initializeWithDefaults();

        assertEquals(1, Engine.calls("nativeOnRemoteConfigFetchSuccess").size());
        // Fetched values win over defaults: 100 becomes 250, false becomes true and 0.1 becomes
        // 0.25, while keys the fetch leaves out, from max_energy down, keep their defaults.
        assertEquals(250, FirebaseRemoteConfigManager.staticGetIntValue("daily_bonus_coins"));
        assertTrue(FirebaseRemoteConfigManager.staticGetBoolValue("holiday_event_enabled"));
        assertEquals(0.25f, FirebaseRemoteConfigManager.staticGetFloatValue("shop_discount"), 0f);
        assertEquals("Welcome back, chef!", FirebaseRemoteConfigManager.staticGetStringValue("welcome_text"));
        assertEquals(30, FirebaseRemoteConfigManager.staticGetIntValue("max_energy"));
        assertTrue(FirebaseRemoteConfigManager.staticGetBoolValue("tutorial_enabled"));
        assertEquals(7.5f, FirebaseRemoteConfigManager.staticGetFloatValue("energy_refill_minutes"), 0f);
        assertEquals("summer", FirebaseRemoteConfigManager.staticGetStringValue("menu_theme"));
    }

    @Test
    public void unknownKeyReadsAsEmpty() {
        initializeWithDefaults();

        // A key with neither a default nor a fetched value reads as each type's zero: 0, 0f, false
        // and an empty string.
        assertEquals(0, FirebaseRemoteConfigManager.staticGetIntValue("unknown"));
        assertEquals(0f, FirebaseRemoteConfigManager.staticGetFloatValue("unknown"), 0f);
        assertFalse(FirebaseRemoteConfigManager.staticGetBoolValue("unknown"));
        assertEquals("", FirebaseRemoteConfigManager.staticGetStringValue("unknown"));
    }

    @Test
    public void unreachableServerReportsFailureAndKeepsDefaults() {
        System.setProperty(ss.SERVER_PROPERTY, "stubs/data/no_such_server.json");

        initializeWithDefaults();

        // With the server unreachable, the failure callback is the only engine call recorded, and
        // the coin default of 100 survives.
        assertEquals(Collections.singletonList("nativeOnRemoteConfigFetchFailed"), Engine.names());
        assertEquals(100, FirebaseRemoteConfigManager.staticGetIntValue("daily_bonus_coins"));
    }
}
