/*
 * Runs one of four timed jobs picked by the kind byte, each using timestamp together with the
 * objects in first and second. Kind 0 tracks app sessions in the shared static LifecycleTracker
 * state. Kind 1 appends a crash log line. Kind 2 sends launch events and records the sync time,
 * and any other kind forwards to a static helper.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.helpshift.network.exception.HSRootApiException;

import org.json.JSONArray;

public final class TaskRunnable implements Runnable {
   public final byte kind;
   public final long timestamp;
   public final Object first;
   public final Object second;

   public TaskRunnable(long timestamp, String activityName, Context context){
      this.kind = 0;
      this.timestamp = timestamp;
      this.first = activityName;
      this.second = context;
   }

   /**
    * The reporter goes into second and the message into first, the reverse of the argument order,
    * which matches how case 1 reads them.
    */
   public TaskRunnable(CrashReporter reporter, long timestamp, String message){
      this.kind = 1;
      this.second = reporter;
      this.timestamp = timestamp;
      this.first = message;
   }

   public TaskRunnable(Object first, Object second, long timestamp, byte kind){
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.timestamp = timestamp;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            long now = this.timestamp;
            String activityName = (String)this.first;
            Context context = (Context)this.second;
            SessionRecord session = LifecycleTracker.currentSession;
            final Long lastEventTime;
            // lastEventTime is read before anything changes, so the gap below is measured from the
            // previous event.
            if (session != null) {
               lastEventTime = session.lastEventTime;
            } else {
               lastEventTime = null;
            }
            // The first event with no session starts one and logs an activation.
            if (LifecycleTracker.currentSession == null) {
               LifecycleTracker.currentSession = new SessionRecord(now, null);
               String appId = LifecycleTracker.appId;
               context.getClass();
               SessionEventLogger.logActivated(context, activityName, appId);
            } else if (lastEventTime != null) {
               long elapsed = now - lastEventTime;
               // With no settings the timeout is 60 s, so the limit is 60,000 ms. A gap of 90,000
               // ms ends the old session and starts a new one. A gap of 5,000 ms only counts an
               // interruption, and 1,000 ms or less changes nothing but the time.
               com.facebook.internal.x settings = com.facebook.internal.z.b(com.facebook.m.b());
               // a gap longer than the session timeout (in seconds) starts a new session
               if (elapsed > (settings == null ? 60 : settings.b) * 1000) {
                  SessionEventLogger.logDeactivated(activityName, LifecycleTracker.currentSession, LifecycleTracker.appId);
                  String appId = LifecycleTracker.appId;
                  context.getClass();
                  SessionEventLogger.logActivated(context, activityName, appId);
                  LifecycleTracker.currentSession = new SessionRecord(now, null);
               } else if (elapsed > 1000L) {
                  SessionRecord current = LifecycleTracker.currentSession;
                  if (current != null) {
                     current.interruptionCount++;
                  }
               }
            }

            // Every path ends by stamping the current session with this event's time and
            // persisting it.
            SessionRecord current = LifecycleTracker.currentSession;
            if (current != null) {
               current.lastEventTime = now;
            }

            current = LifecycleTracker.currentSession;
            if (current != null) {
               current.persist();
            }
            break;
         }
         case 1: {
            CrashReporter reporter = (CrashReporter)this.second;
            long time = this.timestamp;
            String message = (String)this.first;
            com.google.firebase.crashlytics.internal.common.a controller = reporter.controller;
            CrashHandler handler = controller.n;
            // The line is written only when no crash handler exists or the handler is not handling
            // a crash.
            if (handler == null || !handler.handlingCrash.get()) {
               ((LogFileStore) controller.i.c).writeLog(time, message);
            }
            break;
         }
         case 2: {
            AnalyticsManager sender = (AnalyticsManager)this.first;
            JSONArray events = (JSONArray)this.second;
            long syncTime = this.timestamp;
            try {
               final int responseCode = sender.sendEvents(events, false);
               // Only a 2xx response records the sync time; any other code leaves the stored time
               // as it was.
               if (responseCode >= 200 && responseCode < 300) {
                  SharedPreferences.Editor editor = ((KeyValueStore) ((UserStore) sender.storage).keyValueStore).preferences.edit();
                  editor.putLong("app_launch_last_sync_timestamp", syncTime);
                  // A failed commit is retried once.
                  if (!editor.commit()) {
                     editor.commit();
                  }
               }
            } catch (HSRootApiException e) {
               // Only HSRootApiException is caught and logged; other exceptions leave run().
               HsLogger.error("analyticsMngr", "Failed to send the app launch events", e);
            }
            break;
         }
         default:
            com.applovin.impl.n5.a((com.applovin.impl.n5) this.first, (Thread) this.second, this.timestamp);
      }
   }
}
