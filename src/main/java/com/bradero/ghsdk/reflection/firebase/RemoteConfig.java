/*
 * Reaches Firebase Remote Config only through reflection, as a lazily created singleton that the
 * private static *FromJNI methods route into. Callers set defaults with setDefaultConfig before
 * initialize. Initialize resolves the reflective handles, applies settings with a zero minimum
 * fetch interval, and when that task succeeds applies the defaults with setDefaultsAsync. Only the
 * outcome of that second task reaches the caller's IListener. Each async step completes through a
 * proxy OnCompleteListener. The typed getters fall back to the caller's default until initialized,
 * and fetchAndActivate refuses to run before then.
 */
package com.bradero.ghsdk.reflection.firebase;

import android.app.Activity;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.Types;
import com.bradero.ghsdk.Util;
import com.bradero.ghsdk.reflection.Refl;
import com.bradero.ghsdk.reflection.ReflException;
import com.bradero.ghsdk.reflection.tasks.IOnCompleteListener;
import com.bradero.ghsdk.reflection.tasks.OnCompleteListenerImpl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class RemoteConfig {
    private static final String _tag = "remote-config";
    private static RemoteConfig _instance;

    /**
     * Set once initialize has registered its first completion listener, not when the async chain
     * finishes. Getters and fetchAndActivate can therefore run before the defaults task completes.
     */
    private boolean _inited = false;

    private Activity _activity = null;
    /**
     * Starts as an empty map and is passed to setDefaultsAsync during the second initialization
     * step, so replacing it afterwards has no effect.
     */
    private Map<String, Object> _defaultConfig = new HashMap<>();

    private Object _firebaseRemoteConfig = null; // FirebaseRemoteConfig
    private Class<?> _clsRemoteConfig; // FirebaseRemoteConfig

    /**
     * Filled by _setupReflection. The three source constants are read from the library's static
     * fields at runtime, so comparisons against a value's getSource() use the library's own
     * numbers.
     */
    private Method _mGetValue; // FirebaseRemoteConfig.getValue
    private int _kVALUE_SOURCE_STATIC; // FirebaseRemoteConfig.VALUE_SOURCE_STATIC
    private int _kVALUE_SOURCE_DEFAULT; // FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
    private int _kVALUE_SOURCE_REMOTE; // FirebaseRemoteConfig.VALUE_SOURCE_REMOTE
    private Class<?> _intfRCValue; // FirebaseRemoteConfigValue
    private Method _mAsLong; // FirebaseRemoteConfigValue.asLong
    private Method _mAsDouble; // FirebaseRemoteConfigValue.asDouble
    private Method _mAsString; // FirebaseRemoteConfigValue.asString
    private Method _mAsBoolean; // FirebaseRemoteConfigValue.asBoolean
    private Method _mGetSource; // FirebaseRemoteConfigValue.getSource

    /**
     * Wraps the native user data and callback id in a JNIListener tagged RC_FetchedAndActivated,
     * so the result is reported under that event type.
     */
    private static void _fetchAndActivateFromJNI(long cppUserData, long callbackId) {
        instance().fetchAndActivate(new Types.JNIListener(cppUserData, callbackId, Types.JNIEventType.RC_FetchedAndActivated));
    }

    /**
     * Picks the value accessor from the boxed class of the caller's default. For example,
     * getLongValue(key, 5L) boxes 5L to Long and selects asLong. Any other class, such as Integer,
     * throws; _getValue catches that and returns the default.
     */
    private Method _getAsMethod(Class<?> defaultValueClass) throws ReflException {
        if (defaultValueClass.equals(Long.class))
            return _mAsLong;
        if (defaultValueClass.equals(Double.class))
            return _mAsDouble;
        if (defaultValueClass.equals(String.class))
            return _mAsString;
        if (defaultValueClass.equals(Boolean.class))
            return _mAsBoolean;

        throw new ReflException("unsupported type");
    }

    /**
     * Native entry point; it and its siblings for double, long and String forward to the typed
     * getter of the singleton.
     */
    private static boolean _getBooleanValueFromJNI(String key, boolean defaultValue) {
        return instance().getBooleanValue(key, defaultValue);
    }

    private static double _getDoubleValueFromJNI(String key, double defaultValue) {
        return instance().getDoubleValue(key, defaultValue);
    }

    private static long _getLongValueFromJNI(String key, long defaultValue) {
        return instance().getLongValue(key, defaultValue);
    }

    /**
     * Unboxes the value's source. A null or non-Integer result throws, which makes callers fall
     * back or stop.
     */
    private int _getRCValueSource(Object oRCValue) throws ReflException, InvocationTargetException, IllegalAccessException {
        Object oSource = _mGetSource.invoke(oRCValue);

        if (!(oSource instanceof Integer)) {
            Logger.error(_tag, "_getRCValueSource: 'FirebaseRemoteConfigValue.getSource()' returned null or non-Integer");
            throw new ReflException("'FirebaseRemoteConfigValue.getSource()' returned null or non-Integer");
        }

        return (Integer) oSource;
    }

    private static String _getStringValueFromJNI(String key, String defaultValue) {
        return instance().getStringValue(key, defaultValue);
    }

    /**
     * Reads one key through FirebaseRemoteConfig.getValue and converts it with the accessor that
     * matches the default's type. Any failure along the way returns the default.
     */
    @SuppressWarnings("unchecked")
    private <T> T _getValue(String key, T defaultValue) {
        if (!_inited) {
            Logger.warn(_tag, "_getValue: must be called after 'initialize()'");
            return defaultValue;
        }

        try {
            Object oValue = _mGetValue.invoke(_firebaseRemoteConfig, key);
            Refl.checkIsInstance(oValue, _intfRCValue);

            int source = _getRCValueSource(oValue);

            // Static means the key is in neither the defaults nor the fetched config, so the
            // library's own placeholder value is ignored.
            if (source == _kVALUE_SOURCE_STATIC) {
                Logger.warn(_tag, "_getValue: key '" + key + "' not found neither in default nor in remote");
                return defaultValue;
            }

            // A null default, possible only through getStringValue, throws here; the catch then
            // returns that null.
            Class<?> defaultClass = defaultValue.getClass();
            Method mAsT = _getAsMethod(defaultClass);
            Object objectValue = mAsT.invoke(oValue);

            // Method.invoke boxes a primitive result, for example asLong's long into Long, so this
            // isInstance check passes for the four supported types.
            if (!defaultClass.isInstance(objectValue)) {
                Logger.error(_tag, "_getValue: 'FirebaseRemoteConfigValue." + mAsT.getName() + "()' returned null or non-" + mAsT.getReturnType().getSimpleName());
                return defaultValue;
            }

            // An unknown source makes _sourceToString throw here, discarding the value already
            // read and returning the default.
            Logger.debug(_tag, "_getValue: read key '" + key + "' from '" + _sourceToString(source) + "' source");
            return (T) objectValue;
        } catch (Exception e) {
            Logger.error(_tag, "_getValue: exception caught");
            Refl.LogException(e);
            return defaultValue;
        }
    }

    /**
     * Second step of initialization, run only after the settings task succeeded. Its completion is
     * the only one that reports Success to the caller's listener, and any failure reports Unknown
     * with the exception's message.
     */
    private void _initializeAfterInvokeSetConfigSettingsAsync(Types.IListener listener) {
        try {
            Method mSetDefaultsAsync = Refl.getMethod(_clsRemoteConfig, "setDefaultsAsync", Map.class);
            Object oSetDefaultsTask = mSetDefaultsAsync.invoke(_firebaseRemoteConfig, _defaultConfig);

            Class<?> clsTask = Refl.getClass("com.google.android.gms.tasks.Task");
            Class<?> clsOnCompleteListener = Refl.getClass("com.google.android.gms.tasks.OnCompleteListener");

            Method mAddOnCompleteListener = Refl.getMethod(clsTask, "addOnCompleteListener", Activity.class, clsOnCompleteListener);

            // The proxy implements the tasks OnCompleteListener interface, with an
            // OnCompleteListenerImpl handler that is given the anonymous callback below.
            Object joccl = Proxy.newProxyInstance(
                clsOnCompleteListener.getClassLoader(),
                new Class[] { clsOnCompleteListener },
                new OnCompleteListenerImpl(
                    new IOnCompleteListener() {
                        @Override
                        public <T> void onComplete(boolean successful, T result, Exception exception) {
                            // Logs every key, value and source as they stand after this step.
                            dumpConfig();

                            if (result != null) {
                                Logger.debug(_tag, "_initializeAfterInvokeSetConfigSettingsAsync:onComplete: result type is " + result.getClass().getName());
                            } else {
                                Logger.debug(_tag, "_initializeAfterInvokeSetConfigSettingsAsync:onComplete: result is null (its type could be Void)");
                            }

                            if (successful) {
                                completeWithCode(RemoteConfig.this, listener, Types.ResultCode.Success);
                            } else {
                                completeWithException(RemoteConfig.this, listener, Types.ResultCode.Unknown, exception);
                            }
                        }
                    }
                )
            );

            // Registered with the activity stored by initialize, not the current main activity.
            mAddOnCompleteListener.invoke(oSetDefaultsTask, _activity, joccl);
        } catch (Exception e) {
            Logger.error(_tag, "_initializeAfterInvokeSetConfigSettingsAsync: exception caught");
            Refl.LogException(e);

            // Covers failures before the listener was registered, so the caller still receives
            // exactly one completion in that case.
            _invokeOnCompleted(listener, Types.ResultCode.Unknown, e);
        }
    }

    /**
     * Uses RC_Initialized as the event type, so the native side can tell this completion from a
     * fetch.
     */
    private static void _initializeFromJNI(long cppUserData, long callbackId, Activity activity) {
        instance().initialize(new Types.JNIListener(cppUserData, callbackId, Types.JNIEventType.RC_Initialized), activity);
    }

    /**
     * A null listener is ignored. An exception thrown by the listener is logged and does not
     * propagate into the async callback or the caller.
     */
    private void _invokeOnCompleted(Types.IListener listener, Types.ResultCode resultCode, String errorMessage) {
        if (listener != null) {
            try {
                listener.onCompleted(resultCode, errorMessage);
            } catch (Exception e) {
                Logger.error(_tag, "_invokeOnCompleted: exception caught");
                Refl.LogException(e);
            }
        }
    }

    /**
     * Returns false once initialize has run, as setDefaultConfig does.
     */
    private static boolean _setDefaultConfigFromJNI(Map<String, Object> defaultConfig) {
        return instance().setDefaultConfig(defaultConfig);
    }

    /**
     * Any missing class, method or field throws here, aborting initialize before _inited is set.
     * getInt(null) reads the static int constants.
     */
    private void _setupReflection() throws ReflException, NoSuchFieldException, IllegalAccessException {
        _clsRemoteConfig = Refl.getClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");

        _mGetValue = Refl.getMethod(_clsRemoteConfig, "getValue", String.class);

        _kVALUE_SOURCE_STATIC = _clsRemoteConfig.getField("VALUE_SOURCE_STATIC").getInt(null);
        _kVALUE_SOURCE_DEFAULT = _clsRemoteConfig.getField("VALUE_SOURCE_DEFAULT").getInt(null);
        _kVALUE_SOURCE_REMOTE = _clsRemoteConfig.getField("VALUE_SOURCE_REMOTE").getInt(null);

        _intfRCValue = Refl.getClass("com.google.firebase.remoteconfig.FirebaseRemoteConfigValue");

        _mAsLong = Refl.getMethod(_intfRCValue, "asLong");
        _mAsDouble = Refl.getMethod(_intfRCValue, "asDouble");
        _mAsString = Refl.getMethod(_intfRCValue, "asString");
        _mAsBoolean = Refl.getMethod(_intfRCValue, "asBoolean");

        _mGetSource = Refl.getMethod(_intfRCValue, "getSource");
    }

    /**
     * The source constants mean nothing until _setupReflection has filled them, so this refuses to
     * map before initialization.
     */
    private String _sourceToString(int source) throws ReflException {
        if (!_inited)
            throw new ReflException("not initialized");

        if (source == _kVALUE_SOURCE_REMOTE)
            return "remote";

        if (source == _kVALUE_SOURCE_DEFAULT)
            return "default";

        if (source == _kVALUE_SOURCE_STATIC)
            return "static";

        throw new ReflException("unknown source");
    }

    /**
     * Lazy and synchronized, so concurrent first calls from different threads share one instance.
     */
    public static synchronized RemoteConfig instance() {
        if (_instance == null)
            _instance = new RemoteConfig();

        return _instance;
    }

    /**
     * Uses asString for every entry whatever its type. Any exception, such as a non-value entry or
     * an unknown source, ends the dump at that entry.
     */
    public void dumpConfig() {
        if (!_inited) {
            Logger.warn(_tag, "dumpConfig: must be called after 'initialize()'");
            return;
        }

        Logger.debug(_tag, "------------------------------------------------------------------------------------------");

        try {
            Method mGetAll = Refl.getMethod(_clsRemoteConfig, "getAll");
            Object oResult = mGetAll.invoke(_firebaseRemoteConfig);

            if (!(oResult instanceof Map)) {
                Logger.warn(_tag, "dumpConfig: 'FirebaseRemoteConfig.getAll()' returned null or non-Map");
                return;
            }

            Map<?, ?> mResult = (Map<?, ?>)oResult;

            for (Map.Entry<?, ?> entry : mResult.entrySet()) {
                Object oValue = entry.getValue();
                Refl.checkIsInstance(oValue, _intfRCValue);

                String value = (String)_mAsString.invoke(oValue);
                int source = _getRCValueSource(oValue);

                Logger.debug(_tag, String.format("key: '%s', value: '%s', source: '%s'", entry.getKey(), value, _sourceToString(source)));
            }
        } catch (Exception e) {
            Logger.error(_tag, "dumpConfig: exception caught");
            Refl.LogException(e);
        }
    }

    /**
     * Fetches and activates in one library task, registering on the main activity current at call
     * time. Success is reported whenever the task succeeds, even if its result is not a Boolean.
     */
    public void fetchAndActivate(Types.IListener listener) {
        if (!_inited) {
            Logger.error(_tag, "fetchAndActivate: not initialized");
            _invokeOnCompleted(listener, Types.ResultCode.Unknown, "not initialized");
            return;
        }

        try {
            Method mFetchAndActivate = Refl.getMethod(_clsRemoteConfig, "fetchAndActivate");
            Object oFetchAndActivateTask = mFetchAndActivate.invoke(_firebaseRemoteConfig);

            Class<?> clsTask = Refl.getClass("com.google.android.gms.tasks.Task");
            Class<?> clsOnCompleteListener = Refl.getClass("com.google.android.gms.tasks.OnCompleteListener");

            Method mAddOnCompleteListener = Refl.getMethod(clsTask, "addOnCompleteListener", Activity.class, clsOnCompleteListener);

            Object joccl = Proxy.newProxyInstance(
                    clsOnCompleteListener.getClassLoader(),
                    new Class[] { clsOnCompleteListener },
                    new OnCompleteListenerImpl(
                            new IOnCompleteListener() {
                                @Override
                                public <T> void onComplete(boolean successful, T result, Exception exception) {
                                    dumpConfig();

                                    if (result != null) {
                                        Logger.debug(_tag, "fetchAndActivate:onComplete: result type is " + result.getClass().getName());
                                    } else {
                                        Logger.debug(_tag, "fetchAndActivate:onComplete: result is null (its type could be Void)");
                                    }

                                    if (successful) {
                                        // The Boolean result, whether activation changed the
                                        // config, is only logged and is not passed to the
                                        // listener.
                                        if (result instanceof Boolean) {
                                            Boolean updated = (Boolean)result;
                                            Logger.info(_tag, "fetchAndActivate:onComplete: updated = " + updated);
                                        } else {
                                            Logger.error(_tag, "fetchAndActivate:onComplete: result is null or non-Boolean");
                                        }

                                        completeWithCode(RemoteConfig.this, listener, Types.ResultCode.Success);
                                    } else {
                                        completeWithException(RemoteConfig.this, listener, Types.ResultCode.Unknown, exception);
                                    }
                                }
                            }
                    )
            );

            mAddOnCompleteListener.invoke(oFetchAndActivateTask, Util.getMainActivity(), joccl);
        } catch (Exception e) {
            Logger.error(_tag, "fetchAndActivate: exception caught");
            Refl.LogException(e);

            _invokeOnCompleted(listener, Types.ResultCode.Unknown, e);
        }
    }

    /**
     * The primitive default is autoboxed, so _getValue selects the matching accessor, and the
     * boxed result is unboxed on return.
     */
    public boolean getBooleanValue(String key, boolean defaultValue) {
        return _getValue(key, defaultValue);
    }

    public double getDoubleValue(String key, double defaultValue) {
        return _getValue(key, defaultValue);
    }

    public long getLongValue(String key, long defaultValue) {
        return _getValue(key, defaultValue);
    }

    public String getStringValue(String key, String defaultValue) {
        return _getValue(key, defaultValue);
    }

    /**
     * A second call fails at once with "already initialized". A call that threw leaves _inited
     * false, so it may be retried, and the reflective setup then runs again.
     */
    public void initialize(Types.IListener listener, Activity activity) {
        if (_inited) {
            Logger.error(_tag, "initialize: already initialized");
            _invokeOnCompleted(listener, Types.ResultCode.Unknown, "already initialized");
            return;
        }

        // The activity is kept for the addOnCompleteListener calls of initialization; fetchAndActivate
        // uses the main activity of its time.
        _activity = activity;

        try {
            _setupReflection();

            Method mGetInstance = Refl.getMethod(_clsRemoteConfig, "getInstance");
            _firebaseRemoteConfig = mGetInstance.invoke(null);
            Refl.checkIsInstance(_firebaseRemoteConfig, _clsRemoteConfig);

            // Set the minimum fetch interval to 0 seconds

            Class<?> clsRemoteConfigSettings = Refl.getClass("com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings");
            Class<?> clsRemoteConfigSettingsBuilder = Refl.getClass("com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings$Builder");

            Constructor<?> firstConstructor = clsRemoteConfigSettingsBuilder.getConstructor();
            Object builder = firstConstructor.newInstance();

            Method mSetMinimumFetchIntervalInSeconds = Refl.getMethod(clsRemoteConfigSettingsBuilder, "setMinimumFetchIntervalInSeconds", long.class);
            // The builder returned by the setter is used, so build() runs on whatever instance the
            // setter chain produced.
            builder = mSetMinimumFetchIntervalInSeconds.invoke(builder, 0L);

            Method mBuild = Refl.getMethod(clsRemoteConfigSettingsBuilder, "build");
            Object OSettings = mBuild.invoke(builder);

            Method mSetConfigSettingsAsync = Refl.getMethod(_clsRemoteConfig, "setConfigSettingsAsync", clsRemoteConfigSettings);
            Object oSetConfigSettingsTask = mSetConfigSettingsAsync.invoke(_firebaseRemoteConfig, OSettings);

            Class<?> clsTask = Refl.getClass("com.google.android.gms.tasks.Task");
            Class<?> clsOnCompleteListener = Refl.getClass("com.google.android.gms.tasks.OnCompleteListener");

            Method mAddOnCompleteListener = Refl.getMethod(clsTask, "addOnCompleteListener", Activity.class, clsOnCompleteListener);

            Object joccl = Proxy.newProxyInstance(
                    clsOnCompleteListener.getClassLoader(),
                    new Class[] { clsOnCompleteListener },
                    new OnCompleteListenerImpl(
                            new IOnCompleteListener() {
                                @Override
                                public <T> void onComplete(boolean successful, T result, Exception exception) {
                                    dumpConfig();

                                    if (result != null) {
                                        Logger.debug(_tag, "initialize:onComplete: result type is " + result.getClass().getName());
                                    } else {
                                        Logger.debug(_tag, "initialize:onComplete: result is null (its type could be Void)");
                                    }

                                    if (successful) {
                                        // The defaults step runs only after the settings task
                                        // succeeds. On failure the caller is told Unknown and the
                                        // defaults are never applied.
                                        initializeAfterSettings(RemoteConfig.this, listener);
                                    } else {
                                        completeWithException(RemoteConfig.this, listener, Types.ResultCode.Unknown, exception);
                                    }
                                }
                            }
                    )
            );

            mAddOnCompleteListener.invoke(oSetConfigSettingsTask, _activity, joccl);

            // Reached only if every reflective step above succeeded and the listener was
            // registered.
            _inited = true;
        } catch (Exception e) {
            Logger.error(_tag, "initialize: exception caught");
            Refl.LogException(e);

            _invokeOnCompleted(listener, Types.ResultCode.Unknown, e);
        }
    }

    /**
     * The map is kept by reference, not copied, so later changes to it before initialize are still
     * applied. It is refused once initialized because the defaults step has already been
     * scheduled.
     */
    public boolean setDefaultConfig(Map<String, Object> defaultConfig) {
        if (_inited) {
            Logger.error(_tag, "setDefaultConfig: must be called before 'initialize()'");
            return false;
        }

        _defaultConfig = defaultConfig;
        return true;
    }

    /**
     * Passes the exception's message only for a non-Success code with a non-null exception;
     * otherwise it passes an empty string. getMessage() can itself return null, and then null is
     * passed.
     */
    private void _invokeOnCompleted(Types.IListener listener, Types.ResultCode resultCode, Exception exception) {
        String exceptionMessage = "";

        if (resultCode != Types.ResultCode.Success && exception != null)
            exceptionMessage = exception.getMessage();

        _invokeOnCompleted(listener, resultCode, exceptionMessage);
    }

    /**
     * Called from the settings-task callback with RemoteConfig.this to start the defaults step.
     */
    public static void initializeAfterSettings(RemoteConfig remoteConfig, Types.IListener listener) {
        remoteConfig._initializeAfterInvokeSetConfigSettingsAsync(listener);
    }

    public static void completeWithException(RemoteConfig remoteConfig, Types.IListener listener, Types.ResultCode resultCode, Exception exception) {
        remoteConfig._invokeOnCompleted(listener, resultCode, exception);
    }

    /**
     * Reports a code with an empty message, the form used for Success.
     */
    public static void completeWithCode(RemoteConfig remoteConfig, Types.IListener listener, Types.ResultCode resultCode) {
        remoteConfig._invokeOnCompleted(listener, resultCode, "");
    }
}
