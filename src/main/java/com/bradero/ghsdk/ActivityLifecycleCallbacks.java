package com.bradero.ghsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final String _tag = "activity-lifecycle-callbacks";
    private boolean _isPaused = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        EarlyLogger.debug(_tag, "onActivityCreated: activity = " + activity);
        // The first activity created becomes the main activity and stays so until it is destroyed;
        // the next one created then replaces it, so all lifecycle notices below track only that one.
        if(Util.getMainActivity() == null || Util.getMainActivity().isDestroyed()) Util.setMainActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        EarlyLogger.debug(_tag, "onActivityStarted: activity = " + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        EarlyLogger.debug(_tag, "onActivityResumed: activity = " + activity);
        if(activity == Util.getMainActivity()) {
           // Resume is forwarded only after a pause was seen, so the initial resume after creation
           // sends nothing to the native side.
           if(_isPaused) {
               _isPaused = false;
               // only notify the native side once its library is loaded
               if(BradeRoSdkLib.isNativeLibLoaded()) {
                   BradeRoSdkLib.AppLifecycleResume();
               }
           }
       }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        EarlyLogger.debug(_tag, "onActivityPaused: activity = " + activity);
        if(activity == Util.getMainActivity()) {
            // Set even when the native library is not loaded yet, so a later resume still clears
            // it without notifying.
            _isPaused = true;
            // only notify the native side once its library is loaded
            if(BradeRoSdkLib.isNativeLibLoaded()) {
                BradeRoSdkLib.AppLifecyclePause();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        EarlyLogger.debug(_tag, "onActivityStopped: activity = " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        EarlyLogger.debug(_tag, "onActivitySaveInstanceState: activity = " + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        EarlyLogger.debug(_tag, "onActivityDestroyed: activity = " + activity);
        // Only the main activity's destruction is forwarded; destroying other activities is logged
        // only.
        if(activity == Util.getMainActivity()) {
            // only notify the native side once its library is loaded
            if(BradeRoSdkLib.isNativeLibLoaded()) {
                BradeRoSdkLib.AppLifecycleStop();
            }
        }
    }
}
