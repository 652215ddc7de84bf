/*
 * Runs one of many small deferred jobs chosen by the kind byte; first and second hold the two
 * objects the job works on and are cast on each run. The jobs cover future completion, a retry
 * queue, ad callbacks, app-start tracing, event logging, provider wiring, work constraints, crash
 * logs and non-fatal events, thread setup, main-thread posting and a user login. Some cases read
 * and write static state, such as the retry queue and its counter, so all instances of that kind
 * share it. kind must match the runtime types of first and second, because no case checks them
 * before casting.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.concurrent.futures.AbstractResolvableFuture;
import androidx.fragment.app.strictmode.Violation;
import androidx.lifecycle.DispatchQueue;
import androidx.work.ListenableWorker;
import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.impl.sdk.AppLovinAdServiceImpl;
import com.applovin.mediation.adapters.AppLovinAdapterAdViewListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.collect.ImmutableCollection;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.v1.ApplicationProcessState;
import com.google.protobuf.GeneratedMessageLite;
import com.helpshift.activities.HSMainActivity;
import com.vungle.ads.internal.persistence.FilePreferences;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicMarkableReference;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MultiTaskRunnable implements Runnable {
   public final byte kind;
   public final Object first;
   public final Object second;

   public MultiTaskRunnable(Object first, Object second, byte kind){
      this.kind = kind;
      this.first = first;
      this.second = second;
   }

   /**
    * The int argument is ignored, and this form always builds a kind 0 job.
    */
   public MultiTaskRunnable(com.google.common.util.concurrent.e aggregate, ListenableFuture input, int unused){
      this.kind = 0;
      this.first = aggregate;
      this.second = input;
   }

   /**
    * Builds the kind 16 job, which records throwable as a non-fatal event.
    */
   public MultiTaskRunnable(CrashReporter reporter, Throwable throwable){
      this.kind = 16;
      this.first = reporter;
      this.second = throwable;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            com.google.common.util.concurrent.e aggregate = (com.google.common.util.concurrent.e)this.first;
            ListenableFuture input = (ListenableFuture)this.second;
            try {
               // A cancelled input cancels the aggregate and returns early. The finally block
               // still calls h(null), so that call follows every path through this case.
               if (input.isCancelled()) {
                  aggregate.e = null;
                  aggregate.cancel(false);
                  return;
               }

               try {
                  com.google.common.util.concurrent.j.a(input);
               } catch (ExecutionException e) {
                  // The ExecutionException is unwrapped so that i receives its cause; any other
                  // Throwable goes to i as thrown.
                  aggregate.i(e.getCause());
               } catch (Throwable e) {
                  aggregate.i(e);
               }
            } finally {
               aggregate.h(null);
            }
            break;
         }
         case 1:
            ((com.google.common.util.concurrent.e) this.first).h((ImmutableCollection) this.second);
            break;
         case 2: {
            Integer code = (Integer)this.first;
            final List listCache = (List) this.second;
            // getClass() rejects a null list before the queue is touched.
            listCache.getClass();
            // Only codes in the retry set that are absent from the ignore set requeue. While the
            // count is 0 through 4, the list goes back at the head of the pending queue, ahead of
            // newer entries, and the count goes up. At 5 the whole queue is emptied and the count
            // returns to 0.
            if (!CollectionsKt.p(RetryQueue.ignoredCodes, code) && CollectionsKt.p(RetryQueue.retryCodes, code)) {
               if (RetryQueue.retryCount >= 5) {
                  RetryQueue.pending().clear();
                  RetryQueue.retryCount = 0;
               } else {
                  RetryQueue.pending().addAll(0, listCache);
                  ++RetryQueue.retryCount;
               }
            }
            break;
         }
         case 3:
            // Cases 3 through 6 only pass their two fields to static helpers.
            AppLovinAdServiceImpl.e((AppLovinAdLoadListener) this.first, (com.applovin.impl.sdk.ad.b) this.second);
            break;
         case 4:
            AppLovinAdapterAdViewListener.a((AppLovinAdapterAdViewListener) this.first, (AppLovinAd) this.second);
            break;
         case 5:
            AppLovinFullscreenActivity.e((AppLovinFullscreenActivity) this.first, (Long) this.second);
            break;
         case 6:
            AppLovinFullscreenActivity.f((AppLovinFullscreenActivity) this.first, (com.applovin.impl.r2) this.second);
            break;
         case 7: {
            AppStartTrace appStartTrace = (AppStartTrace)this.first;
            GeneratedMessageLite.Builder builder = (TraceMessageBuilder)this.second;
            // The message is built from the builder here, on the running thread, and passed on
            // tagged FOREGROUND_BACKGROUND.
            appStartTrace.b.c((TraceMessage) builder.build(), ApplicationProcessState.FOREGROUND_BACKGROUND);
            break;
         }
         case 8: {
            final String eventName = (String) this.first;
            final Bundle parameters = (Bundle) this.second;
            // The job is skipped while the task class is on the disabled list. Any Throwable from
            // logging is handed to CrashShield instead of leaving run().
            if (!CrashShield.disabledClasses.contains(EventLoggingTask.class)) {
               try {
                  eventName.getClass();
                  Context context = com.facebook.m.a();
                  new com.facebook.appevents.g(context, null).d(parameters, eventName);
               } catch (Throwable e) {
                  CrashShield.handle(EventLoggingTask.class, e);
               }
            }
            break;
         }
         case 9: {
            final ComponentActivity activity = (ComponentActivity)this.first;
            final OnBackPressedDispatcher dispatcher = (OnBackPressedDispatcher) this.second;
            ComponentActivity._access$addObserverForBackInvoker(activity, dispatcher);
            break;
         }
         case 10: {
            final DeferredProvider deferred = (DeferredProvider) this.first;
            final ValueProvider provider = (ValueProvider) this.second;
            // Only the first call finds the empty placeholder; a second call reaches illegalState
            // with the only-once message.
            if (deferred.delegate == DeferredProvider.emptyProvider) {
               final ProviderHandler deferredComponentRegistrar;
               // Taking the pending handler and installing the real provider happen together under
               // the lock. The handler is notified only after the lock is released.
               synchronized (deferred) {
                  deferredComponentRegistrar = deferred.pendingHandler;
                  deferred.pendingHandler = null;
                  deferred.delegate = provider;
               }

               deferredComponentRegistrar.onProvided(provider);
            } else {
               Checks.illegalState("provide() can be called only once.");
            }
            break;
         }
         case 11: {
            final LazyValueSet multiMapWithExpectedKeys = (LazyValueSet) this.first;
            final ValueProvider asyncUsageTrackerFactory = (ValueProvider) this.second;
            // Under the set's lock, a provider is queued for later while values is still null.
            // Once values exists, get() runs at once and its result is added.
            synchronized (multiMapWithExpectedKeys) {
               if (multiMapWithExpectedKeys.values == null) {
                  multiMapWithExpectedKeys.pendingProviders.add(asyncUsageTrackerFactory);
               } else {
                  multiMapWithExpectedKeys.values.add(asyncUsageTrackerFactory.get());
               }
            }
            break;
         }
         case 12: {
            final Iterable constraints = (List) this.first;
            final ConstraintTracker tracker = (ConstraintTracker) this.second;
            // getClass() rejects a null list; each listener then receives the tracker's e field in
            // list order.
            constraints.getClass();
            for (final ConstraintListener constraint : (Iterable<ConstraintListener>) constraints) {
               constraint.a(tracker.e);
            }
            break;
         }
         case 13: {
            ConstraintTrackingWorker constraintWorker = (ConstraintTrackingWorker) this.first;
            ListenableFuture innerFuture = (ListenableFuture) this.second;
            innerFuture.getClass();
            // The flag is read and the result future completed under the worker's lock b. A set
            // flag yields a Retry result; otherwise the inner future is passed to j.
            synchronized (constraintWorker.b) {
               boolean shouldRetry = constraintWorker.c;
               SettableFuture resultFuture = constraintWorker.d;
               if (shouldRetry) {
                  resultFuture.h(new ListenableWorker.Result.Retry());
               } else {
                  resultFuture.j(innerFuture);
               }
            }
            break;
         }
         case 14:
            ((com.google.firebase.crashlytics.internal.common.a)this.first).b((String)this.second, Boolean.FALSE);
            break;
         case 15: {
            final CrashReporter crashlyticsController = (CrashReporter) this.first;
            final String logMessage = (String) this.second;
            final CrashDataHandler userCrashlyticsCore = crashlyticsController.controller.d;
            // The stored value is replaced only when the sanitized text differs from it, with two
            // nulls counting as equal. If the value is unchanged, the case returns at once and
            // queues nothing.
            final String sanitizedLog = StringSanitizer.sanitize(1024, logMessage);

            // The compare and the set with mark true both happen under the reference's monitor.
            // The QueuedTask of kind 21 is submitted after the block ends.
            synchronized ((AtomicMarkableReference) userCrashlyticsCore.reference) {
               final String capturedString = (String) ((AtomicMarkableReference) userCrashlyticsCore.reference).getReference();
               if ((sanitizedLog == null) ? (capturedString == null) : sanitizedLog.equals(capturedString)) {
                  return;
               }

               ((AtomicMarkableReference) userCrashlyticsCore.reference).set(sanitizedLog, true);
            }

            ((com.google.firebase.crashlytics.internal.concurrency.a) userCrashlyticsCore.executors).b.a(new QueuedTask(userCrashlyticsCore, (byte) 21));
            break;
         }
         case 16: {
            Map metadata = Collections.emptyMap();
            CrashReporter controller = (CrashReporter) this.first;
            Throwable throwable = (Throwable) this.second;
            com.google.firebase.crashlytics.internal.common.a core = controller.controller;
            Thread thread = Thread.currentThread();
            core.getClass();
            long now = System.currentTimeMillis();
            CrashHandler handler = core.n;

            // Nothing is recorded while a crash handler exists and reports that it is handling a
            // crash.
            if (handler == null || !handler.handlingCrash.get()) {
               // Integer division turns milliseconds into whole seconds; for example, 12,345 ms
               // gives 12.
               long timestampSeconds = now / 1000L;
               String sessionId = core.f();
               // Without an open session, the exception is dropped after a warning.
               if (sessionId == null) {
                  Log.w("FirebaseCrashlytics", "Tried to write a non-fatal exception while no session was open.", null);
               } else {
                  EventMetadata eventMetadata = new EventMetadata(sessionId, timestampSeconds, metadata);
                  CrashDataHandler reporting = core.m;
                  String message = "Persisting non-fatal event for session " + sessionId;
                  // Level 2 is Log.VERBOSE, so the message is written only when verbose logging is
                  // on for the tag. The string is built either way.
                  if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                     Log.v("FirebaseCrashlytics", message, null);
                  }

                  reporting.recordException(throwable, thread, "error", eventMetadata, false);
               }
            }
            break;
         }
         case 17: {
            ThreadConfig config = (ThreadConfig)this.first;
            Runnable task = (Runnable)this.second;
            // The priority and the optional StrictMode policy are set on the running thread before
            // the task runs, so the task runs under them. They are not restored afterwards.
            android.os.Process.setThreadPriority(config.priority);
            StrictMode.ThreadPolicy policy = config.threadPolicy;
            if (policy != null) {
               StrictMode.setThreadPolicy(policy);
            }

            task.run();
            break;
         }
         case 18: {
            Callable callable = (Callable) this.first;
            AbstractResolvableFuture future = (CallableFuture) ((TaskExecutor) this.second).target;
            try {
               // A normal return goes to k. Any Exception from call() goes to l, while Errors are
               // not caught.
               future.k(callable.call());
            } catch (Exception e) {
               future.l(e);
            }
            break;
         }
         case 19: {
            PreferenceHolder holder = (PreferenceHolder)this.first;
            Context context = (Context)this.second;
            // The preferences are opened at most once, with mode 0 (private), and not at all when
            // context is null.
            if (holder.preferences == null && context != null) {
               holder.preferences = context.getSharedPreferences("FirebasePerfSharedPrefs", 0);
            }
            break;
         }
         case 20: {
            final DispatchQueue dispatchQueue = (DispatchQueue) this.first;
            final Runnable runnable = (Runnable) this.second;
            runnable.getClass();
            // a() runs only after a successful offer. A refused runnable ends in illegalState
            // rather than being dropped silently.
            if (dispatchQueue.d.offer(runnable)) {
               dispatchQueue.a();
            } else {
               Checks.illegalState("cannot enqueue any more runnables");
            }
            break;
         }
         case 21: {
            final IntentHandler fragment = (IntentHandler) this.first;
            final Intent intent = (Intent) this.second;
            fragment.handle(intent);
            break;
         }
         case 22:
            FilePreferences.a((File) this.first, (HashMap) this.second);
            break;
         case 23: {
            final FirebaseMessaging messaging = (FirebaseMessaging) this.first;
            final TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.second;
            // The task completes with the value of messaging.a(), or with the Exception it throws.
            try {
               taskCompletionSource.setResult(messaging.a());
            } catch (Exception e) {
               taskCompletionSource.setException(e);
            }
            break;
         }
         case 24: {
            final String violationId = (String) this.first;
            final Violation violation = (Violation) this.second;
            // The violation is logged and then thrown from run(), so it escapes on whatever thread
            // runs this job.
            Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + violationId, violation);
            throw violation;
         }
         case 25: {
            final HelpCenterBridge bridge = (HelpCenterBridge) this.first;
            final String command = (String) this.second;
            // The command is evaluated only when a web view is attached; otherwise it is just
            // logged. The null callback means any script result is ignored.
            if (bridge.webView == null) {
               HsLogger.debug("HelpCenter", "error callHelpcenterApi, webview is null", null);
            } else {
               HsLogger.debug("HelpCenter", "Executing command: " + command, null);
               bridge.webView.evaluateJavascript(command, null);
            }
            break;
         }
         case 26: {
            final ActivityNavigator navigator = (ActivityNavigator) this.first;
            String target = (String) this.second;
            navigator.open(HSMainActivity.class, target);
            break;
         }
         case 27: {
            final Runnable runnable = (Runnable) this.second;
            try {
               final SafeRunnable runnableTask = new SafeRunnable(runnable);
               // The task runs inline when already on the main looper and is posted to it
               // otherwise, so it always runs on the main thread. The catch covers only the
               // wrapping, the inline run and the post, not a posted task that runs later.
               if (Looper.myLooper() == Looper.getMainLooper()) {
                  runnableTask.run();
               } else {
                  final Handler mainHandler = new Handler(Looper.getMainLooper());
                  mainHandler.post(runnableTask);
               }
            } catch (Exception e) {
               HsLogger.error(
                       "HSUIThreader",
                       "Error executing task in UI threader",
                       e
               );
               new AtomicBoolean(false);
            }
            break;
         }
         case 28:
            ((PendingContinuation) this.first).resumeOn((DispatcherContext) this.second, Unit.a);
            break;
         default: {
            final UserSessionHost host = (UserSessionHost) this.first;
            final HashMap userMap = (HashMap) this.second;
            final UserManager userManager = host.userManager;
            userManager.getClass();
            // Works on a copy of the incoming map; an empty map only logs an error.
            final HashMap userInfo = new HashMap<>(userMap);
            if (SdkUtils.isEmpty(userInfo)) {
               HsLogger.error("UsrMngr", "Empty data for user login", null);
            } else {
               final UserProfile currentUser = userManager.currentUser;
               if (currentUser instanceof IdentifiedUser) {
                  final Map identity = ((IdentifiedUser) currentUser).identityData();
                  // A login with the same non-empty identity data as the current identified user
                  // changes nothing.
                  if (!SdkUtils.isEmpty(identity) && identity.equals(userInfo)) {
                     return;
                  }
               }
               final HashMap migrationMap = new HashMap<>();
               // user_type is always 0 here, so userType is 0 and expiryAlertsAllowed comes out
               // false; only types 1 and 2 allow the alerts.
               migrationMap.put("user_type", 0);
               final UserStore store = userManager.store;
               // Pending events are flushed, the action is recorded and any active user is logged
               // out before the new user is created.
               userManager.pendingEvents.flush();
               userManager.recordAction("new_login");
               if (userManager.hasActiveUser()) {
                  userManager.logoutUser(userManager.currentUser.identifier());
               }
               final boolean wasAnonymous = userManager.currentUser instanceof AnonymousUser;
               final int userType = (Integer) migrationMap.get("user_type");
               userManager.currentUser = userManager.createUser(userType);
               final boolean expiryAlertsAllowed = userType == 1 || userType == 2;
               SharedPreferences.Editor editor = ((KeyValueStore) store.keyValueStore).preferences.edit();
               editor.putBoolean("user_session_expiry_alerts_allowed", expiryAlertsAllowed);
               // A failed commit is retried once, and the second result is not checked.
               if (!editor.commit()) {
                  editor.commit();
               }
               final boolean isAnonymous = userManager.currentUser instanceof AnonymousUser;
               // Anonymous data is cleared when the clear_anonymous_user preference is set, unless
               // the user was anonymous both before and after.
               if ((!wasAnonymous || !isAnonymous) && ((KeyValueStore) store.keyValueStore).preferences.getBoolean("clear_anonymous_user", false)) {
                  final UserStore anonymousStore = (UserStore) userManager.anonStore.value;
                  ((KeyValueStore) anonymousStore.keyValueStore).remove("anon_user_id_map");
                  anonymousStore.putString("anon_user_data", "{}");
                  anonymousStore.putJsonArray(new JSONArray());
                  userManager.clearAnonymousUser();
                  store.putString("retained_anon_uid_for_identity_user", "");
               }
               store.putString("retained_anon_uid_for_identity_user", (String) SdkUtils.getOrDefault("anon_uid", "", userMap));
               userManager.currentUser.onLogin();
               // The main activity is finished, active sessions are cleared and state is reset
               // before the new active user is saved as JSON.
               ActivityTracker.finishActivity(((ActivityNavigator) userManager.navigator).context, HSMainActivity.class.getName());
               UserManager.activeSessions.clear();
               userManager.resetState();
               store.putString("active_user", new JSONObject(userMap).toString());
               for (final Map.Entry entry : (Set<Map.Entry>) migrationMap.entrySet()) {
                  final UserProfile user = userManager.currentUser;
                  final String key = (String) entry.getKey();
                  user.put(entry.getValue(), key);
               }
               userManager.broadcastEvent("login");
               // Observers are held weakly, and any whose referent is gone is skipped.
               for (final Map.Entry entry : (Set<Map.Entry>) userManager.observers.entrySet()) {
                  if (((WeakReference) entry.getValue()).get() != null) {
                     ((UserObserver) ((WeakReference) entry.getValue()).get()).onUserChanged();
                  }
               }
               // The logged-in flag is set and the login job submitted only after observers have
               // been told.
               userManager.loggedIn.set(true);
               final UserProfile loggedInUser = userManager.currentUser;
               ((TaskExecutor) userManager.workers.executor).submit(new TaskDispatcher(userManager, "sdkx_login_with_user", loggedInUser, (byte) 25));
            }
            break;
         }
      }
   }
}
