/*
 * Tracks network connectivity for native code. initialize checks the active network once, then a
 * timer repeats the check every second. Whenever the status differs from the last stored one, the
 * new value is pushed to native code, so only changes are reported.
 */
package com.bradero.ghsdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Timer;
import java.util.TimerTask;

class Reachability {
    public interface ReachabilityObtainer {
        Types.NetworkStatus get(Context context);
    }
    private static Reachability _instance = null;
    private boolean _inited = false;

    /**
     * Starts as not reachable, so a device that is offline at startup produces no native update.
     */
    protected Types.NetworkStatus _lastNetworkStatus = Types.NetworkStatus.kNotReachable;

    public Reachability() {
    }

    private static boolean _initializeFromJNI() {
        return Reachability.instance().initialize();
    }

    public static Reachability instance()
    {
        Reachability inst = _instance;
        if (inst == null) {
            inst = new Reachability();
            _instance = inst;
        }
        return inst;
    }

    public void _updateReachabilityStatus() {
        Types.NetworkStatus newNetworkStatus = currentReachabilityStatus();

        if (newNetworkStatus != _lastNetworkStatus) {
            _lastNetworkStatus = newNetworkStatus;
            BradeRoSdkLib.ReachabilityUpdateStatus(newNetworkStatus.toInt());
        }
    }

    /**
     * A network that is still connecting counts as reachable; any type other than Wi-Fi, such as
     * cellular or Ethernet, maps to WWAN. Requires a main activity.
     */
    public Types.NetworkStatus currentReachabilityStatus() {
        Activity activity = Util.getMainActivity();
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {   // We are connected.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return Types.NetworkStatus.kReachableViaWiFi;
            } else {
                return Types.NetworkStatus.kReachableViaWWAN;
            }
        }

        return Types.NetworkStatus.kNotReachable;
    }

    public boolean initialize() {
        // The flag makes repeated calls return true without starting a second timer.
        if (!_inited) {
            _inited = true;

            _updateReachabilityStatus();

            Timer timer = new Timer();
            // With zero delay, the first timed check runs at once on the timer thread, right after
            // the direct check above; later checks follow every 1000 ms.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Reachability.this._updateReachabilityStatus();
                }
            }, 0, 1000);
        }

        return _inited;
    }
}
