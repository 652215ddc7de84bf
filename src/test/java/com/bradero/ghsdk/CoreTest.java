/*
 * Checks the SDK core as the game meets it at start: provider start-up, lifecycle forwarding,
 * shared storage and its content provider, log filtering, reachability, HTTP requests, the
 * developer gesture and AppsFlyer events. Calls bound for native code are observed as named
 * entries in the engine record, and the log level is set on the shadowed native library. Before
 * each test the main activity and the shared storage instance are cleared, so each launch begins
 * from fresh process state.
 */
package com.bradero.ghsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sun.net.httpserver.HttpServer;

import org.bradero.lib.GF2Activity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import standin.Device;
import standin.Engine;
import standin.ShadowBradeRoSdkLib;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * The provider's shared storage URI, used by every query and insert below; inserts on other
     * paths are refused.
     */
    private static final Uri STORAGE = Uri.parse("content://" + BradeRoSDKProvider.AUTHORITY + "/" + BradeRoSDKProvider.SHARED_STORAGE_PATH);

    @Before
    public void newProcess() {
        Util.setMainActivity(null);
        ReflectionHelpers.setStaticField(SharedStorage.class, "_instance", null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void providerStartsTheSdkWithTheGame() {
        // Launching alone brings the SDK up: the native library loads, the activity becomes the
        // main activity, and the provider's onCreate has logged to Crashlytics.
        GF2Activity activity = Device.launch();

        assertTrue(BradeRoSdkLib.isNativeLibLoaded());
        assertSame(activity, Util.getMainActivity());
        // The test package differs from the GHOS app id, so this process is not treated as that
        // app.
        assertFalse(Util.isGHOSApp());
        assertFalse(Platform.getAppSetId().isEmpty());
        assertFalse(Util.getAdId().isEmpty());
        assertEquals("com.bradero.deliciousdinercooking", Util.getAppId());
        assertTrue(FirebaseCrashlytics.getInstance().getLogs().toString().contains("[early-logger:bradero-sdk-provider] onCreate: called"));
    }

    @Test
    public void mainActivityLifecycleReachesTheCore() {
        ActivityController<GF2Activity> game = Device.launch(new android.content.Intent());
        // Resetting after launch leaves only the lifecycle steps below in the record.
        Engine.reset();

        // Recreating from resumed records pause and stop, then resume for the new activity, while
        // destroy and create add nothing, giving Pause, Resume, then Pause, Stop, Resume, then
        // Pause, Stop.
        game.pause().resume().recreate();
        game.pause().stop().destroy();

        assertEquals(Arrays.asList("AppLifecyclePause", "AppLifecycleResume", "AppLifecyclePause", "AppLifecycleStop",
                "AppLifecycleResume", "AppLifecyclePause", "AppLifecycleStop"),
                Engine.names().stream().filter(name -> name.startsWith("AppLifecycle")).collect(Collectors.toList()));
    }

    @Test
    public void gameStoresAndReadsThroughTheGhosApp() throws Exception {
        Device.launch();

        // Writes through the JNI entry and reads the same key back as a JSON string.
        ReflectionHelpers.callStaticMethod(SharedStorage.class, "_setJSONObjectFromJNI",
                ClassParameter.from(String.class, "profile"), ClassParameter.from(String.class, "{\"level\":7}"));
        String read = ReflectionHelpers.callStaticMethod(SharedStorage.class, "_getJSONObjectFromJNI", ClassParameter.from(String.class, "profile"));

        assertEquals(7, new JSONObject(read).getInt("level"));
        // A key never written reads as null.
        assertNull(SharedStorage.instance().getJSONObject("missing"));
    }

    @Test
    public void providerRefusesOutsideTheGhosAppAndBadRequests() {
        Device.launch();
        BradeRoSDKProvider provider = Robolectric.buildContentProvider(BradeRoSDKProvider.class).create().get();
        ContentValues one = new ContentValues();
        one.put("profile", "{\"level\":3}");
        // Before the GHOS check passes, query and insert both return null.
        assertNull(provider.query(STORAGE, new String[] {"profile"}, null, null, null));
        assertNull(provider.insert(STORAGE, one));

        // A context reporting the GHOS package id marks the process as the GHOS app, after which
        // the provider serves requests.
        Util.checkIsGHOSApp(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return Util.GHOS_APP_ID;
            }
        });
        // Copying one and adding a second key makes two a two-entry insert, which is refused just
        // as the unknown path is.
        ContentValues two = new ContentValues(one);
        two.put("other", "{}");
        assertNull(provider.insert(Uri.parse("content://" + BradeRoSDKProvider.AUTHORITY + "/other"), one));
        assertNull(provider.insert(STORAGE, two));
        assertEquals("application/json", provider.getType(STORAGE));
        // A valid insert returns the storage URI, is readable by query, and forwards one
        // SharedStorageSetJSONObject call with key and value.
        assertEquals(STORAGE, provider.insert(STORAGE, one));
        Cursor cursor = provider.query(STORAGE, new String[] {"profile"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("{\"level\":3}", cursor.getString(0));
        assertEquals(Collections.singletonList(Arrays.asList("profile", "{\"level\":3}")), Engine.calls("SharedStorageSetJSONObject"));
    }

    @Test
    public void coresLogLevelFiltersMessages() {
        Device.launch();
        // With the level at Warn, debug messages are dropped before reaching the core.
        ShadowBradeRoSdkLib.logLevel = Types.LogLevel.Warn.toInt();

        Logger.debug("tag", "hidden");
        Logger.warn("tag", "shown at 100%");

        // Warn is passed as 3, and the single percent sign reaches the core doubled as %%.
        assertEquals(Collections.singletonList(Arrays.asList(3, "tag", "shown at 100%%")), Engine.calls("LoggerLog"));
        assertEquals(Types.LogLevel.Warn, Logger.getLogLevel());
    }

    @Test
    public void reachabilityChangesReachTheCore() throws InterruptedException {
        GF2Activity activity = Device.launch();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is active when reachability initialises, so the first update
        // reports 1.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        boolean initialized = ReflectionHelpers.callStaticMethod(Reachability.class, "_initializeFromJNI");
        // Removing the active network yields the second update, 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        List<List<Object>> updates = Engine.calls("ReachabilityUpdateStatus");
        // Updates come from a timer, so the test polls every 50 ms for up to 5 seconds until two
        // are recorded.
        for (int waited = 0; waited < 5000 && updates.size() < 2; waited += 50) {
            Thread.sleep(50);
            updates = Engine.calls("ReachabilityUpdateStatus");
        }

        // The process ends: without a main activity the reachability timer stops at its next tick.
        Util.setMainActivity(null);
        assertTrue(initialized);
        assertEquals(Arrays.asList(Collections.singletonList(1), Collections.singletonList(0)), updates);
    }

    @Test
    public void httpGetAndPostToALoopbackServer() throws Exception {
        // Port 0 lets the system pick a free loopback port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler echoes method, X-Game header and request body, separated by spaces, with
        // status 201.
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            exchange.sendResponseHeaders(201, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/save";
            // GET passes headers as a JSON object and an empty body, while POST passes a body and
            // an empty header string.
            HttpResponse get = Util.sendHttpRequest(url, "", Types.HTTPMethod.Get.toInt(), "{\"X-Game\":\"diner\"}", 2000);
            HttpResponse post = Util.sendHttpRequest(url, "{\"chef\":\"Zoë\"}", Types.HTTPMethod.Post.toInt(), "", 2000);

            assertEquals(201, (int) ReflectionHelpers.getField(get, "_code"));
            assertEquals("GET diner ", new String((byte[]) ReflectionHelpers.getField(get, "_data"), StandardCharsets.UTF_8));
            // The server's header class keeps one leading capital in names, so Content-Type comes
            // back as Content-type.
            assertEquals("text/plain", new JSONObject(get._getHeadersJSON()).getString("Content-type"));
            // The POST set no X-Game header, so getFirst gave null and the echo holds the word
            // null; the accented name checks the UTF-8 round trip.
            assertEquals("POST null {\"chef\":\"Zoë\"}", new String((byte[]) ReflectionHelpers.getField(post, "_data"), StandardCharsets.UTF_8));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void fiveMultiTouchTapsRecogniseTheDevGesture() {
        GF2Activity activity = Device.launch();
        // The gesture callback carries this value, 77.
        ReflectionHelpers.callStaticMethod(DevMode.class, "_initializeFromJni", ClassParameter.from(long.class, 77L));
        // Child 1 of the main view is the GL surface that receives the touches.
        GLSurfaceView surface = (GLSurfaceView) ((ViewGroup) activity.getMainView()).getChildAt(1);

        for (int tap = 0; tap < 5; tap++) {
            long now = SystemClock.uptimeMillis();
            MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            pointers[1].id = 1;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // Each tap is pointer 0 down, a second pointer down at index 1 encoded in the action's
            // pointer index bits, then up; five such taps give exactly one recognised gesture.
            surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                    2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }

        assertEquals(Collections.singletonList(Collections.singletonList(77L)), Engine.calls("DevModeOnGestureRecognized"));
    }

    @Test
    public void appsFlyerEventsByReflection() {
        Device.launch();

        // Only the last two logged events are compared, so events logged earlier do not matter;
        // the checkout is logged as af_initiated_checkout with the product id under af_content_id.
        AppsFlyer.trackEvent("ghsdk_session", Collections.<String, Object>singletonMap("length", 12));
        AppsFlyer.trackInitiatedCheckout("gems", 1.99, "USD");

        List<String> events = AppsFlyerLib.getInstance().getLoggedEvents();
        assertEquals(Arrays.asList("ghsdk_session", "af_initiated_checkout"), events.subList(events.size() - 2, events.size()));
        assertEquals("gems", AppsFlyerLib.getInstance().getLoggedValues().get(events.size() - 1).get("af_content_id"));
    }
}
