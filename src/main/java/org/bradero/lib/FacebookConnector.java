/*
 * Connects the main activity to Facebook login and the Graph API, and passes results to native
 * code through the static native methods. The singleton made by Instance() or the first
 * constructor registers a login callback under the Login request code. facebookLoginStatic builds
 * a login request with a nonce and a PKCE code verifier, logs a start event and launches
 * FacebookActivity. The host activity must forward onActivityResult here so that a stored callback
 * can run. The Graph helpers send the token from c.i() and report results later through native
 * callbacks. initializeSdkStatic goes through Instance(), so registration, which calls m.i when
 * m.q is false, runs before initializeSdk switches the settings on.
 */
package org.bradero.lib;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;

import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.appevents.c;
import com.facebook.appevents.e;
import com.facebook.b;
import com.facebook.h;
import com.facebook.internal.CallbackManagerImpl$RequestCodeOffset;
import com.facebook.internal.i;
import com.facebook.internal.j0;
import com.facebook.j;
import com.facebook.l;
import com.facebook.login.CodeChallengeMethod;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginTargetApp;
import com.facebook.login.r;
import com.facebook.login.s;
import com.facebook.login.t;
import com.facebook.login.u;
import com.facebook.login.v;
import com.facebook.login.w;
import com.facebook.login.x;
import com.facebook.m;
import com.facebook.o;
import com.safedk.android.utils.Logger;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringUtils;
import unnamed.FormatUtils;
import unnamed.AppEventsActivation;
import unnamed.IterableUtils;
import unnamed.BundleUtils;
import unnamed.CrashGuard;
import unnamed.RequestDialog;
import unnamed.ExceptionHelper;
import unnamed.RequirementHelper;
import unnamed.CharInterval;

public class FacebookConnector {

    /**
     * Set only by the first instance constructed; later constructions leave it unchanged and skip
     * callback registration.
     */
    private static FacebookConnector m_Instance;
    protected RequestDialog m_RequestDialog;
    /**
     * Holds the login callback stored by registerFacebookCallback; onActivityResult casts it to i,
     * so it has to stay an i instance.
     */
    protected j m_FacebookCallbackManager;

    /**
     * Only the first instance becomes the singleton and registers the callback; any later instance
     * is left with m_FacebookCallbackManager unset.
     */
    public FacebookConnector() {
        if(m_Instance == null)
        {
            m_Instance = this;
            registerFacebookCallback();
        }
    }

    public static FacebookConnector Instance() {
        if(m_Instance == null) { m_Instance = new FacebookConnector(); }
        return m_Instance;
    }

    public static void facebookLoginStatic() {
        m.q.get();
        w loginManager = w.a();
        GF2Activity activity = getActivity();
        Collection<String> permissions = Arrays.asList("public_profile", "email");
        if (permissions != null) {
            for (String permission : permissions) {
                if (u.a(permission)) {
                    throw new FacebookException(StringUtils.concat("Cannot pass a publish or manage permission (", permission,
                            ") to a request for read authorization"));
                }
            }
        }
        String nonce = UUID.randomUUID().toString();

        // Build a random code verifier from letters, digits and "-._~".
        Random random = new SecureRandom();
        // Verifier length is 43 to 128 inclusive: nextInt(86) yields 0..85, then 43 is added.
        int verifierLength = random.nextInt(86) + 43;
        CharInterval lowercaseLetters = new CharInterval('a', 'z');
        CharInterval uppercaseLetters = new CharInterval('A', 'Z');
        ArrayList letters;
        // Either branch puts both letter ranges into the list and only their order differs, which
        // has no effect on uniform random picks below.
        if ((Object) lowercaseLetters instanceof Collection) {
            letters = (ArrayList) CollectionsKt.plus(uppercaseLetters, (Collection) (Object) lowercaseLetters);
        } else {
            letters = new ArrayList<>();
            IterableUtils.toCollection(lowercaseLetters, letters);
            IterableUtils.toCollection(uppercaseLetters, letters);
        }
        // The pool lists the digits first, then the letters, then the four symbols '-', '.', '_'
        // and '~', each appended by its own plus call.
        ArrayList allowedChars = (ArrayList) CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(new CharInterval('0',
                '9'), letters), '-'), '.'), '_'), '~');
        ArrayList verifierChars = new ArrayList<>(verifierLength);
        for (int index = 0; index < verifierLength; index++) {
            // nextInt(size) gives a uniform index from 0 to size-1, so each pool entry is equally
            // likely at every position.
            Character character = (Character) allowedChars.get(random.nextInt(allowedChars.size()));
            verifierChars.add(character);
        }
        // Empty separator, prefix and postfix join the characters directly; a limit of -1 means no
        // truncation, so the "..." marker is never used.
        String codeVerifier = CollectionsKt.joinToString(verifierChars, "", "", "", -1, "...", null);
        // Continues only if the nonce is non-empty, contains no space and e.k accepts the
        // verifier; otherwise control falls to RequirementHelper.fail at the end. A random UUID
        // string always meets the first two conditions.
        if (nonce.length() != 0 && StringsKt.indexOf(nonce, ' ', 0, false) < 0 && e.k(codeVerifier)) {
            HashSet<String> permissionSet;
            if (permissions != null) {
                permissionSet = new HashSet<>(permissions);
            } else {
                permissionSet = new HashSet<>();
            }
            // openid is always added, which is the OpenID Connect scope paired with the nonce; the
            // HashSet drops duplicates if a caller's list already holds it.
            permissionSet.add("openid");
            Set<String> requestedPermissions = Collections.unmodifiableSet(permissionSet);
            Log.w(w.d,
                    "You're calling logging in Facebook with an activity supports androidx activity result APIs. Please follow our document to upgrade to new APIs to avoid overriding onActivityResult().");
            CodeChallengeMethod challengeMethod = CodeChallengeMethod.S256;
            String codeChallenge;
            // Tries the S256 challenge from e.f; if that throws FacebookException, the raw
            // verifier is sent as the challenge with the PLAIN method.
            try {
                codeChallenge = e.f(codeVerifier);
            } catch (FacebookException ex) {
                challengeMethod = CodeChallengeMethod.PLAIN;
                codeChallenge = codeVerifier;
            }
            Set permissionsCopy = CollectionsKt.toSet(requestedPermissions);
            String applicationId = m.b();
            String authId = UUID.randomUUID().toString();
            j0.M();
            String sdkPrimaryField = m.f_2;
            // Null fields become empty strings, so the request never carries null for these two
            // values.
            String sdkPrimaryValue = sdkPrimaryField == null ? "" : sdkPrimaryField;
            j0.M();
            String sdkSecondaryField = m.g;
            String sdkSecondaryValue = sdkSecondaryField == null ? "" : sdkSecondaryField;
            LoginClient.Request request = new LoginClient.Request(permissionsCopy, applicationId, authId, nonce, codeVerifier,
                    codeChallenge, challengeMethod, sdkPrimaryValue, sdkSecondaryValue);
            request.h = c.o();
            request.l = null;
            request.m = false;
            request.o = false;
            request.p = false;

            // Log the start of the login attempt.
            r loginLogger = v.a.a(activity);
            // request.o was just set to false, so the event name here is always
            // fb_mobile_login_start.
            String eventName = request.o ? "foa_mobile_login_start" : "fb_mobile_login_start";
            // Logging is skipped when CrashGuard has disabled this logger; any Throwable raised
            // while logging goes to CrashGuard.handleThrowable and does not stop the login.
            if (!CrashGuard.disabledTargets.contains(loginLogger)) {
                try {
                    Bundle loggingBundle = e.l(request.g);
                    try {
                        JSONObject extras = new JSONObject();
                        extras.put("login_behavior", "NATIVE_WITH_FALLBACK");
                        extras.put("request_code", CallbackManagerImpl$RequestCodeOffset.Login.b());
                        extras.put("permissions", TextUtils.join(",", request.b));
                        extras.put("default_audience", request.c.toString());
                        extras.put("isReauthorize", request.h);
                        String facebookVersion = loginLogger.c;
                        if (facebookVersion != null) {
                            extras.put("facebookVersion", facebookVersion);
                        }
                        LoginTargetApp targetApp = request.n;
                        if (targetApp != null) {
                            extras.put("target_app", targetApp.toString());
                        }
                        // A JSONException while building extras only drops the 6_extras entry; the
                        // event is still logged.
                        loggingBundle.putString("6_extras", extras.toString());
                    } catch (JSONException ex) {}
                    loginLogger.a(loggingBundle, eventName);
                } catch (Throwable ex) {
                    CrashGuard.handleThrowable(loginLogger, ex);
                }
            }

            // Register the login callback for this request code unless one is already present.
            b callbackLock = i.b;
            CallbackManagerImpl$RequestCodeOffset offset = CallbackManagerImpl$RequestCodeOffset.Login;
            int requestCode = offset.b();
            t staticCallback = new t(loginManager);
            // Under the i.b lock, the new t callback is stored only if the Login code has none, so
            // one stored by an earlier login is kept and not replaced.
            synchronized (callbackLock) {
                HashMap staticCallbacks = i.c;
                if (!staticCallbacks.containsKey(requestCode)) {
                    staticCallbacks.put(requestCode, staticCallback);
                }
            }

            Intent intent = new Intent();
            intent.setClass(m.a(), FacebookActivity.class);
            intent.setAction(request.a.toString());
            Bundle requestBundle = new Bundle();
            requestBundle.putParcelable("request", request);
            intent.putExtra("com.facebook.LoginFragment:Request", requestBundle);
            // resolveActivity checks that FacebookActivity is declared before starting it; on
            // success the method returns and the outcome arrives later through onActivityResult.
            if (m.a().getPackageManager().resolveActivity(intent, 0) != null) {
                try {
                    startActivityForResultLogged(activity, intent, offset.b());
                    return;
                } catch (ActivityNotFoundException ex) {}
            }
            // Reached when resolution fails or the start throws ActivityNotFoundException; w.b is
            // called with the ERROR code and the request before the exception is thrown to the
            // caller.
            FacebookException failure = new FacebookException("Log in attempt failed: FacebookActivity could not be started. Please make sure you added FacebookActivity to the AndroidManifest.");
            w.b(activity, LoginClient.Result.Code.ERROR, null, failure, false, request);
            throw failure;
        }
        // Reached only when the nonce or verifier check above fails.
        RequirementHelper.fail("Failed requirement.");
    }

    /**
     * Clears the stored login state through three SDK calls with null values, then sets
     * express_login_allowed to false in loginManager.a. No native callback is called for logout.
     */
    public static void facebookLogoutStatic() {
        w loginManager = w.a();
        // Clear the stored login state.
        h.f.e().c(null, true);
        e.x(null);
        com.facebook.i.f.f().a(null, true);
        SharedPreferences.Editor editor = loginManager.a.edit();
        editor.putBoolean("express_login_allowed", false);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Sends a Graph request for graphUrl with the fields and paging values as parameters. All four
     * inputs are passed back unchanged to the native result or error callback, so a reply can be
     * matched to its request.
     */
    public static void graphRequestStatic(final String graphUrl, final String fieldsString, final int offset, final int limit) {
        Bundle parameters = new Bundle();
        parameters.putString( "fields", fieldsString );
        parameters.putInt("offset", offset );
        parameters.putInt("limit", limit );

        o graphCallback = new o() {
            @Override
            public void onCompleted(com.facebook.u response) {
                // A null response.d means success and response.b is forwarded as the JSON text;
                // otherwise response.d's toString is wrapped as {"error": "..."}.
                if(response.d == null){
                    String jsonResponse = response.b;
                    nativeGraphRequestResult(jsonResponse, graphUrl, fieldsString, offset, limit);
                }else{
                    String error = "{\"error\": \"" + response.d.toString() + "\"}";
                    nativeGraphRequestError(error, graphUrl, fieldsString, offset, limit);
                }
            }
        };

        // we call the GraphRequest object with the graph API path, the access token, and the object we just built above as a callback.
        com.facebook.r request = e.m(c.i(), graphUrl, graphCallback );
        // Parameters are attached before request.d() is called to send the request.
        request.d = parameters;
        request.d();
    }

    /**
     * True only if the package com.facebook.katana is installed and enabled; NameNotFoundException
     * means it is absent and gives false.
     */
    public static boolean hasFacebookAppInstalled() {
        PackageManager pm = getActivity().getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo("com.facebook.katana", 0);
            pm = getActivity().getPackageManager();
            ai = pm.getApplicationInfo("com.facebook.katana", 0);
            return ai.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A token counts as valid when c.i() is non-null and the current time is not after its field
     * a, so a token at exactly that instant still counts.
     */
    public static boolean hasValidFacebookAccessTokenStatic() {
        boolean isAccessTokenValid = (c.i() != null
                && !new Date().after(c.i().a));
        return isAccessTokenValid;
    }

    public static void initializeSdkStatic() {
        Instance().initializeSdk();
    }

    /**
     * Without a valid token this starts a login and returns an empty string at once; the token is
     * only returned by a call made after the login succeeds.
     */
    public static String getFacebookAccessTokenStatic() {
        if(hasValidFacebookAccessTokenStatic())
        {
            return c.i().e;
        }
        else
        {
            facebookLoginStatic();
            return "";
        }
    }

    /**
     * Returns c.i().i only while the token is valid, otherwise an empty string; unlike the token
     * getter, it never starts a login.
     */
    public static String getFacebookUserIdStatic() {
        if(hasValidFacebookAccessTokenStatic())
        {
            return c.i().i;
        }
        return "";
    }

    /**
     * Asks /me for the email field and hands it to nativeSetUserEmail. On a Graph error nothing is
     * reported, and a reply without email is only logged.
     */
    public static void requestUserEmail() {
        Bundle parameters = BundleUtils.ofString(
            "fields",
            "email"
        );

        o graphCallback = new o() {
            @Override
            public void onCompleted(com.facebook.u response) {
                if(response.d == null){
                    JSONObject json = response.c;
                    try {
                        String email = json.getString("email");
                        nativeSetUserEmail(email);
                    }
                    catch(JSONException e)
                    {
                        Log.d("requestUserEmail" ,"exception " + e.toString());
                    }
                }
            }
        };

        // we call the GraphRequest object with the graph API path, the access token, and the object we just built above as a callback.
        com.facebook.r request = e.m(c.i(), "/me", graphCallback );
        request.d = parameters;
        request.d();
    }

    public static void requestUserEmailStatic() {
        requestUserEmail();
    }

    /**
     * Asks /me for id, name, first name and a sized picture; for example width 100 and height 50
     * gives fields "id,name,first_name,picture.width(100).height(50)".
     */
    public static void requestUserNameAndPicture(int width, int height) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", FormatUtils.concat("id,name,first_name,picture.width(", width, ").height(", height, ")"));

        o graphCallback = new o() {
            @Override
            public void onCompleted(com.facebook.u response) {
                if(response.d == null){
                    JSONObject json = response.c;
                    try {
                        String name = json.getString("name");
                        String firstname = json.getString("first_name");
                        String userId = json.getString("id");
                        // The URL sits at picture.data.url; a missing key at any level throws
                        // JSONException before either native setter runs, so native code gets both
                        // values or neither.
                        String imageUrl = json.getJSONObject("picture").getJSONObject("data").getString("url");
                        nativeSetUserId(userId);
                        nativeSetUserNameAndPicture(name, imageUrl, firstname);
                    }
                    catch(JSONException e)
                    {
                        Log.d("getUserNameAndPicture" ,"exception " + e.toString());
                    }
                }
            }
        };

        // we call the GraphRequest object with the graph API path, the access token, and the object we just built above as a callback.
        com.facebook.r request = e.m(c.i(), "/me", graphCallback );
        request.d = parameters;
        request.d();
    }

    public static void requestUserNameAndPictureStatic(int width, int height) {
        requestUserNameAndPicture(width, height);
    }

    private static GF2Activity getActivity() { return GF2Activity.mainActivity.get(); }

    public static native void nativeOnFacebookLoginSuccess();
    public static native void nativeOnFacebookLoginCancel();
    public static native void nativeOnFacebookLoginError();

    public static native void nativeGraphRequestResult(String jsonResponse, String graphUrl, String fieldsString, int offset, int limit);
    public static native void nativeGraphRequestError(String jsonResponse, String graphUrl, String fieldsString, int offset, int limit);

    public static native void nativeSetUserEmail(String _email);
    public static native void nativeSetUserId(String _name);
    public static native void nativeSetUserNameAndPicture(String _name, String _imageUrl, String _firstname);

    /**
     * Called with the host activity's result. Looks first in this instance's callback map, where
     * registerFacebookCallback stored the login callback, then in the shared static map under the
     * i.b lock. Returns true when a callback took the request code and false when none is
     * registered.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        i callbackManager = ((i)m_FacebookCallbackManager);
        com.facebook.internal.h callback = (com.facebook.internal.h) callbackManager.a.get(requestCode);
        if (callback != null) {
            callback.a(resultCode, intent);
            return true;
        }

        HashMap pendingCallbacks = i.c;
        synchronized (i.b) {
            callback = (com.facebook.internal.h)pendingCallbacks.get(requestCode);
        }

        if (callback != null) {
            callback.a(resultCode, intent);
            return true;
        }
        return false;
    }

    /**
     * Creates a new callback manager, calls m.i with the activity after setting the app id name
     * when m.q is false, and stores an s wrapper around the login callback under the Login request
     * code. onActivityResult finds this entry before the static one added by facebookLoginStatic.
     */
    public void registerFacebookCallback() {
        m_FacebookCallbackManager = new i();
        if(!m.q.get())
        {
            j0.F("FACEBOOK_APP_ID", "applicationId");
            m.d = "FACEBOOK_APP_ID";
            m.i(getActivity());
        }
        w loginManager = w.a();

        l loginCallback = new l<x>() {
            @Override
            public void onSuccess(@NonNull final x result) { nativeOnFacebookLoginSuccess(); }
            @Override
            public void onCancel() {
                String info = "Facebook login cancel!";
                Log.d("DW", info);
                nativeOnFacebookLoginCancel();
            }
            @Override
            public void onError(@NonNull FacebookException exception) {
                String info = "Facebook login error!";
                Log.d("DW", info);
                nativeOnFacebookLoginError();
            }
        };

        if (!((m_FacebookCallbackManager) instanceof i)) {
            ExceptionHelper.fail("Unexpected CallbackManager, " +
                    "please use the provided Factory.");
        } else {
            ((i) m_FacebookCallbackManager).a.put(
                    CallbackManagerImpl$RequestCodeOffset.Login.b(),
                    new s(loginManager, loginCallback));
        }
    }

    /**
     * Each of three SDK settings, checked by x.c(), x.d() and x.b(), is switched on if it is off.
     * Its value becomes TRUE with the current time, then it is passed to n when x.b is set, and f
     * is called otherwise. Failures go to CrashGuard. Only the second setting also calls
     * AppEventsActivation.activate with the application and m.b().
     */
    public void initializeSdk() {
        // Turn on each SDK user setting that is still disabled.
        boolean settingsChanged;
        if (!com.facebook.x.c()) {
            com.facebook.x settingsManager = com.facebook.x.a;
            if (!CrashGuard.disabledTargets.contains(com.facebook.x.class)) {
                try {
                    com.facebook.w setting = com.facebook.x.d;
                    setting.c = Boolean.TRUE;
                    setting.d = System.currentTimeMillis();
                    if (com.facebook.x.b.get()) {
                        settingsManager.n(setting);
                    } else {
                        settingsManager.f();
                    }
                } catch (Throwable failure) {
                    CrashGuard.handleThrowable(com.facebook.x.class, failure);
                }
            }
            m.u = true;
            settingsChanged = true;
        } else {
            settingsChanged = false;
        }
        if (!com.facebook.x.d()) {
            com.facebook.x settingsManager = com.facebook.x.a;
            if (!CrashGuard.disabledTargets.contains(com.facebook.x.class)) {
                try {
                    com.facebook.w setting = com.facebook.x.e;
                    setting.c = Boolean.TRUE;
                    setting.d = System.currentTimeMillis();
                    if (com.facebook.x.b.get()) {
                        settingsManager.n(setting);
                    } else {
                        settingsManager.f();
                    }
                } catch (Throwable failure) {
                    CrashGuard.handleThrowable(com.facebook.x.class, failure);
                }
            }
            AppEventsActivation.activate((Application) m.a(), m.b());
            settingsChanged = true;
        }
        if (!com.facebook.x.b()) {
            com.facebook.x settingsManager = com.facebook.x.a;
            if (!CrashGuard.disabledTargets.contains(com.facebook.x.class)) {
                try {
                    com.facebook.w setting = com.facebook.x.f;
                    setting.c = Boolean.TRUE;
                    setting.d = System.currentTimeMillis();
                    if (com.facebook.x.b.get()) {
                        settingsManager.n(setting);
                    } else {
                        settingsManager.f();
                    }
                } catch (Throwable failure) {
                    CrashGuard.handleThrowable(com.facebook.x.class, failure);
                }
            }
            settingsChanged = true;
        }
        // m.u becomes true when at least one setting was off; if all three were already on it is
        // left unchanged.
        if (settingsChanged) {
            m.u = true;
        }
    }

    // Logs the call, then starts the activity; a null intent is ignored.
    public static void startActivityForResultLogged(ComponentActivity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is dropped after the log line, so nothing starts and no result arrives.
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

}
