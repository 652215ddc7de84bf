/*
 * Robolectric tests drive a WebViewController that is built and navigated through its private
 * `_createObjectFromJni` and `_navigateFromJni` methods, reached by reflection, and check what its
 * web view, web view client and JavaScript interface do. Setup launches a GF2Activity and idles
 * the main looper. It then takes the web view from the controller and the client from the web
 * view's shadow, and clears Engine's record of calls. Each test then acts on the client or the
 * interface and reads back the shadow web view's state or the calls Engine recorded. The looper is
 * idled between steps because effects such as evaluated scripts and layout changes are only
 * visible after it runs.
 */
package com.bradero.ghsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.bradero.lib.GF2Activity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import standin.Device;
import standin.Engine;
import standin.ShadowBradeRoSdkLib;

@RunWith(RobolectricTestRunner.class)
public class WebViewControllerTest {
    private static final String PAGE = "https://offers.example/daily";
    private GF2Activity activity;
    private WebViewController controller;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void createOnTheMainActivity() {
        // Resetting the stored main activity first means the controller is created against the
        // activity launched on the next line, not one left behind by an earlier test.
        Util.setMainActivity(null);
        activity = Device.launch();
        controller = ReflectionHelpers.callStaticMethod(WebViewController.class, "_createObjectFromJni");
        // Idling runs whatever the factory queued on the main looper, so the web view and its
        // client exist before they are read.
        idle();
        webView = WebViewController.getWebView(controller);
        client = shadowOf(webView).getWebViewClient();
        // Engine's record is cleared after setup, so calls made while the controller was being
        // created never show up in a test's assertions.
        Engine.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The looper is idled before reading, so any script evaluation the controller posted has run
     * and the shadow reports the newest one.
     */
    private String lastJavascript() {
        idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /**
     * The whole response stream is read and decoded as UTF-8, which consumes it, so each response
     * can be read only once.
     */
    private static String body(WebResourceResponse response) throws Exception {
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void navigateShowsThePageThenClosesWithItsResult() {
        // The two longs 31 and 32 come back unchanged as the last two arguments of
        // WebViewOnClosed, which shows they travel with the navigation until it closes.
        ReflectionHelpers.callInstanceMethod(controller, "_navigateFromJni", ClassParameter.from(String.class, PAGE),
                ClassParameter.from(long.class, 31L), ClassParameter.from(long.class, 32L));
        idle();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(WebViewController.getRelLayout(controller).getParent());
        // The close button starts hidden and is shown once six seconds of looper time have passed,
        // so its reveal is delayed by at most that much.
        assertTrue(WebViewController.getCloseButton(controller).isHidden());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(WebViewController.getCloseButton(controller).isHidden());

        client.onPageStarted(webView, PAGE, null);
        // Starting a page injects a script that sets window.bradero to an empty object, before the
        // page's own code can call into it.
        assertTrue(lastJavascript().contains("window.bradero = {}"));
        client.onPageFinished(webView, PAGE);
        // About 400 ms after the page finishes, the layout from getRelLayout is taken off screen
        // and the one from getLinLayout is put up, with the close button visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNotNull(WebViewController.getLinLayout(controller).getParent());
        assertNull(WebViewController.getRelLayout(controller).getParent());
        assertEquals(View.VISIBLE, WebViewController.getCloseButton(controller).getVisibility());

        WebViewController.GhSdkJsInterface page = WebViewController.getJsInterface(controller);
        // The configuration is a JSON list of name/value pairs that reaches WebViewOnClosed as a
        // JSON object keyed by name: [{"name":"playfab","value":"PF-1"}] becomes
        // {"playfab":"PF-1"}.
        page.setGlobalIdConfiguration("[{\"name\":\"playfab\",\"value\":\"PF-1\"}]");
        page.done("unlocked");
        idle();

        // The expected arguments are 0 and 0 for status and code, the text given to done, the id
        // object and the two longs passed to navigate. Closing also removes both the layout and
        // the close button from their parents.
        assertEquals(Collections.singletonList(Arrays.asList(0, 0, "unlocked", "{\"playfab\":\"PF-1\"}", 31L, 32L)), Engine.calls("WebViewOnClosed"));
        assertNull(WebViewController.getLinLayout(controller).getParent());
        assertNull(WebViewController.getCloseButton(controller).getParent());
    }

    @Test
    public void closeButtonCancelsEvenAfterAPageThatEndedWithAResult() {
        // A Java callback passed to navigate records the status and message of each close, so the
        // two navigations below leave two entries in order.
        controller.navigate(PAGE, (status, code, message, ids) -> Engine.record("closed", status, message));
        idle();
        WebViewController.getJsInterface(controller).done("menu-42");
        idle();
        // The second navigation follows one that ended through done("menu-42"). Its close by
        // button must report kCancelled with an empty message rather than reuse the earlier
        // result.
        controller.navigate(PAGE, (status, code, message, ids) -> Engine.record("closed", status, message));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        WebViewController.getCloseButton(controller).performClick();
        idle();

        assertEquals(Arrays.asList(Arrays.asList(WebViewController.kSucceeded, "menu-42"), Arrays.asList(WebViewController.kCancelled, "")),
                Engine.calls("closed"));
    }

    @Test
    public void accountCallsRoundTripThroughTheCore() {
        WebViewController.GhSdkJsInterface page = WebViewController.getJsInterface(controller);
        // Debug level makes the account calls get logged, and the last assertion then checks that
        // the refresh token never appears in the logged text.
        ShadowBradeRoSdkLib.logLevel = Types.LogLevel.Debug.toInt();

        // Each account call answers by evaluating a window.bradero callback whose first argument
        // is null on success, followed by the result where there is one.
        page._setAccount("{\"id\":\"chef-7\",\"accessToken\":\"at\",\"refreshToken\":\"rt\"}");
        assertEquals("window.bradero._setAccountCB(null);", lastJavascript());
        page._getAccount();
        String account = lastJavascript();
        page._clearAccount();
        assertEquals("window.bradero._clearAccountCB(null);", lastJavascript());
        // Reading the account after it was cleared answers with an error object carrying code "45"
        // instead of null.
        page._getAccount();

        assertTrue(account, account.startsWith("window.bradero._getAccountCB(null, ") && account.contains("\"id\":\"chef-7\"") && account.contains("\"refreshToken\":\"rt\""));
        assertTrue(lastJavascript().contains("\"code\":\"45\""));
        // AccountSet receives the id, access token and refresh token in that order, taken from the
        // JSON given to _setAccount.
        assertEquals(Arrays.asList("chef-7", "at", "rt"), Engine.calls("AccountSet").get(0));
        assertFalse(Engine.calls("LoggerLog").toString().contains("\"refreshToken\":\"rt\""));
    }

    @Test
    public void cachedFilesAreServed() throws Exception {
        File cache = activity.getCacheDir();
        Files.write(new File(cache, "offer.js").toPath(), "showOffer();".getBytes(StandardCharsets.UTF_8));
        // The manifest maps each URL to a file name, MIME type and encoding, and the second
        // argument names the directory those files sit in. The client then serves a matching URL
        // from that file.
        ReflectionHelpers.callStaticMethod(WebViewController.class, "_syncCacheDataFromJni",
                ClassParameter.from(String.class, "{\"cache\":[{\"url\":\"https://cdn.example/offer.js\",\"encoding\":\"utf-8\","
                        + "\"mimeType\":\"application/javascript\",\"fileName\":\"offer.js\"}]}"),
                ClassParameter.from(String.class, cache.getPath()));

        WebResourceResponse served = client.shouldInterceptRequest(webView, "https://cdn.example/offer.js");

        assertEquals("application/javascript", served.getMimeType());
        assertEquals("showOffer();", body(served));
        // A URL missing from the manifest gives null, which under WebViewClient's contract lets
        // the web view fetch it itself.
        assertNull(client.shouldInterceptRequest(webView, "https://cdn.example/other.js"));
    }

    @Test
    public void outsideLinksGoToActionView() {
        controller.navigate(PAGE, (status, code, message, ids) -> { });
        idle();
        // Returning true keeps the web view from loading the link. The market: link is instead
        // started as an ACTION_VIEW intent on the activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.bradero.deliciousdinercooking"));

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.bradero.deliciousdinercooking", view.getDataString());
        // The host decides, not the path: this URL contains offers.example only in its path, so it
        // is still sent out as an intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/offers.example/next"));
        assertEquals("https://elsewhere.example/offers.example/next", shadowOf(activity).getNextStartedActivity().getDataString());
        // A link on the page's own host also returns true, yet ends up loaded in the same web
        // view, so the controller calls loadUrl itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://offers.example/next"));
        assertEquals("https://offers.example/next", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void devEndpointsClearTheCacheAndFetchTheCoresLogs() throws Exception {
        // The warning is logged before the logs endpoint is queried, so the body returned below
        // contains "shop: no offers today".
        Logger.warn("shop", "no offers today");

        // Dev endpoints answer in JSONP form: the callback parameter, a space, then the result
        // object in parentheses, as in "cb ({ \"result\": true })".
        WebResourceResponse cleared = client.shouldInterceptRequest(webView, "https://localhost.sdk.devtools.example/dev/set?action=cache&callback=cb");
        WebResourceResponse logs = client.shouldInterceptRequest(webView, "https://localhost.sdk.devtools.example/dev/get?action=logs&callback=cb");
        WebResourceResponse unknown = client.shouldInterceptRequest(webView, "https://localhost.sdk.devtools.example/dev/get?action=other&callback=cb");

        assertEquals("cb ({ \"result\": true })", body(cleared));
        assertEquals(1, Engine.calls("UrlCacheManagerClear").size());
        assertTrue(body(logs).contains("shop: no offers today"));
        // An unknown action answers with result false and a message that repeats the action name.
        assertEquals("cb ({ \"result\": false, \"message\": \"Unknown action other\" })", body(unknown));
    }
}
