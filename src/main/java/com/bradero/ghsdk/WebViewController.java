/*
 * Runs a full-screen WebView overlay for SDK pages and links those pages to native purchase,
 * consent and account features. Every view change happens on the main looper. Public calls such as
 * navigate, clear, close and runJavascript post messages or runnables to _handler. Its switch
 * builds the view, loads a URL, swaps the spinner overlay for the page, toggles the close button
 * and removes the overlay. GhSdkWebViewClient sends outside links to other apps, answers dev-tools
 * requests and serves cached files from disk; GhSdkJsInterface is exposed to page script as
 * "bradero" and answers each call by running a callback script in the page. The result Bundle
 * built by _setUnlockConfiguration travels in the CLOSE message to the CompletionEvent given to
 * navigate.
 */
package com.bradero.ghsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bradero.ghsdk.reflection.ump.UMP;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BundleHelper;
import unnamed.ErrorReporter;
import unnamed.StringUtils;

/**
 * Each instance owns one WebView and its two layouts. The constructor only queues CREATE_WEBVIEW,
 * so the view exists only after the main looper handles that message. Messages posted later
 * without a delay run after it, because a Handler delivers them in order.
 */
@SuppressWarnings("rawTypes")
/*package*/ class WebViewController {

    /**
     * Message codes for the switch in _handler; each one is handled on the main thread.
     */
    private static final int CREATE_WEBVIEW = 1;
    private static final int NAVIGATE = 2;
    private static final int CLOSE = 3;
    private static final int CHANGE_CLOSE_BUTTON = 4;
    private static final int LOAD_DATA = 5;
    private static final int HIDE_SPINNER = 6;
    private static final int SHOW_CLOSE_BUTTON = 7;

    /**
     * Cache index keyed by the exact resource URL string. It is static, so all controllers share
     * it. _syncCacheDataFromJni fills it, and shouldInterceptRequest and the dev "get cache"
     * action read it, always while holding _mutex.
     */
    private static Map<String, JSONObject> _cacheData = new HashMap<>();
    /**
     * Directory that holds the cached files, each named by its entry's "fileName"; null until a
     * sync succeeds.
     */
    private static String _cachePath = null;
    /**
     * Guards _cacheData, _cachePath and _closeButtonChangedByJs. Because it is static, it is
     * shared across all instances.
     */
    private static final Object _mutex = new Object();
    /**
     * Guards _url and _webViewDisplayed together with attaching and detaching the layouts, so
     * CLOSE and HIDE_SPINNER cannot interleave.
     */
    private static final Object _mutexView = new Object();
    private Activity _activity;
    private LinearLayout _linLayout = null;
    private RelativeLayout _relLayout = null;
    private WebView _webView = null;
    private FloatingActionButton _closeButton = null;
    private Handler _handler = null;
    /**
     * Set by navigate and called from the CLOSE case; it stays set after it fires.
     */
    private CompletionEvent _completionEvent = null;
    /**
     * Concurrent because bridge calls write it off the main thread while CLOSE reads it on the
     * main thread.
     */
    private Map<String, String> _idsForGlobalId = new ConcurrentHashMap<>();
    private ProgressBar _spinner = null;
    /**
     * True once the page layout has replaced the spinner overlay; it tells CLOSE which layout to
     * detach.
     */
    private boolean _webViewDisplayed = false;
    /**
     * URL being shown. It becomes null on close or loadData, which stops a late HIDE_SPINNER from
     * attaching the page layout.
     */
    private String _url = null;
    /**
     * Set when page script configures the close button, so the delayed SHOW_CLOSE_BUTTON leaves
     * that choice alone; navigate resets it.
     */
    private boolean _closeButtonChangedByJs = false;
    /**
     * Result with keys status, code and msg that is sent on close. Null means no result is
     * recorded yet, and _close then records a cancelled one.
     */
    private Bundle _paywallResult = null;
    private GhSdkJsInterface _jsInterface;

    /**
     * Values passed as the status argument of CompletionEvent.onFinished.
     */
    public static final int kSucceeded = 0;
    public static final int kCancelled = 1;
    public static final int kFailed = 2;

    /**
     * Called on the main thread from the CLOSE case with the recorded result and the ids the page
     * registered through setGlobalIdConfiguration.
     */
    public interface CompletionEvent {
        void onFinished(int status, int errorCode, String errorMessage, Map<String, String> idsForGlobalId);
    }

    public WebViewController(Activity activity) {
        _activity = activity;

        // Bound to the main looper, so any thread can post and all view work still runs on the UI
        // thread.
        _handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CREATE_WEBVIEW:
                        _createWebView();
                        break;
                    case NAVIGATE:
                        // NAVIGATE carries its URL in a Bundle under the key "url".
                        Bundle navigateData = (Bundle) msg.obj;
                        String url = navigateData.getString("url");
                        _navigate(url);
                        break;
                    case CLOSE:
                        // Clearing _url and stopping the load first keeps a queued HIDE_SPINNER
                        // from attaching the page again. Then whichever layout is attached right
                        // now is removed: the page layout if it is displayed, otherwise the
                        // spinner overlay.
                        synchronized (_mutexView) {
                            _url = null;
                            _webView.stopLoading();

                            if (_webViewDisplayed) {
                                if (_linLayout.getParent() != null) {
                                    ((ViewGroup) _linLayout.getParent()).removeView(_linLayout);
                                }
                            } else {
                                if (_relLayout.getParent() != null) {
                                    ((ViewGroup) _relLayout.getParent()).removeView(_relLayout);
                                }
                            }
                            _closeButton.removeFromView();
                            _webViewDisplayed = false;
                        }

                        // Runs outside the lock. msg.obj is the Bundle that _close sent, and
                        // _close always fills it before sending, so the getters have data.
                        if (_completionEvent != null) {
                            Bundle data = (Bundle) msg.obj;
                            _completionEvent.onFinished(
                                    data.getInt("status"),
                                    data.getInt("code"),
                                    data.getString("msg"),
                                    _idsForGlobalId);
                        }
                        break;
                    case CHANGE_CLOSE_BUTTON:
                        // This `data` variable is declared in the CHANGE_CLOSE_BUTTON case;
                        // LOAD_DATA reuses it because all cases of a switch share one scope.
                        Bundle data = (Bundle) msg.obj;
                        _changeCloseButton(data.getString("conf"));
                        break;
                    case LOAD_DATA:
                        data = (Bundle) msg.obj;
                        _loadData(data.getString("data"));
                        break;
                    case HIDE_SPINNER:
                        // Arrives 350 ms after a page finishes without a redirect. It acts only
                        // while the spinner is still shown and a URL is set: it swaps the overlay
                        // for the page layout, then removes the close button and shows it again
                        // after the new layout. The button is shown here whatever
                        // _closeButtonChangedByJs says.
                        synchronized (_mutexView) {
                            if (!_webViewDisplayed) {
                                if (_url != null) {
                                    if (_relLayout.getParent() != null) {
                                        ((ViewGroup) _relLayout.getParent()).removeView(_relLayout);
                                    }
                                    _activity.addContentView(_linLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    _closeButton.removeFromView();
                                    _closeButton.showFloatingActionButton();
                                    _webViewDisplayed = true;
                                }
                            }
                        }
                        break;
                    case SHOW_CLOSE_BUTTON:
                        // Fallback posted 6000 ms after navigate; onPageFinished removes it. It
                        // shows the button only if page script has not set the button itself.
                        synchronized (_mutex) {
                            if (!_closeButtonChangedByJs) {
                                _changeCloseButton(new String("show"));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // Queues view creation instead of running it here, so the constructor can be called from
        // any thread.
        _handler.sendMessage(_handler.obtainMessage(CREATE_WEBVIEW));
    }

    /**
     * Handles navigation and resource loading for the controller's WebView.
     */
    public class GhSdkWebViewClient extends WebViewClient {
        /**
         * Set when this client reloads a URL itself. It suppresses HIDE_SPINNER for the page that
         * load replaced; onPageStarted clears it.
         */
        private boolean _isRedirected = false;
        /**
         * Must be set before the first callback; _initLayout sets it to the owning controller.
         */
        public WebViewController wvCtrl = null;

        /**
         * Expects "id" as a JSON array of product ids and "callback" as a function name, and
         * answers in JSONP form. For example, id=["a"] and callback=cb give "cb ([...])". An empty
         * array gives 422, a parse failure gives 422, and a null result from the inventory gives
         * 500.
         */
        private WebResourceResponse _productInformation(Uri uri) {
            WebResourceResponse response = null;

            final String callback = uri.getQueryParameter("callback");

            try {
                JSONArray idsArray = new JSONArray(uri.getQueryParameter("id"));
                if (idsArray.length() > 0) {
                    ArrayList<String> ids = new ArrayList();
                    for (int i = 0; i < idsArray.length(); i++) {
                        ids.add(idsArray.getString(i));
                    }

                    JSONArray response_data = InAppPurchase.instance().getProductInformation(ids);

                    if (response_data != null) {
                        String data = callback + " (" + response_data.toString() + ")";
                        response = new WebResourceResponse("application/json", "utf-8", new ByteArrayInputStream(data.getBytes(Charset.forName("UTF-8"))));
                    } else {
                        response = _createErrorResponse(500, "Inventory error", callback);
                    }
                } else {
                    response = _createErrorResponse(422, "Missing 'ids' parameter", callback);
                }
            } catch (JSONException e) {
                Logger.error("webview", e.toString());
                response = _createErrorResponse(422, "Not well-formed request", callback);
            }

            return response;
        }

        /**
         * Blocks the calling thread on the latch until the purchase listener fires. The listener
         * copies the result before counting down, so `result` is complete after await returns. On
         * success the reply holds the receipt; on failure it holds an empty receipt and an error
         * object with code and description.
         */
        private WebResourceResponse _purchaseProduct(Uri uri) {
            final String callback = uri.getQueryParameter("callback");
            final String productId = uri.getQueryParameter("id");

            WebResourceResponse response = null;

            if (productId != null && productId.length() != 0) {
                final CountDownLatch doneSignal = new CountDownLatch(1);
                final InAppPurchase.IapResult result = new InAppPurchase.IapResult();

                boolean success = InAppPurchase.instance().purchaseProduct(productId, new InAppPurchase.OnPurchaseFinishedListener() {
                    @Override
                    public void onPurchaseFinished(InAppPurchase.IapResult purchaseResult) {
                        result.copy(purchaseResult);
                        doneSignal.countDown();
                    }
                });

                if (!success) {
                    return _createErrorResponse(500, "Purchase error", callback);
                }

                try {
                    doneSignal.await();
                } catch (InterruptedException ex) {
                    Logger.error("webview", ex);
                    return _createErrorResponse(500, "Purchase error", callback);
                }

                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("result", result.success);

                    if (result.success) {
                        jsonObj.put("receipt", result.token);
                        jsonObj.put("error", null);
                    } else {
                        JSONObject errorSubobject = new JSONObject();
                        errorSubobject.put("code", result.errorCode);
                        errorSubobject.put("description", result.message);

                        jsonObj.put("receipt", "");
                        jsonObj.put("error", errorSubobject);
                    }

                    String data = callback + " (" + jsonObj.toString() + ")";
                    response = new WebResourceResponse("application/json", "utf-8", new ByteArrayInputStream(data.getBytes(Charset.forName("UTF-8"))));
                } catch (JSONException ex) {
                    Logger.error("webview", ex);
                    response = _createErrorResponse(500, "Purchase data error", callback);
                }
            } else {
                response = _createErrorResponse(422, "Missing 'id' parameter", callback);
            }

            return response;
        }

        /**
         * Action "cache" clears the URL cache when allowModifyData is true and otherwise lists the
         * cached entries. "logs" forwards every query parameter as one JSON object string to the
         * SDK log query. "purchases" resets purchases for both set and get paths. Any other action
         * gives 422 with the action's name.
         */
        private WebResourceResponse _devMode(Uri uri, boolean allowModifyData) {
            WebResourceResponse response;
            final String callback = uri.getQueryParameter("callback");
            final String action = uri.getQueryParameter("action");

            if (action != null && action.length() != 0) {
                if (action.equals("cache")) {
                    if (allowModifyData) {
                        BradeRoSdkLib.UrlCacheManagerClear();
                        response = _createJsonResponse(200, "{ \"result\": true }", callback);
                    } else {
                        synchronized (_mutex) {
                            // Copies the values while holding _mutex, so a concurrent sync cannot
                            // change the map during serialization.
                            JSONArray responseData = new JSONArray(_cacheData.values());
                            response = _createJsonResponse(200, responseData.toString(), callback);
                        }
                    }
                } else if (action.equals("logs")) {
                    try {
                        JSONObject query = new JSONObject();
                        // Every query parameter is included, so callback and action also appear in
                        // the query object.
                        for (String name: uri.getQueryParameterNames()) {
                            query.put(name, uri.getQueryParameter(name));
                        }
                        String responseData = BradeRoSdkLib.LoggerGetLogs(query.toString());
                        response = _createJsonResponse(200, responseData, callback);
                    } catch (JSONException e) {
                        response = _createErrorResponse(500, "Error parsing query parameters", callback);
                    }
                } else if (action.equals("purchases")) {
                    InAppPurchase.instance().resetPurchases();
                    response = _createJsonResponse(200, "{ \"result\": true }", callback);
                } else {
                    String message = "Unknown action ".concat(action);
                    response = _createErrorResponse(422, message, callback);
                }
            } else {
                response = _createErrorResponse(422, "Missing 'action' parameter", callback);
            }
            return response;
        }

        /**
         * Wraps JSON in a UTF-8 JSONP body. For example, callback cb and {"a":1} give "cb
         * ({"a":1})".
         */
        private WebResourceResponse _createJsonResponse(int code, String jsonString, String callback) {
            String responseString = callback + " (" + jsonString + ")";
            return new WebResourceResponse("application/json", "utf-8", new ByteArrayInputStream(responseString.getBytes(Charset.forName("UTF-8"))));
        }

        private WebResourceResponse _createErrorResponse(int code, String errorMessage, String callback) {
            // The message is inserted as-is. For example, "Missing 'id' parameter" becomes {
            // "result": false, "message": "Missing 'id' parameter" }.
            String jsonString = StringUtils.concat("{ \"result\": false, \"message\": \"", errorMessage, "\" }");
            return _createJsonResponse(code, jsonString, callback);
        }

        /**
         * Returning true means the WebView does not load the URL itself: either an intent was
         * started or loadUrl was called here. If no activity can take the intent, the method
         * returns isForeignPage, so a same-origin market: or tel: link falls back to the WebView
         * and a foreign page is dropped.
         */
        private boolean _shouldOverrideUrlLoading(WebView view, String url) {
            boolean isXpaypalResponse = false;
            // Pages of another origin than the navigated one open outside, away from the bridge.
            boolean isForeignPage = false;

            try {
                // A scheme such as tel: makes new URL throw, which leaves both flags false; the
                // startsWith checks below still catch those schemes.
                URL tempUrl = new URL(url);
                isXpaypalResponse = ((tempUrl.getQuery() != null) && (tempUrl.getQuery().contains("forceopenindefaultbrowser=yes")));
                URL pageUrl = new URL(_url);
                isForeignPage = !(tempUrl.getProtocol() + "://" + tempUrl.getAuthority()).equals(pageUrl.getProtocol() + "://" + pageUrl.getAuthority());
            } catch (MalformedURLException e) {
                Logger.error("webview", e);
            }
            if ((url.startsWith("market://")) || (url.startsWith("vnd:youtube")) || (url.startsWith("tel:")) || (url.startsWith("mailto:")) || url.startsWith("intent://") || isXpaypalResponse || isForeignPage) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    safeStartActivity(_activity, intent);
                } catch (ActivityNotFoundException e) {
                    Logger.error("webview", e);
                    return isForeignPage;
                }
            } else {
                // Marks the reload so the finish of the superseded load does not schedule
                // HIDE_SPINNER.
                _isRedirected = true;
                view.loadUrl(url);
            }

            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.warn("webview", "onReceivedSslError: " + error.toString());
            // Cancels on any SSL error, so the load fails instead of going ahead.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!_isRedirected) {
                // The page finished, so the 6-second close-button fallback is dropped, and the
                // spinner is hidden 350 ms later. obtainMessage uses the outer _handler, which is
                // the same object as wvCtrl._handler when wvCtrl is the owning controller.
                wvCtrl._handler.removeMessages(WebViewController.SHOW_CLOSE_BUTTON);
                wvCtrl._handler.sendMessageDelayed(_handler.obtainMessage(WebViewController.HIDE_SPINNER), 350);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            _isRedirected = false;
            // Runs the bridge script again at every page start, so each new document gets the
            // window.bradero wrappers.
            _jsInterface.inject();
        }

        /**
         * The request-object overload for newer API levels; both overloads funnel into
         * _shouldOverrideUrlLoading.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return _shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return _shouldOverrideUrlLoading(view, url);
        }

        /**
         * The request-object overload for newer API levels; it delegates to the string form below.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return shouldInterceptRequest(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String urlString) {
            try {
                URL url = new URL(urlString);
                if ((url.getProtocol().compareTo("http") == 0 || url.getProtocol().compareTo("https") == 0)
                        && url.getHost().compareTo("localhost.sdk.devtools.example") == 0) {
                    // The set path may modify data (clear the cache); the get path only reads.
                    if (url.getPath().startsWith("/dev/set")) {
                        return _devMode(Uri.parse(urlString), true);
                    } else if (url.getPath().startsWith("/dev/get")) {
                        return _devMode(Uri.parse(urlString), false);
                    }
                } else {
                    synchronized (_mutex) {
                        // Lookup is by the exact URL string, so a different query string or a
                        // fragment misses the cache.
                        JSONObject resource = (JSONObject) _cacheData.get(urlString);
                        if (resource != null) {
                            // Each cached entry needs encoding, mimeType and fileName; if one is
                            // missing, a JSONException is logged and the request goes to the
                            // network.
                            String encoding = resource.getString("encoding");
                            String mimeType = resource.getString("mimeType");
                            String fileName = resource.getString("fileName");
                            File filePath = new File(_cachePath, fileName);
                            if (filePath.exists()) {
                                FileInputStream inputStream = new FileInputStream(filePath);
                                // Reads the whole file into memory while holding _mutex, using one
                                // read call sized to the file length.
                                byte[] data = new byte[(int) filePath.length()];
                                inputStream.read(data);
                                inputStream.close();

                                Logger.debug("webview", "Serving cached resource: " + urlString);
                                return new WebResourceResponse(mimeType, encoding, new ByteArrayInputStream(data));
                            }
                        }
                    }
                }
            } catch (MalformedURLException e) {
                Logger.error("webview", e);
            } catch (JSONException e) {
                Logger.error("webview", e);
            } catch (IOException e) {
                Logger.error("webview", e);
            }
            return null;
        }

        // Starts the activity through the SafeDK call wrapper; a null intent is ignored.
        public static void safeStartActivity(Activity activity, Intent intent) {
            com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            activity.startActivity(intent);
        }
    }

    /**
     * Shows page alerts as native dialogs titled with the application name.
     */
    public class GhSdkWebChromeClient extends WebChromeClient {
        private String _title;

        public GhSdkWebChromeClient(String title) {
            _title = title;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
            // The dialog cannot be cancelled, so the page's alert always ends through Ok and
            // result.confirm(). Returning true tells the WebView the alert was handled.
            new AlertDialog.Builder(_activity).setTitle(_title).setMessage(message)
                    .setPositiveButton("Ok", new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setCancelable(false).create().show();
            return true;
        }
    }

    /**
     * Tries the label resource first; when that throws (for example, labelRes 0 has no string), it
     * falls back to the PackageManager label. Returns an empty string if both fail.
     */
    private String _getApplicationName() {
        String appName = "";
        try {
            int labelRes = _activity.getApplicationInfo().labelRes;
            appName = _activity.getString(labelRes);
        } catch (Exception ex) {
            PackageManager pm = _activity.getPackageManager();
            try {
                String packageName = _activity.getApplicationInfo().packageName;
                ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                if (ai != null) {
                    appName = (String) pm.getApplicationLabel(ai);
                }
            } catch (Exception ex2) {
            }
        }
        return appName;
    }

    /**
     * Exposed to page script under the name "bradero". The WebView calls these methods on its own
     * background thread, so each answer is sent back through runJavascript, which hops to the main
     * thread. The public JS wrappers come from inject; they call the underscore-named methods
     * here, and those reply by calling the matching CB function in the page.
     */
    public final class GhSdkJsInterface {
        private static final String _tag = "ghsdk-js-interface";

        private WebViewController _wvCtrl;

        public GhSdkJsInterface(WebViewController wvCtrl) {
            this._wvCtrl = wvCtrl;
        }

        /**
         * Returns the value, or null after reporting when the key is missing or null, is not a
         * string, or holds an empty string. For example, {"id":5} reports "not an string" and
         * returns null. A null jsonObject throws NullPointerException here.
         */
        private String _getStringValue(JSONObject jsonObject, String key) throws JSONException {
            String value = null;
            boolean objectHasKey = !jsonObject.isNull(key);
            if (objectHasKey) {
                boolean valueIsString = jsonObject.get(key) instanceof String;
                if (valueIsString) {
                    value = jsonObject.getString(key);
                    if (value.length() == 0)
                    {
                        ErrorReporter.report(StringUtils.concat("Value for '", key, "' key is an empty string"));
                        value = null;
                    }
                }
                else
                {
                    ErrorReporter.report(StringUtils.concat("Value for '", key, "' key is not an string"));
                }
            }
            else
            {
                ErrorReporter.report(StringUtils.concat("Cannot find '", key, "' key"));
            }
            return value;
        }

        /**
         * Treats both null and the literal text "null" as absent; malformed text is reported and
         * also gives null.
         */
        private JSONObject _stringToJSONObject(String value, String key) {
            JSONObject jsonObject = null;
            if (value != null && !value.equals("null"))
            {
                try {
                    jsonObject = new JSONObject(value);
                } catch (JSONException e) {
                    ErrorReporter.report(StringUtils.concat("'", key, "' is not a stringified object"));
                }
            }
            else
            {
                ErrorReporter.report(StringUtils.concat("'", key, "' is 'null'"));
            }
            return jsonObject;
        }

        /**
         * Stores the code as a string. For example, code 2 gives
         * {"code":"2","description":"Purchase error"}. Returns null if building the object fails.
         */
        private JSONObject createJsonErrorResponse(int code, String description) {
            JSONObject errorObject = null;
            try {
                errorObject = new JSONObject();
                errorObject.put("code", Integer.toString(code));
                errorObject.put("description", description);
            } catch (JSONException e) {
                errorObject = null;
            }
            return errorObject;
        }

        @JavascriptInterface
        public void log(String text) {
            Logger.debug("webview/js", text);
        }

        @JavascriptInterface
        public String error(String message) {
            return StringUtils.join("SDK_JS_ERROR: ", message);
        }

        @JavascriptInterface
        public void closeWebview() {
            _wvCtrl._close();
        }

        @JavascriptInterface
        public void closeButton(String configuration) {
            Bundle data = BundleHelper.of("conf", configuration);
            synchronized (_mutex) {
                _wvCtrl._closeButtonChangedByJs = true;
            }
            _wvCtrl._handler.sendMessage(_handler.obtainMessage(WebViewController.CHANGE_CLOSE_BUTTON, data));
        }

        @JavascriptInterface
        public void setGlobalIdConfiguration(String configuration) {
            try {
                JSONArray config = new JSONArray(configuration);
                for (int i = 0; i < config.length(); i++) {
                    JSONObject obj = config.getJSONObject(i);
                    _wvCtrl._idsForGlobalId.put(obj.getString("name"), obj.getString("value"));
                }
            } catch (JSONException ex) {
                Logger.error("webview", ex);
            }
        }

        @JavascriptInterface
        public void failed(int errorCode) {
            _wvCtrl._close(kFailed, errorCode, "");
        }

        @JavascriptInterface
        public void done(String message) {
            _wvCtrl._close(kSucceeded, 0, message);
        }

        @JavascriptInterface
        public void unlock(String configuration) {
            _wvCtrl._setUnlockConfiguration(kSucceeded, 0, configuration);
        }

        @JavascriptInterface
        public void cancel() {
            _wvCtrl._close(kCancelled, 0, "");
        }

        @JavascriptInterface
        public void inject() {
            final String script = "if (!window.bradero) {" +
            "  window.bradero = {};" +
            "};" +
            "bradero.jsApiVersion = '1.0';" +
            "bradero._purchaseComplete = function(error, data) {" +
            "  bradero._purchaseComplete.callback(error, data);" +
            "};" +
            "bradero._productInfoAvailable = function(callbackId, error, data) {" +
            "  bradero._productInfoAvailable.callbackDict[callbackId](error, data);" +
            "};" +
            "bradero.getProductInfo = function(id, callback) {" +
            "  if (!id || !callback)" +
            "    throw bradero.error('bradero.getProductInfo requires a product id and a callback.');" +
            "  var callbackId = parseInt(Math.random() * 9007199254740991);" +
            "  bradero._productInfoAvailable.callbackDict[callbackId] = callback;" +
            "  bradero._getProductInfo(JSON.stringify({id : id, callbackId : callbackId}));" +
            "  return true;" +
            "};" +
            "bradero.purchase = function(id, callback) {" +
            "  if (!id || !callback)" +
            "    throw bradero.error('bradero.purchase requires a product id and a callback.');" +
            "  bradero._purchaseComplete.callback = callback;" +
            "  bradero._purchase(id);" +
            "};" +
            "bradero._productInfoAvailable.callbackDict = {};" +
            "bradero._isPrivacyOptionsFormRequiredCB = function(required) {" +
            "  bradero._isPrivacyOptionsFormRequiredCB.callback(required);" +
            "};" +
            "bradero.isPrivacyOptionsFormRequired = function(callback) {" +
            "  if (!callback)" +
            "    throw bradero.error('bradero.isPrivacyOptionsFormRequired requires a callback.');" +
            "  bradero._isPrivacyOptionsFormRequiredCB.callback = callback;" +
            "  bradero._isPrivacyOptionsFormRequired();" +
            "};" +
            "bradero._showPrivacyOptionsFormCB = function(error) {" +
            "  bradero._showPrivacyOptionsFormCB.callback(error);" +
            "};" +
            "bradero.showPrivacyOptionsForm = function(callback) {" +
            "  if (!callback)" +
            "    throw bradero.error('bradero.showPrivacyOptionsForm requires a callback.');" +
            "  bradero._showPrivacyOptionsFormCB.callback = callback;" +
            "  bradero._showPrivacyOptionsForm();" +
            "};" +
            "bradero._getConsentDataCB = function(consentData) {" +
            "  bradero._getConsentDataCB.callback(consentData);" +
            "};" +
            "bradero.getConsentData = function(callback) {" +
            "  if (!callback)" +
            "    throw bradero.error('bradero.getConsentData requires a callback.');" +
            "  bradero._getConsentDataCB.callback = callback;" +
            "  bradero._getConsentData();" +
            "};" +
            "bradero._setAccountCB = function(error) {" +
            "  bradero._setAccountCB.callback(error);" +
            "};" +
            "bradero.setAccount = function(account, callback) {" +
            "  if (!account || !callback)" +
            "    throw bradero.error('bradero.setAccount requires a account and a callback.');" +
            "  bradero._setAccountCB.callback = callback;" +
            "  bradero._setAccount(account);" +
            "};" +
            "bradero._getAccountCB = function(error, account) {" +
            "  bradero._getAccountCB.callback(error, account);" +
            "};" +
            "bradero.getAccount = function(callback) {" +
            "  if (!callback)" +
            "    throw bradero.error('bradero.getAccount requires a callback.');" +
            "  bradero._getAccountCB.callback = callback;" +
            "  bradero._getAccount();" +
            "};" +
            "bradero._clearAccountCB = function(error) {" +
            "  bradero._clearAccountCB.callback(error);" +
            "};" +
            "bradero.clearAccount = function(callback) {" +
            "  if (!callback)" +
            "    throw bradero.error('bradero.clearAccount requires a callback.');" +
            "  bradero._clearAccountCB.callback = callback;" +
            "  bradero._clearAccount();" +
            "};";
            WebViewController.this.runJavascript(script);
        }

        @JavascriptInterface
        public void _purchase(final String productId) {
            if (productId != null && productId.length() != 0) {
                final CountDownLatch doneSignal = new CountDownLatch(1);
                final InAppPurchase.IapResult result = new InAppPurchase.IapResult();

                boolean success = InAppPurchase.instance().purchaseProduct(productId, new InAppPurchase.OnPurchaseFinishedListener() {
                    @Override
                    public void onPurchaseFinished(InAppPurchase.IapResult purchaseResult) {
                        result.copy(purchaseResult);
                        doneSignal.countDown();
                    }
                });

                if (!success) {
                    JSONObject errorObject = createJsonErrorResponse(2, "Purchase error");
                    WebViewController.this.runJavascript("window.bradero._purchaseComplete(" + errorObject.toString() + ", null);");
                    return;
                }

                try {
                    doneSignal.await();
                } catch (InterruptedException ex) {
                    Logger.error("webview", ex);
                    JSONObject errorObject = createJsonErrorResponse(2, "Purchase error");
                    WebViewController.this.runJavascript("window.bradero._purchaseComplete(" + errorObject.toString() + ", null);");
                    return;
                }

                if (result.success) {
                    try {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("result", result.success);
                        jsonObj.put("receipt", result.token);
                        jsonObj.put("error", null);
                        WebViewController.this.runJavascript("window.bradero._purchaseComplete(null, " + jsonObj.toString() + ");");
                    } catch (JSONException ex) {
                        JSONObject errorObject = createJsonErrorResponse(result.errorCode, result.message);
                        WebViewController.this.runJavascript("window.bradero._purchaseComplete(" + errorObject.toString() + ", null);");
                    }
                } else {
                    JSONObject errorObject = createJsonErrorResponse(result.errorCode, result.message);
                    WebViewController.this.runJavascript("window.bradero._purchaseComplete(" + errorObject.toString() + ", null);");
                }
            } else {
                JSONObject errorObject = createJsonErrorResponse(1, "purchase(productId) expects a string parameter");
                WebViewController.this.runJavascript("window.bradero._purchaseComplete(" + errorObject.toString() + ", null);");
            }
        }

        @JavascriptInterface
        public void _getProductInfo(String jsonData) {
            String callbackId = null;
            String productId;
            try {
                // Parse JSON parameter
                JSONObject obj = new JSONObject(jsonData);
                productId = obj.getString("id");
                callbackId = obj.getString("callbackId");
                if (productId.length() == 0)
                    throw new Exception("Missing product id parameter");
            } catch (Exception e) {
                JSONObject errorObject = createJsonErrorResponse(1, "getProductInfo(productId) expects an object containing the properties 'id' and 'callbackId'");
                WebViewController.this.runJavascript("window.bradero._productInfoAvailable('" + callbackId + "', " + errorObject.toString() + ", null);");
                return;
            }

            ArrayList<String> ids = new ArrayList();
            ids.add(productId);

            JSONArray response_data = InAppPurchase.instance().getProductInformation(ids);

            WebViewController.this.runJavascript("window.bradero._productInfoAvailable('" + callbackId + "', null, " + response_data.toString() + ");");
        }

        @JavascriptInterface
        public void _isPrivacyOptionsFormRequired() {
            Logger.debug(_tag, "_isPrivacyOptionsFormRequired: called");
            boolean required = UMP.instance().isPrivacyOptionsFormRequired();
            Logger.debug(_tag, "_isPrivacyOptionsFormRequired: required: " + required);
            WebViewController.this.runJavascript("window.bradero._isPrivacyOptionsFormRequiredCB(" + (required ? "true" : "false") + ");");
        }

        @JavascriptInterface
        public void _showPrivacyOptionsForm() {
            Logger.debug(_tag, "_showPrivacyOptionsForm: called");

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                Logger.debug(_tag, "_showPrivacyOptionsForm: main thread");

                UMP.instance().showPrivacyOptionsForm((resultCode, errorMessage) -> {
                    Logger.debug(_tag, "_showPrivacyOptionsForm:onCompleted: resultCode: " + resultCode);
                    if (resultCode != Types.ResultCode.Success) {
                        JSONObject errorObject = createJsonErrorResponse(42, "Privacy options form error");
                        WebViewController.this.runJavascript("window.bradero._showPrivacyOptionsFormCB(" + errorObject + ");");
                    } else {
                        WebViewController.this.runJavascript("window.bradero._showPrivacyOptionsFormCB(null);");
                    }
                });
            });
        }

        @JavascriptInterface
        public void _getConsentData() {
            Logger.debug(_tag, "_getConsentData: called");
            String consentData = UMP.instance().getConsentData();
            WebViewController.this.runJavascript("window.bradero._getConsentDataCB(" + consentData + ");");
        }

        @JavascriptInterface
        public void _setAccount(String jsonData) {
            Logger.debug(_tag, "_setAccount: called");
            String id, accessToken, refreshToken;
            try {
                JSONObject account = _stringToJSONObject(jsonData, "account");
                id = _getStringValue(account, "id");
                accessToken = _getStringValue(account, "accessToken");
                refreshToken = _getStringValue(account, "refreshToken");
            } catch (Exception e) {
                String description = "setAccount(account) expects an 'account' stringified object containing the properties 'id', 'accessToken', and 'refreshToken'. More info: " + e.getMessage();
                Logger.error(_tag, "_setAccount: " + description);
                JSONObject errorObject = createJsonErrorResponse(43, description);
                WebViewController.this.runJavascript("window.bradero._setAccountCB(" + errorObject + ");");
                return;
            }

            Logger.debug(_tag, "_setAccount: id = " + id);
            // Only null or "***" is logged for the tokens, never their values.
            Logger.debug(_tag, "_setAccount: accessToken = " + (accessToken == null ? "null" : "***"));
            Logger.debug(_tag, "_setAccount: refreshToken = " + (refreshToken == null ? "null" : "***"));
            
            final boolean isAccountValid = BradeRoSdkLib.AccountSet(id, accessToken, refreshToken);
            if (!isAccountValid)
            {
                final String description = "could not set the account because it is not valid";
                Logger.error(_tag, "_setAccount: " + description);
                JSONObject errorObject = createJsonErrorResponse(44, description);
                WebViewController.this.runJavascript("window.bradero._setAccountCB(" + errorObject + ");");
                return;
            }

            WebViewController.this.runJavascript("window.bradero._setAccountCB(null);");
        }

        @JavascriptInterface
        public void _getAccount() {
            Logger.debug(_tag, "_getAccount: called");
            Map<String, Object> account = BradeRoSdkLib.AccountGet();
            if (account == null) {
                final String description = "there is no account";
                Logger.error(_tag, "_getAccount: " + description);
                JSONObject errorObject = createJsonErrorResponse(45, description);
                WebViewController.this.runJavascript("window.bradero._getAccountCB(" + errorObject + ", null);");
                return;
            }

            try {
                JSONObject accountJson = new JSONObject();
                accountJson.put("id", account.get("id"));
                accountJson.put("accessToken", account.get("accessToken"));
                accountJson.put("refreshToken", account.get("refreshToken"));
                WebViewController.this.runJavascript("window.bradero._getAccountCB(null, " + accountJson + ");");
            } catch (JSONException e) {
                final String description = "there is no account (got invalid map from JNI)";
                Logger.error(_tag, "_getAccount: " + description);
                JSONObject errorObject = createJsonErrorResponse(45, description);
                WebViewController.this.runJavascript("window.bradero._getAccountCB(" + errorObject + ", null);");
            }
        }

        @JavascriptInterface
        public void _clearAccount() {
            Logger.debug(_tag, "_clearAccount: called");
            final boolean isAccountCleared = BradeRoSdkLib.AccountClear();
            if (isAccountCleared) {
                WebViewController.this.runJavascript("window.bradero._clearAccountCB(null);");
            } else {
                final String description = "there is no account";
                Logger.error(_tag, "_clearAccount: " + description);
                JSONObject errorObject = createJsonErrorResponse(45, description);
                WebViewController.this.runJavascript("window.bradero._clearAccountCB(" + errorObject + ");");
            }
        }
    }

    /**
     * Does nothing once all three views exist. It builds a WebView with JavaScript on, no HTTP
     * cache and autoplay allowed, plus the spinner overlay and the page layout.
     */
    private void _initLayout() {
        if (_linLayout != null && _relLayout != null && _webView != null) {
            return;
        }

        String appName = _getApplicationName();

        _webView = new WebView(_activity);
        _webView.getSettings().setLoadsImagesAutomatically(true);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        _webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        _webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        GhSdkWebViewClient client = new GhSdkWebViewClient();
        client.wvCtrl = this;
        _webView.setWebViewClient(client);

        _jsInterface = new GhSdkJsInterface(this);
        // Registers the bridge under "bradero", the name the injected script and the page use.
        _webView.addJavascriptInterface(_jsInterface, "bradero");

        _webView.setWebChromeClient(new GhSdkWebChromeClient(appName));
        _webView.setBackgroundColor(0xFF000000);

        _spinner = new ProgressBar(_activity, null, android.R.attr.progressBarStyleLarge);
        _spinner.setIndeterminate(true);
        _spinner.setVisibility(View.VISIBLE);

        // The spinner is 100 by 100 pixels and centred on a black overlay at 0.6 alpha.
        RelativeLayout.LayoutParams spinnerLayoutParams = new RelativeLayout.LayoutParams(100, 100);
        spinnerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        _relLayout = new RelativeLayout(_activity);
        _relLayout.setBackgroundColor(0xFF000000);
        _relLayout.setAlpha(0.6f);
        _relLayout.addView(_spinner, spinnerLayoutParams);
        // An empty click listener makes the overlay clickable, so it takes taps that would
        // otherwise reach views beneath it.
        _relLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        _linLayout = new LinearLayout(_activity);
        _linLayout.setOrientation(LinearLayout.VERTICAL);
        _linLayout.setBackgroundColor(0xFF000000);
        _linLayout.addView(_webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void clear() {
        // Loads a blank black page through LOAD_DATA, which also clears _url.
        Bundle data = BundleHelper.of("data", "<html><body style='background-color:black'></body></html>");
        _handler.sendMessage(_handler.obtainMessage(LOAD_DATA, data));
    }

    public void close() {
        // Closes with the recorded result, or as cancelled if none is recorded.
        _close();
    }

    private void _close(int status, int code, String message) {
        // Records the result first, so _close sends this result instead of a cancelled one.
        _setUnlockConfiguration(status, code, message);
        _close();
    }

    private void _close() {
        if (_paywallResult == null) {
            _setUnlockConfiguration(kCancelled, 0, "");
        }
        // The CLOSE message carries the Bundle recorded when _close runs.
        _handler.sendMessage(_handler.obtainMessage(CLOSE, _paywallResult));
    }

    private void _loadData(String data) {
        // Clears _url before loading, so a pending HIDE_SPINNER does not attach the page layout
        // for this inline content.
        synchronized (_mutexView) {
            _url = null;
        }
        _webView.loadData(data, "text/html", "UTF-8");
    }

    private void _changeCloseButton(String configuration) {
        // Only "hide" and "show" have an effect; any other value is ignored, as is a call before
        // the button exists.
        if (_closeButton != null) {
            if (configuration.equals("hide")) {
                _closeButton.hideFloatingActionButton();
            } else if (configuration.equals("show")) {
                _closeButton.showFloatingActionButton();
            }
        }
    }

    private void _setUnlockConfiguration(int status, int code, String message) {
        // Replaces any earlier result; the newest call wins.
        _paywallResult = new Bundle();
        _paywallResult.putInt("status", status);
        _paywallResult.putInt("code", code);
        _paywallResult.putString("msg", message);
    }

    private void _createWebView() {
        // Runs on the main thread through CREATE_WEBVIEW, builds the views first, then the close
        // button.
        _initLayout();

        _closeButton = new FloatingActionButton.Builder(_activity)
                .withDrawable(_activity.getResources().getDrawable(R.drawable.ghsdk_abc_ic_clear_mtrl_alpha))
                .withButtonColor(0xFF000000)
                .withGravity(Gravity.TOP | Gravity.RIGHT)
                .withButtonSize(32)
                .withMargins(0, 20, 25, 0)
                .create();

        _closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click counts only while the button is shown, so a button hidden by the page
                // cannot close the overlay.
                if (!_closeButton.isHidden()) {
                    _close();
                }
            }
        });
    }

    public void navigate(String url, CompletionEvent event) {
        // Resets per-session state on the caller's thread before posting; the load itself happens
        // in _navigate on the main thread.
        _completionEvent = event;
        _closeButtonChangedByJs = false;
        _paywallResult = null;
        Bundle d = BundleHelper.of("url", url);
        _handler.sendMessage(_handler.obtainMessage(NAVIGATE, d));
    }

    private void _navigate(String url) {
        // _url must be set before loading, because _shouldOverrideUrlLoading compares every link's
        // origin against it.
        _url = url;
        _idsForGlobalId.clear();

        _webView.loadUrl(url);

        synchronized (_mutexView) {
            // On the first display, this attaches the spinner overlay and schedules the 6-second
            // close-button fallback. If the page is already shown, only the URL changes.
            if (!_webViewDisplayed) {
                _activity.addContentView(_relLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                _handler.sendMessageDelayed(_handler.obtainMessage(SHOW_CLOSE_BUTTON), 6000);
            }
        }
    }

    public void runJavascript(final String jsCode) {
        // evaluateJavascript must run on the UI thread, so the call is posted. The log keeps only
        // the text before the first "(": for example, "window.bradero._setAccountCB(null);" logs
        // as "window.bradero._setAccountCB".
        _handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the called function is logged: its arguments may carry the account's tokens.
                Logger.debug("webview/client", "evaluateJavascript: " + jsCode.split("\\(", 2)[0]);

                _webView.evaluateJavascript(jsCode, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Logger.debug("webview/client", "evaluateJavascript - execution result: " + s);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the static cache index from JSON shaped like
     * {"cache":[{"url":...,"fileName":...,"mimeType":...,"encoding":...}]}. A missing "cache"
     * array throws before clear, leaving the old index. A bad item later on leaves a partly filled
     * map with _cachePath unchanged.
     */
    private static void _syncCacheDataFromJni(String data, String cachePath) {
        synchronized (_mutex) {
            try {
                JSONObject obj = new JSONObject(data);
                JSONArray cache = obj.getJSONArray("cache");
                _cacheData.clear();
                for (int i = 0; i < cache.length(); i++) {
                    JSONObject cacheItem = cache.getJSONObject(i);
                    _cacheData.put(cacheItem.getString("url"), cacheItem);
                }
                _cachePath = cachePath;
            } catch (JSONException ex) {
                Logger.error("webview", ex);
            }
        }
    }

    private static WebViewController _createObjectFromJni() {
        // Builds a controller for the activity Util.getMainActivity returns; view creation is then
        // queued as in the constructor.
        return new WebViewController(Util.getMainActivity());
    }

    private void _navigateFromJni(final String url, final long callbackContext, final long callbackFunction) {
        // Forwards the close result to the SDK library, with the ids map serialized as a JSON
        // string and the two long values passed back unchanged.
        navigate(url, new CompletionEvent() {
            @Override
            public void onFinished(int status, int errorCode, String errorMessage, Map<String, String> idsForGlobalId) {
                BradeRoSdkLib.WebViewOnClosed(status, errorCode, errorMessage, new JSONObject(idsForGlobalId).toString(), callbackContext, callbackFunction);
            }
        });
    }

    /**
     * Static accessors that expose the controller's views and bridge object; each returns null
     * until CREATE_WEBVIEW has run.
     */
    public static FloatingActionButton getCloseButton(WebViewController wvCtrl) {
        return wvCtrl._closeButton;
    }

    public static GhSdkJsInterface getJsInterface(WebViewController wvCtrl) {
        return wvCtrl._jsInterface;
    }

    public static LinearLayout getLinLayout(WebViewController wvCtrl) {
        return wvCtrl._linLayout;
    }

    public static RelativeLayout getRelLayout(WebViewController wvCtrl) {
        return wvCtrl._relLayout;
    }

    public static WebView getWebView(WebViewController wvCtrl) {
        return wvCtrl._webView;
    }

}
