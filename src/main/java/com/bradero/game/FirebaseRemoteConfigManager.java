package com.bradero.game;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.concurrent.a;

import java.util.HashMap;
import java.util.Map;

import org.bradero.lib.GF2Activity;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ah;
import unnamed.b3;
import unnamed.bh;
import unnamed.l0;
import unnamed.qg0;
import unnamed.sn;
import unnamed.ss;
import unnamed.t0;
import unnamed.vs;
import unnamed.xr;
import unnamed.xs;

/**
 * Singleton bridge between native game code and the "firebase" remote config instance. Values live
 * in m_ValuesMap, guarded by m_ValuesMutex, so native callers read them from any thread.
 */
public class FirebaseRemoteConfigManager {

    /* Static */

    static FirebaseRemoteConfigManager m_Instance;

    public static synchronized FirebaseRemoteConfigManager Instance()
    {
        // The constructor assigns m_Instance itself, so the result of new is not kept here. The
        // null check is synchronized, so two first calls racing share one instance.
        if (m_Instance == null)
            new FirebaseRemoteConfigManager();

        return m_Instance;
    }

    public static void staticInitialize(HashMap<String, Object> map)
    {
        Instance().initialize(map);
    }

    public static int staticGetIntValue(String key) {
        return Instance().getIntValue(key);
    }

    public static float staticGetFloatValue(String key) {
        return Instance().getFloatValue(key);
    }

    public static boolean staticGetBoolValue(String key) {
        return Instance().getBoolValue(key);
    }

    public static String staticGetStringValue(String key) {
        return Instance().getStringValue(key);
    }

    /* Instance */

    private final Object m_ValuesMutex = new Object();
    private HashMap<String, Object> m_ValuesMap = new HashMap<>();

    ss m_FirebaseRemoteConfig;

    public native void nativeOnRemoteConfigFetchSuccess(boolean updateResult);
    public native void nativeOnRemoteConfigFetchFailed();

    private FirebaseRemoteConfigManager()
    {
        // Remote config instance for the "firebase" namespace
        xr app = xr.c();
        m_FirebaseRemoteConfig = ((qg0)app.b(qg0.class)).b("firebase");

        // Settings builder: a = fetch timeout, b = minimum fetch interval (seconds)
        vs settingsBuilder;

        settingsBuilder = new vs();
        settingsBuilder.a = 60;
        settingsBuilder.b = 43200;
        // 15 * 60 = 900 seconds, which replaces the 43200 set just above. Only a negative value
        // would take the error branch.
        long num = 15 * 60;
        if (num >= 0)
        {
            settingsBuilder.b = num;
        }
        else
        {
            t0.i(l0.e(num, "Minimum interval between fetches has to be a non-negative number. ", " is an invalid argument"));
        }
        // Fetch timeout ends up as 30 seconds; the 60 set earlier is overwritten before use.
        settingsBuilder.a = 30;
        // Copy the builder values into the settings object that gets applied
        vs settings = new vs();
        settings.a = settingsBuilder.a;
        settings.b = settingsBuilder.b;

        // Apply the settings on the remote config executor
        // The settings are applied asynchronously on the config's executor and the task is not
        // awaited, so a fetch started soon after may run before they take effect.
        Tasks.call(m_FirebaseRemoteConfig.b, new b3(m_FirebaseRemoteConfig, settings, (byte) 3));

        m_Instance = this;
    }

    public boolean getBoolValue(String key)
    {
        boolean val;

        synchronized (m_ValuesMutex)
        {
            Object valueObj = m_ValuesMap.get(key);

            // Only the exact strings "true" or "1" count as true, so "TRUE" or "yes" read as
            // false. A missing key also gives false.
            val = (valueObj != null &&
                    (valueObj.toString().equals("true") || valueObj.toString().equals("1")));
        }

        return val;
    }

    public float getFloatValue(String key)
    {
        synchronized (m_ValuesMutex)
        {
            Object valueObj = m_ValuesMap.get(key);

            if (valueObj != null)
            {
                if (valueObj instanceof Float)
                    return (float)valueObj;
                else if (valueObj instanceof String)
                    return Float.parseFloat(valueObj.toString());
                else if (valueObj instanceof Boolean)
                    return (boolean)valueObj ? 1.0f : 0.0f;

                return 0.0f;
            }

            return 0.0f;
        }
    }

    public int getIntValue(String key)
    {
        synchronized (m_ValuesMutex)
        {
            Object valueObj = m_ValuesMap.get(key);

            if (valueObj != null)
            {
                if (valueObj instanceof Integer)
                    return (int)valueObj;
                else if (valueObj instanceof String)
                    return Integer.parseInt(valueObj.toString());
                else if (valueObj instanceof Boolean)
                    return (boolean)valueObj ? 1 : 0;

                return 0;
            }
            else
            {
                return 0;
            }
        }
    }

    public String getStringValue(String key)
    {
        synchronized (m_ValuesMutex)
        {
            Object valueObj = m_ValuesMap.get(key);

            return valueObj != null ? valueObj.toString() : "";
        }
    }
    
    /**
     * The caller's map is copied into m_ValuesMap and also registered as defaults. Keys here
     * decide which values the fetch callback refreshes later.
     */
    public void initialize(HashMap<String, Object> map)
    {
        synchronized (m_ValuesMutex)
        {
            m_ValuesMap.putAll(map);
        }
        
        // Register the given values as remote config defaults
        bh configContainer;
        
        Map<String, String> defaults = new HashMap<>();

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            
            if (value instanceof byte[]) {
                // Byte arrays are decoded with the platform default charset. Any other value uses
                // toString, so a null value throws NullPointerException.
                defaults.put(entry.getKey(), new String((byte[]) value));
            }
            else
            {
                defaults.put(entry.getKey(), value.toString());
            }
        }
        try
        {
            ah builder = bh.d();
            builder.a = new JSONObject(defaults);
            configContainer = builder.a();

            m_FirebaseRemoteConfig.e.d(configContainer)
                    .onSuccessTask(a.a(), new sn((byte) 19));
        }
        catch(JSONException jSONException)
        {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", jSONException);
            // On a JSON failure the defaults are skipped, but the fetch below still runs.
            Tasks.forResult(null);
        }

        // Fetch the remote values, then refresh the stored values with them
        m_FirebaseRemoteConfig.a()
                .addOnCompleteListener(GF2Activity.mainActivity.get(), new OnCompleteListener<Boolean>()
        {
            @Override
            public void onComplete(Task<Boolean> task)
            {
                if (task.isSuccessful())
                {
                    boolean updateResult = task.getResult();

                    synchronized (m_ValuesMutex)
                    {
                        for (Map.Entry<String, Object> entry : m_ValuesMap.entrySet())
                        {
                            // assume the key exists in the remote config already from the initialize method above
                            String key = entry.getKey();

                            // Remote value for this key
                            xs remoteValue = m_FirebaseRemoteConfig.g.b(key);
                            Object val = entry.getValue();

                            // Convert according to the type of the stored default value
                            try
                            {
                                // Each stored value is replaced by a remote value of the matching
                                // type: an Integer default by the long from c() narrowed to int, a
                                // Long default by that long. Other defaults, including Float,
                                // become strings.
                                if (val instanceof Integer || val instanceof Long)
                                {
                                    entry.setValue(val instanceof Integer ? (Object) (int) remoteValue.c() : remoteValue.c());
                                }
                                else if (val instanceof Boolean)
                                {
                                    entry.setValue(remoteValue.a());
                                }
                                else
                                {
                                    entry.setValue(remoteValue.d());
                                }
                            }
                            catch (IllegalArgumentException ex)
                            {
                                // The remote value could not be converted to that type
                                Log.d("DW", "RemoteConfig value \"" + key + "\" ignored: " + ex.getMessage());
                            }
                        }
                    }

                    // Called after the mutex is released, so native code can read the refreshed
                    // values from inside the callback.
                    nativeOnRemoteConfigFetchSuccess(updateResult);

                    Log.d("DW", "Config params updated: " + updateResult);
                }
                else
                {
                    nativeOnRemoteConfigFetchFailed();
                }
            }
        });
    }
}
