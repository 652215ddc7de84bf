/*
 * Drives Google's User Messaging Platform consent flow entirely through reflection.
 * startConsentFlow resolves the UMP classes and requests a consent-info update with a proxy
 * handled by UMPIntfImpl. It then marks the singleton initialized. handleStartConsentFlowResult
 * passes a successful update on to loadAndShowConsentFormIfRequired, so the caller's listener
 * hears one final result code. isPrivacyOptionsFormRequired and showPrivacyOptionsForm depend on
 * the ConsentInformation and Activity stored by that first flow. getConsentData returns the
 * IABTCF_ entries of the default SharedPreferences as JSON. The static FromJNI methods are the
 * native-facing entry points.
 */
package com.bradero.ghsdk.reflection.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.Types;
import com.bradero.ghsdk.Util;
import com.bradero.ghsdk.reflection.Refl;
import com.bradero.ghsdk.reflection.ReflException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.UmpResultCallback;

public class UMP
{
    private static final String _tag = "ump";
    private static UMP _instance;
    /**
     * Set only after requestConsentInfoUpdate was invoked without throwing. It blocks a second
     * startConsentFlow and gates the privacy-options methods, and nothing here resets it.
     */
    private boolean _inited = false;
    /**
     * Assigned at the start of startConsentFlow even when that flow later fails, and reused by the
     * form methods and getConsentData.
     */
    private Activity _activity = null;
    /**
     * ConsentInformation returned by UserMessagingPlatform.getConsentInformation; null until
     * startConsentFlow reaches that call.
     */
    private Object _consentInfo = null;
    /**
     * This and the class handles below are filled by _setupReflection and stay null until
     * startConsentFlow has run it.
     */
    Class<?> _clsUMP;
    private Class<?> _intfConsentInfo;
    private Class<?> _intfOnConsentInfoUpdateSuccessListener;
    private Class<?> _intfOnConsentInfoUpdateFailureListener;
    Class<?> _intfOnConsentFormDismissedListener;

    /**
     * The lazy creation is synchronized, as the query entry points run on the calling thread; the
     * JNI entry points that start or show flows post to the main thread before using it.
     */
    public static synchronized UMP instance()
    {
        if (_instance == null)
        {
            _instance = new UMP();
        }
        return _instance;
    }

    public void startConsentFlow(Types.IListener listener, Activity activity)
    {
        // A repeated call reports Unknown to the new listener and leaves the earlier flow and its
        // stored state untouched.
        if (_inited)
        {
            Logger.error(_tag, "startConsentFlow: already initialized");
            _invokeOnCompleted(listener, Types.ResultCode.Unknown);
            return;
        }

        _activity = activity;
        try
        {
            _setupReflection();

            // Passes false, so requests are not tagged as coming from a user under the age of
            // consent.
            Object consentRequestParameters = _getConsentRequestParameters(false);
            _consentInfo = Refl.getMethod(_clsUMP, "getConsentInformation", Context.class).invoke(null, _activity);
            Method method = Refl.getMethod(_intfConsentInfo,
                    "requestConsentInfoUpdate",
                        Activity.class,
                        Refl.getClass("com.google.android.ump.ConsentRequestParameters"),
                        _intfOnConsentInfoUpdateSuccessListener,
                        _intfOnConsentInfoUpdateFailureListener);
            // UmpResultCallback receives this instance, the caller's listener and a byte tag;
            // UMPIntfImpl reports the update outcome to it as a single result code.
            var handler = new UMPIntfImpl(
                    new UmpResultCallback(this,
                            listener,
                            (byte) 1));
            // One proxy implements both the success and the failure listener interface, so the
            // same object fills both parameters and UMPIntfImpl tells the callbacks apart by
            // method name.
            var intf = Proxy.newProxyInstance(
                    _intfOnConsentInfoUpdateSuccessListener.getClassLoader(),
                    new Class[] { _intfOnConsentInfoUpdateSuccessListener, _intfOnConsentInfoUpdateFailureListener },
                    handler);
            method.invoke(_consentInfo, _activity, consentRequestParameters, intf, intf);
            // Reached only if the invoke returns normally; the update result itself arrives later
            // through the proxy.
            _inited = true;
        }
        catch (Exception e)
        {
            Logger.error(_tag, "startConsentFlow: exception caught");
            Refl.LogException(e);
            // On any failure _inited stays false, so startConsentFlow can be called again.
            _invokeOnCompleted(listener, Types.ResultCode.Unknown);
        }
    }

    /**
     * Builds ConsentRequestParameters through its Builder: build is invoked on the setter's return
     * value, which in the UMP builder API is the builder itself.
     */
    private Object _getConsentRequestParameters(boolean underAgeOfConsent) throws ReflException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException
    {
        var cls = Refl.getClass("com.google.android.ump.ConsentRequestParameters$Builder");
        Object builder = cls.getConstructor().newInstance();
        Method method = Refl.getMethod(cls, "setTagForUnderAgeOfConsent", boolean.class);
        Object parameters = method.invoke(builder, underAgeOfConsent);
        parameters = Refl.getMethod(cls, "build").invoke(parameters);
        return parameters;
    }

    private void _invokeOnCompleted(Types.IListener listener, Types.ResultCode resultCode)
    {
        // A null listener is skipped. The message passed on is always empty, and listener
        // exceptions are only logged.
        if (listener != null)
        {
            try
            {
                listener.onCompleted(resultCode, "");
            }
            catch (Exception e)
            {
                Logger.error(_tag, "_invokeOnCompleted: exception caught");
                Refl.LogException(e);
            }
        }
    }

    /**
     * A ReflException from any lookup propagates to startConsentFlow, which reports Unknown and
     * leaves _inited false.
     */
    private void _setupReflection() throws ReflException
    {
        _clsUMP = Refl.getClass("com.google.android.ump.UserMessagingPlatform");

        _intfConsentInfo = Refl.getClass("com.google.android.ump.ConsentInformation");
        _intfOnConsentInfoUpdateSuccessListener = Refl.getClass("com.google.android.ump.ConsentInformation$OnConsentInfoUpdateSuccessListener");
        _intfOnConsentInfoUpdateFailureListener = Refl.getClass("com.google.android.ump.ConsentInformation$OnConsentInfoUpdateFailureListener");
    
        _intfOnConsentFormDismissedListener = Refl.getClass("com.google.android.ump.ConsentForm$OnConsentFormDismissedListener");
    }

    /**
     * These static dispatchers forward a result for the given instance to the matching private
     * handler.
     */
    public static void dispatchLoadConsentFormResult(UMP self, Types.IListener listener, Types.ResultCode resultCode)
    {
        self.handleLoadConsentFormResult(listener, resultCode);
    }

    public static void dispatchStartConsentFlowResult(UMP self, Types.IListener listener, Types.ResultCode resultCode)
    {
        self.handleStartConsentFlowResult(listener, resultCode);
    }

    public static void dispatchPrivacyOptionsFormResult(UMP self, Types.IListener listener, Types.ResultCode resultCode)
    {
        self.handlePrivacyOptionsFormResult(listener, resultCode);
    }

    private void handleStartConsentFlowResult(Types.IListener listener, Types.ResultCode resultCode)
    {
        // A successful consent-info update is not reported yet: the listener is passed on to the
        // form step and hears that step's outcome instead. Any other code ends the flow here.
        if (resultCode == Types.ResultCode.Success)
        {
            _loadAndShowConsentFormIfRequired(listener);
        }
        else
        {
            _invokeOnCompleted(listener, resultCode);
        }
    }

    private void _loadAndShowConsentFormIfRequired(Types.IListener listener)
    {
        try
        {
            Method method = Refl.getMethod(_clsUMP,
                    "loadAndShowConsentFormIfRequired",
                        Activity.class,
                        _intfOnConsentFormDismissedListener);
            var handler = new UMPIntfImpl(
                    new UmpResultCallback(this,
                            listener,
                            (byte) 2));
            var intf = Proxy.newProxyInstance(
                    _intfOnConsentFormDismissedListener.getClassLoader(),
                    new Class[] { _intfOnConsentFormDismissedListener },
                    handler);
            // Static UMP method, hence the null receiver.
            method.invoke(null, _activity, intf);
        }
        catch (Exception e)
        {
            Logger.error(_tag, "_loadAndShowConsentFormIfRequired: exception caught");
            Refl.LogException(e);
            _invokeOnCompleted(listener, Types.ResultCode.Unknown);
        }
    }

    private void handleLoadConsentFormResult(Types.IListener listener, Types.ResultCode resultCode)
    {
        _invokeOnCompleted(listener, resultCode);
    }

    public boolean isPrivacyOptionsFormRequired()
    {
        // Returns false both before initialization and on any reflection error, so false does not
        // separate "not required" from "unknown".
        if (!_inited)
        {
            Logger.error(_tag, "isPrivacyOptionsFormRequired: must be called after 'startConsentFlow()'");
            return false;
        }
    
        try
        {
            Object privacyOptionsRequirementStatus = Refl.getMethod(_intfConsentInfo,
                    "getPrivacyOptionsRequirementStatus").invoke(_consentInfo);
            Logger.debug(_tag, "isPrivacyOptionsFormRequired: privacyOptionsRequirementStatus = "
                         + privacyOptionsRequirementStatus);
            // The status is compared with the REQUIRED enum constant read by reflection; a null
            // status throws NullPointerException here, which the catch turns into false.
            return privacyOptionsRequirementStatus.equals(
                    Refl.getClass("com.google.android.ump.ConsentInformation$PrivacyOptionsRequirementStatus")
                                            .getField("REQUIRED").get(null));
        }
        catch (Exception e)
        {
            Logger.error(_tag, "isPrivacyOptionsFormRequired: exception caught");
            Refl.LogException(e);
            return false;
        }
    }

    public void showPrivacyOptionsForm(Types.IListener listener)
    {
        // Needs the ConsentInformation and Activity set up by startConsentFlow; without them the
        // listener gets Unknown at once.
        if (!_inited)
        {
            Logger.error(_tag, "showPrivacyOptionsForm: must be called after 'startConsentFlow()'");
            _invokeOnCompleted(listener, Types.ResultCode.Unknown);
            return;
        }
    
        try
        {
            Method method = Refl.getMethod(_clsUMP,
                    "showPrivacyOptionsForm",
                        Activity.class,
                        _intfOnConsentFormDismissedListener);
            var handler = new UMPIntfImpl(
                    new UmpResultCallback(this,
                            listener,
                            (byte) 0));
            var intf = Proxy.newProxyInstance(
                    _intfOnConsentFormDismissedListener.getClassLoader(),
                    new Class[] { _intfOnConsentFormDismissedListener },
                    handler);
            // Uses the Activity stored by startConsentFlow, not one supplied by the caller.
            method.invoke(null, _activity, intf);
        }
        catch (Exception e)
        {
            Logger.error(_tag, "showPrivacyOptionsForm: exception caught");
            Refl.LogException(e);
            _invokeOnCompleted(listener, Types.ResultCode.Unknown);
        }
    }

    private void handlePrivacyOptionsFormResult(Types.IListener listener, Types.ResultCode resultCode)
    {
        _invokeOnCompleted(listener, resultCode);
    }

//-------------------------------
// JNI related functions
//-------------------------------

    public String getConsentData()
    {
        var map = new HashMap<String, Object>();
        // Reads the activity stored by startConsentFlow, or the main activity before that flow.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_activity != null ? _activity : Util.getMainActivity());
    
        // Only keys with the IABTCF_ prefix are copied, keeping their stored value types; when
        // none are present the result is {}.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet())
        {
            if (entry.getKey().startsWith("IABTCF_"))
            {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return new JSONObject(map).toString();
    }

    private static void _startConsentFlowFromJNI(long listener, long userData, Activity activity)
    {
        Logger.debug(_tag, "_startConsentFlowFromJNI: called");
        // Returns at once and starts the flow later on the main looper. The listener and userData
        // longs go unchanged into a JNIListener tagged UMP_ConsentFlowFinished.
        var handler = new Handler(Looper.getMainLooper());
        handler.post(() ->
        {
            Logger.debug(_tag, "_startConsentFlowFromJNI: main thread");
            var listenerWrapper = new Types.JNIListener(listener, userData, Types.JNIEventType.UMP_ConsentFlowFinished);
            UMP.instance().startConsentFlow(listenerWrapper, activity);
        });
    }

    private static boolean _isPrivacyOptionsFormRequiredFromJNI()
    {
        Logger.debug(_tag, "_isPrivacyOptionsFormRequiredFromJNI: called");
        return UMP.instance().isPrivacyOptionsFormRequired();
    }

    private static void _showPrivacyOptionsFormFromJNI(long listener, long userData)
    {
        Logger.debug(_tag, "_showPrivacyOptionsFormFromJNI: called");
        var handler = new Handler(Looper.getMainLooper());
        handler.post(() ->
        {
            Logger.debug(_tag, "_showPrivacyOptionsFormFromJNI: main thread");
            var listenerWrapper = new Types.JNIListener(listener, userData, Types.JNIEventType.UMP_PrivacyOptionsFormDismissed);
            // Same posting pattern as _startConsentFlowFromJNI, with the
            // UMP_PrivacyOptionsFormDismissed event type.
            UMP.instance().showPrivacyOptionsForm(listenerWrapper);
        });
    }

    private static String _getConsentDataFromJNI()
    {
        Logger.debug(_tag, "_getConsentDataFromJNI: called");
        // Builds and returns the JSON on the calling thread.
        return UMP.instance().getConsentData();
    }
}
