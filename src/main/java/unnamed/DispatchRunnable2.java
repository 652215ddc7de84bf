/*
 * Bundles many unrelated small jobs into one Runnable, where the kind byte fixed at construction
 * picks the job that run() performs on target. Each branch casts target to the type it expects, so
 * an instance must be built with a target that matches its kind or run() fails with
 * ClassCastException. Several kinds only forward target to a single call elsewhere. The rest carry
 * their logic inline, including the delegate start-up for kind 4, which itself schedules a kind 5
 * instance, and the dirty-flag flushes in kinds 21 and 22, which copy data under a lock and write
 * it after the lock is released.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import androidx.activity.ComponentDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.CoroutineWorker;
import androidx.work.ListenableWorker;
import androidx.work.Logger;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.WorkConstraintsTracker;
import androidx.work.impl.constraints.WorkConstraintsTrackerKt;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.impl.workers.ConstraintTrackingWorker;
import androidx.work.impl.workers.ConstraintTrackingWorkerKt;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.impl.communicator.CommunicatorMessageImpl;
import com.applovin.impl.communicator.MessagingServiceImpl;
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacer;
import com.google.common.util.concurrent.ListenableFuture;
import com.helpshift.proactive.ProactiveInAppDismissType;
import com.unity3d.ads.InitializationListener;
import com.unity3d.ads.core.domain.InternalLoadListener;
import com.unity3d.services.ads.UnityAdsImplementation;
import com.unity3d.services.core.properties.SdkProperties;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DispatchRunnable2 implements Runnable {
    /**
     * Selects the branch in run(); values 0 to 28 have their own cases, and every other value,
     * negatives included, falls to the default.
     */
    public final byte kind;
    /**
     * Object the selected branch acts on; the type it must have depends on kind.
     */
    public final Object target;

    public DispatchRunnable2(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Flushes a PendingStore whose dataRef mark signals unsaved settings. pendingTask is cleared
     * first. Then, holding the store's monitor, the values map is copied while the SettingsData
     * itself is locked, and the mark is reset to false with the same reference. writeKeys runs
     * only when a copy was taken, after both locks are released, so an unmarked store sends
     * nothing.
     */
    private final void flushPendingReport() {
        PendingStore target = (PendingStore) this.target;
        ((AtomicReference) target.pendingTask).set(null);
        Map map = null;
        synchronized (target) {
            if (((AtomicMarkableReference) target.dataRef).isMarked()) {
                SettingsData settingsData = (SettingsData) ((AtomicMarkableReference) target.dataRef).getReference();
                synchronized (settingsData) {
                    // The copy is wrapped as unmodifiable, so the sender cannot change it, and
                    // later edits to settingsData.values do not reach it.
                    map = Collections.unmodifiableMap(new HashMap<>(settingsData.values));
                }
                AtomicMarkableReference atomicMarkableReference = (AtomicMarkableReference) target.dataRef;
                // Keeps the current SettingsData and drops only the mark, so a repeat run sees the
                // mark as false and skips, unless something marks it again.
                atomicMarkableReference.set((SettingsData) atomicMarkableReference.getReference(), false);
            }
        }
        if (map != null) {
            ReportTarget reportTarget = (ReportTarget) target.owner;
            ((ReportSender) reportTarget.sender).writeKeys((String) reportTarget.sessionId, map, target.internal);
        }
    }

    @Override
    public final void run() {
        boolean marked;
        String str = null;
        switch (this.kind) {
            // Kinds 0, 1, 3, 6 to 9, 14, 17, 18 and 26 to 28, plus the default, only pass target
            // to one call defined on another class.
            case 0:
                AppLovinFullscreenActivity.d((AppLovinFullscreenActivity) this.target);
                return;
            case 1:
                AppLovinNativeAdImpl.e((AppLovinNativeAdImpl) this.target);
                return;
            case 2:
                Tracker target = (Tracker) this.target;
                // Once Tracker is listed in ErrorTracker.crashingClasses the call is skipped
                // entirely; otherwise any Throwable from track() goes to handleThrowable instead
                // of escaping run().
                if (ErrorTracker.crashingClasses.contains(Tracker.class)) {
                    return;
                }
                try {
                    target.track();
                    return;
                } catch (Throwable th) {
                    ErrorTracker.handleThrowable(Tracker.class, th);
                    return;
                }
            case 3:
                ComponentDialog.b((ComponentDialog) this.target);
                return;
            case 4:
                ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) this.target;
                // If the result future d was already cancelled, nothing is started.
                if (constraintTrackingWorker.d.isCancelled()) {
                    return;
                }
                String className = constraintTrackingWorker.getInputData().b("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
                Logger logger = Logger.e();
                String tag = ConstraintTrackingWorkerKt.a;
                // A null or empty class name skips the whole delegate set-up and falls through to
                // the Failure at the end of this case.
                if (className != null && className.length() != 0) {
                    // The worker factory creates the delegate from the class name; a null delegate
                    // ends with Failure.
                    constraintTrackingWorker.e = constraintTrackingWorker.getWorkerFactory().b(constraintTrackingWorker.getApplicationContext(), className, constraintTrackingWorker.a);
                    if (constraintTrackingWorker.e == null) {
                        logger.a(tag, "No worker to delegate to.");
                        SettableFuture<ListenableWorker.Result> resultFuture = constraintTrackingWorker.d;
                        resultFuture.getClass();
                        resultFuture.h(new ListenableWorker.Result.Failure());
                        return;
                    }
                    WorkManagerImpl workManager = WorkManagerImpl.b(constraintTrackingWorker.getApplicationContext());
                    workManager.getClass();
                    // The WorkSpec is looked up by this worker's id string; without it no
                    // constraint tracker is built and the result is Failure.
                    WorkSpec workSpec = workManager.c.workSpecDao().j(constraintTrackingWorker.getId().toString());
                    if (workSpec == null) {
                        SettableFuture<ListenableWorker.Result> resultFuture = constraintTrackingWorker.d;
                        resultFuture.getClass();
                        resultFuture.h(new ListenableWorker.Result.Failure());
                        return;
                    }
                    WorkConstraintsTracker workConstraintsTracker = new WorkConstraintsTracker(Objects.requireNonNull(workManager.j));
                    WorkTaskExecutor workTaskExecutor = workManager.d.b();
                    workTaskExecutor.getClass();
                    ConstraintsHandle constraintsHandle = WorkConstraintsTrackerKt.a(workConstraintsTracker, workSpec, workTaskExecutor, constraintTrackingWorker);
                    // A kind 5 instance cancels the constraints handle once d completes, whatever
                    // the outcome, and SynchronousExecutor runs it on the thread that completes d.
                    constraintTrackingWorker.d.addListener(new DispatchRunnable2(constraintsHandle, (byte) 5), new SynchronousExecutor());
                    // Constraints are checked once here: if they are met the delegate is started,
                    // and if not the result is Retry and the delegate never starts.
                    if (workConstraintsTracker.a(workSpec)) {
                        logger.a(tag, "Constraints met for delegate ".concat(className));
                        try {
                            ListenableWorker delegate = constraintTrackingWorker.e;
                            delegate.getClass();
                            ListenableFuture<ListenableWorker.Result> startWork = delegate.startWork();
                            startWork.getClass();
                            // A MultiTaskRunnable of kind 13 is attached to the delegate's future
                            // and runs on the background executor when that future completes.
                            startWork.addListener(new MultiTaskRunnable(constraintTrackingWorker, startWork, (byte) 13), constraintTrackingWorker.getBackgroundExecutor());
                            return;
                        } catch (Throwable th) {
                            logger.b(tag, StringUtils.concat("Delegated worker ", className, " threw exception in startWork."), th);
                            // Decided under lock b: Retry when field c is true, Failure otherwise,
                            // so a Throwable from startWork never propagates out of run().
                            synchronized (constraintTrackingWorker.b) {
                                if (constraintTrackingWorker.c) {
                                    logger.a(tag, "Constraints were unmet, Retrying.");
                                    SettableFuture<ListenableWorker.Result> resultFuture = constraintTrackingWorker.d;
                                    resultFuture.getClass();
                                    resultFuture.h(new ListenableWorker.Result.Retry());
                                    return;
                                }
                                SettableFuture<ListenableWorker.Result> resultFuture = constraintTrackingWorker.d;
                                resultFuture.getClass();
                                resultFuture.h(new ListenableWorker.Result.Failure());
                                return;
                            }
                        }
                    } else {
                        logger.a(tag, "Constraints not met for delegate " + className + ". Requesting retry.");
                        SettableFuture<ListenableWorker.Result> resultFuture = constraintTrackingWorker.d;
                        resultFuture.getClass();
                        resultFuture.h(new ListenableWorker.Result.Retry());
                        return;
                    }
                }
                logger.c(tag, "No worker to delegate to.");
                SettableFuture<ListenableWorker.Result> resultFuture = constraintTrackingWorker.d;
                resultFuture.getClass();
                resultFuture.h(new ListenableWorker.Result.Failure());
                return;
            // Runs as the listener that kind 4 adds to d; the null argument is passed straight to
            // cancel.
            case 5:
                ((ConstraintsHandle) this.target).cancel(null);
                return;
            case 6:
                CoroutineWorker.a((CoroutineWorker) this.target);
                return;
            case 7:
                MaxAdPlacer.c((MaxAdPlacer) this.target);
                return;
            case 8:
                MaxNativeAdView.c((MaxNativeAdView) this.target);
                return;
            case 9:
                MessagingServiceImpl.d((CommunicatorMessageImpl) this.target);
                return;
            case 10:
                MigrationTask migrationTask = (MigrationTask) this.target;
                try {
                    // Skips when syncInProgress is already true; this branch only reads the flag
                    // and never sets it.
                    if (((AtomicBoolean) migrationTask.syncInProgress).get()) {
                        Logger2.debug("MgrFailLog", "Migration failure log sync already in progress. Skipping.", null);
                        return;
                    }
                    // The stored failure_logs string is parsed as a single JSON object and sent as
                    // the only element of a JSONArray, together with metadata(). A value that is
                    // not valid JSON throws and is logged by the catch below.
                    String failureLogs = ((KeyValueStore) migrationTask.store).getString("failure_logs");
                    if (SdkUtils.isEmpty(failureLogs)) {
                        Logger2.debug("MgrFailLog", "Migration failure logs are empty. Skipping.", null);
                        return;
                    } else {
                        migrationTask.upload(migrationTask.buildPayload(new JSONArray().put(new JSONObject(failureLogs)), migrationTask.metadata()));
                        return;
                    }
                } catch (Exception e) {
                    Logger2.error("MgrFailLog", "Migration failure logs sync failed", e);
                    return;
                }
            case 11:
                PollingTask pollingTask = (PollingTask) this.target;
                // Fetches with the polling route name and with parameters built from the
                // controller's current user, then passes the response to onResult on this same
                // thread.
                pollingTask.onResult(pollingTask.api.fetch("sdkx_polling", PushController.buildParams(pollingTask.controller.user)));
                return;
            case 12:
                DismissHandler dismissHandler = (DismissHandler) ((QueueHolder) this.target).payload;
                // A dismissal is sent only when a message is showing, but hostActivity is cleared
                // in both cases.
                if (dismissHandler.shownMessage != null) {
                    dismissHandler.dismiss(ProactiveInAppDismissType.NAVIGATE);
                }
                dismissHandler.hostActivity = null;
                return;
            case 13:
                ProcessLifecycleOwner processLifecycleOwner = (ProcessLifecycleOwner) this.target;
                // ON_PAUSE is dispatched, and c set, only when field b is 0. ON_STOP then needs
                // field a to be 0 and c to be true, which the first step may have just made it,
                // and it also sets d.
                int i = processLifecycleOwner.b;
                LifecycleRegistry lifecycleRegistry = processLifecycleOwner.f;
                ProcessLifecycleOwner instance = ProcessLifecycleOwner.i;
                Lifecycle.Event event = Lifecycle.Event.ON_PAUSE;
                if (i == 0) {
                    processLifecycleOwner.c = true;
                    lifecycleRegistry.f(event);
                }
                if (processLifecycleOwner.a == 0 && processLifecycleOwner.c) {
                    lifecycleRegistry.f(Lifecycle.Event.ON_STOP);
                    processLifecycleOwner.d = true;
                    return;
                }
                return;
            case 14:
                SdkProperties.e((InitializationListener) this.target);
                return;
            case 15:
                QueueHolder queueHolder = (QueueHolder) this.target;
                // Locks the deque itself, so the iteration sees no concurrent change from code
                // that also synchronizes on it.
                synchronized ((ArrayDeque) queueHolder.payload) {
                    SharedPreferences.Editor edit = ((SharedPreferences) queueHolder.store).edit();
                    StringBuilder sb = new StringBuilder();
                    Iterator<String> it = ((ArrayDeque<String>) queueHolder.payload).iterator();
                    while (it.hasNext()) {
                        sb.append(it.next());
                        // Every entry gets a trailing comma, so a deque holding "x" then "y" is
                        // stored as "x,y,".
                        sb.append(",");
                    }
                    // apply() commits the edit in memory at once and writes it to disk
                    // asynchronously, without reporting failure.
                    edit.putString("topic_operation_queue", sb.toString()).apply();
                    return;
                }
            case 16:
                UserPollTask userPollTask = (UserPollTask) this.target;
                HelpshiftCore core = (HelpshiftCore) userPollTask.runnable.target;
                PushController controller = core.pushController;
                // A user that is not an identity user stops the poller by clearing active and
                // setting stopped; otherwise user data is fetched and polling is started again.
                if (!controller.user.isIdentityUser()) {
                    Logger2.debug("UsrMngr", "User is not of identity type, not polling for data", null);
                    userPollTask.active = false;
                    userPollTask.stopped = true;
                    return;
                }
                controller.fetchUserData();
                userPollTask.startPolling();
                return;
            case 17:
                ((Toolbar) this.target).n();
                return;
            case 18:
                UnityAdsImplementation.a((InternalLoadListener) this.target);
                return;
            case 19:
                WeakReference weakReference = (WeakReference) this.target;
                // Nothing happens once the referent has been cleared.
                if (weakReference.get() != null) {
                    ((Refreshable) weakReference.get()).refresh();
                    return;
                }
                return;
            case 20:
                PushController pushController = (PushController) this.target;
                // Logout is skipped if a relogin was requested or a login is still running at the
                // moment this task runs.
                if (pushController.reloginRequested.get() || pushController.loginInProgress.get()) {
                    Logger2.debug("UsrMngr", "Not logging out. User relogined", null);
                    return;
                } else {
                    Logger2.debug("UsrMngr", "logging out user, since it doesn't re-login", null);
                    pushController.logout();
                    return;
                }
            case 21:
                ReportTarget reportTarget = (ReportTarget) this.target;
                // Same pattern as flushPendingReport: under the lock on userIdRef the id is read
                // only when marked, and the mark is cleared with the same reference. writeUserId
                // is then called outside the lock, and only in that case.
                synchronized (reportTarget.userIdRef) {
                    if (((AtomicMarkableReference) reportTarget.userIdRef).isMarked()) {
                        str = (String) ((AtomicMarkableReference) reportTarget.userIdRef).getReference();
                        ((AtomicMarkableReference) reportTarget.userIdRef).set(str, false);
                        marked = true;
                    } else {
                        marked = false;
                    }
                }
                if (marked) {
                    ((ReportSender) reportTarget.sender).writeUserId((String) reportTarget.sessionId, str);
                    return;
                }
                return;
            case 22:
                flushPendingReport();
                return;
            case 23:
                ViewScanner viewScanner = (ViewScanner) this.target;
                // Same crash guard as kind 2, here keyed on ViewScanner.
                if (ErrorTracker.crashingClasses.contains(ViewScanner.class)) {
                    return;
                }
                try {
                    // The scan stops when no root view is found or when activityRef no longer
                    // holds an activity.
                    Activity activity = (Activity) viewScanner.activityRef.get();
                    View rootView = ViewUtils.findRootView(activity);
                    Activity currentActivity = (Activity) viewScanner.activityRef.get();
                    if (rootView == null || currentActivity == null) {
                        return;
                    }
                    ArrayList views = ViewTreeHelper.collectViews(rootView);
                    int size = views.size();
                    // Views that ConsentStorage marks as sensitive are skipped, as are views whose
                    // text is empty or longer than 300 characters; a 300-character label is
                    // tracked, but a 301-character one is not.
                    for (int index = 0; index < size; index++) {
                        View view = (View) views.get(index);
                        if (!ConsentStorage.isSensitive(view)) {
                            String text = ViewTreeHelper.getText(view);
                            if (text.length() > 0 && text.length() <= 300) {
                                HashSet hashSet = ExclusionList.excludedNames;
                                String localClassName = currentActivity.getLocalClassName();
                                localClassName.getClass();
                                ViewUtils.trackView(view, rootView, localClassName);
                            }
                        }
                    }
                    return;
                } catch (Exception ignored) {
                    // Ordinary Exceptions end the scan silently; only Throwables that are not
                    // Exceptions, such as Errors, reach handleThrowable.
                    return;
                } catch (Throwable th) {
                    ErrorTracker.handleThrowable(ViewScanner.class, th);
                    return;
                }
            case 24:
                IntentTask intentTask = (IntentTask) this.target;
                // Logs a warning that names the intent action, then completes resultSource with a
                // null result.
                StringBuilder message = new StringBuilder("Service took too long to process intent: ");
                message.append(intentTask.intent.getAction());
                message.append(" finishing.");
                Log.w("FirebaseMessaging", message.toString());
                intentTask.resultSource.trySetResult(null);
                return;
            case 25:
                ServiceTaskHolder serviceTaskHolder = (ServiceTaskHolder) this.target;
                TaskSource taskSource = (TaskSource) serviceTaskHolder.source;
                // Wraps the holder in a Runner of kind 24 and submits it to the holder's source.
                Runner runner = new Runner(serviceTaskHolder, (byte) 24);
                ((TaskSink) taskSource).submit(runner);
                return;
            case 26:
                com.applovin.impl.sdk.b.a((com.applovin.impl.sdk.b) this.target);
                return;
            case 27:
                com.applovin.impl.sdk.network.b.d((com.applovin.impl.sdk.network.b) this.target);
                return;
            case 28:
                com.vungle.ads.internal.session.b.b((File) this.target);
                return;
            default:
                com.vungle.ads.internal.omsdk.c.a((com.vungle.ads.internal.omsdk.c) this.target);
                return;
        }
    }
}
