/*
 * Static entry points that forward app analytics calls unchanged to AppsflyerAndroid, except the
 * array form of TrackCustomEvent, which first pairs names with values into a map.
 */
package com.bradero.game;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    public static void InitializeSDKs(Application app, Context activityContext) {
        AppsflyerAndroid.initializeAppsflyer(app, activityContext);
    }
    
    public static void SetGlobalID(String guid) {
        AppsflyerAndroid.setGlobalID(guid);
    }
    
    public static void TrackCustomEvent(String eventName, String[] params, String[] values, String guid) {
        Map<String, Object> myParam = new HashMap<String, Object>(params.length);
        
        // A null values array or a length mismatch still sends the event, but with an empty map;
        // for example, params {"a","b"} with values {"1"} sends no parameters.
        if(values == null || params.length != values.length) {
            //Do Nothing
        } else {
            for (int i = 0; i < params.length; i++) {
                // A repeated parameter name keeps only its last value.
                myParam.put(params[i], values[i]);
            }
        }
        
        AppsflyerAndroid.appsflyerTrackCustomEventStatic(eventName, myParam, guid);
    }
    
    public static void TrackInitiatedCheckout(String country, String guid) {
        AppsflyerAndroid.trackInitiatedCheckout(country, guid);
    }

    public static void TrackCustomEvent(String eventName, Map<String, Object> params, String guid) {
        AppsflyerAndroid.appsflyerTrackCustomEventStatic(eventName, params, guid);
    }
}
