/*
 * Forwards activity lifecycle events to the held sessions object: every pause calls its a method
 * and every resume calls its b method. All other callbacks are empty, so creation, start, stop,
 * destroy and state saving have no effect. The instance only receives events once registered with
 * an Application.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.firebase.sessions.d;

/** Listens to any app in the process activities onResume and onPause. */
public final class SessionLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public final d sessions;

    public SessionLifecycleCallbacks(d sessions) {
        this.sessions = sessions;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        this.sessions.a();
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        this.sessions.b();
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }
}
