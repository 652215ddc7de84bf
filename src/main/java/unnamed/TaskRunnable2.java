/*
 * Packs two untyped operands with a kind byte, so that a later call to run performs the operation
 * that kind selects on them. run casts first and second to the types its case expects, so whoever
 * builds the object must pair each kind with matching operand types, or a ClassCastException is
 * thrown at run time. Kinds 0 through 28 each have their own case, and every other byte value
 * takes the default branch. Cases 8, 21 and 22 first check whether CrashShield has disabled a
 * class, and pass caught throwables to CrashShield.handleThrowable.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.room.MultiInstanceInvalidationClient$callback$1;
import androidx.room.TransactionExecutor;
import androidx.work.impl.ExecutionListener;
import androidx.work.impl.Processor;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.background.greedy.TimeLimiter;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.utils.WorkForegroundRunnable;
import androidx.work.impl.utils.futures.AbstractFuture;
import androidx.work.impl.utils.futures.SettableFuture;

import com.applovin.impl.mediation.MediationServiceImpl;
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.impl.sdk.utils.ImageViewUtils;
import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinAd;
import com.facebook.AccessToken;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.InitializationListener;
import com.unity3d.services.ads.UnityAdsImplementation;
import com.unity3d.services.core.properties.SdkProperties;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;

import kotlin.text.Charsets;

// Runs one of several deferred actions, selected by kind.
public final class TaskRunnable2 implements Runnable{
    /**
     * Operands are typed as Object because their meaning depends on kind; run casts them
     * separately in each case.
     */
    public final Object first;
    public final Object second;
    public final byte kind;

    public TaskRunnable2(Object first, Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ResultSupplier supplier = (ResultSupplier)this.first;
                TaskCompletionSource source = (TaskCompletionSource)this.second;

                // Completes the task with the supplier's result; an Exception from compute fails
                // the task instead of escaping run, but an Error still propagates and leaves the
                // task uncompleted.
                try {
                    source.setResult(supplier.compute());
                } catch (Exception e) {
                    source.setException(e);
                }

                return;
            }
            case 1:
                ImageViewUtils.b((ImageView)this.first, (Bitmap)this.second);
                return;
            // Posts a ContainerTask for the controller to the ViewGroup, so it runs later on the
            // thread that handles that view's messages rather than inside this call.
            case 2:
            {ContainerController controller = (ContainerController)this.first;
            ((ViewGroup)this.second).post(new ContainerTask(controller, (byte)0));
            return;
            }
            case 3:
            {JobService service = (JobInfoSchedulerService)this.first;
            JobParameters params = (JobParameters)this.second;
            int classInit = JobInfoSchedulerService.a;
            // Passing false tells JobScheduler that the job is finished and should not be
            // rescheduled.
            service.jobFinished(params, false);
            return;
            }
            case 4:
                MaxFullscreenAdImpl.p((MaxFullscreenAdImpl)this.first, (Long)this.second);
                return;
            case 5:
                MaxFullscreenAdImpl.b.d((MaxFullscreenAdImpl.b)this.first, (MaxAd)this.second);
                return;
            case 6:
                MaxFullscreenAdImpl.b.e((MaxFullscreenAdImpl.b)this.first, (com.applovin.impl.g3)this.second);
                return;
            case 7:
                MediationServiceImpl.b.a((MediationServiceImpl.b)this.first, (MaxAd)this.second);
                return;
            case 8:
            {View view = (View)this.first;
            EditTextHandler handler = (EditTextHandler)this.second;
            // Nothing happens when CrashShield has disabled EditTextHandler or when the view is
            // not an EditText; a throwable from attach goes to CrashShield rather than being
            // rethrown.
            if (!CrashShield.disabledObjects.contains(EditTextHandler.class)) {
                try {
                    if (view instanceof EditText) {
                        handler.attach(view);
                        return;
                    }
                } catch (Throwable e) {
                    CrashShield.handleThrowable(EditTextHandler.class, e);
                }

            }
            return;
            }
            case 9:
            {String[] tables = (String[])this.second;
            int classInit = MultiInstanceInvalidationClient$callback$1.a;
            String[] copy = Arrays.copyOf(tables, tables.length);
            throw null;
            }
            case 10:
            {Processor processor = (Processor)this.first;
            WorkGenerationalId id = (WorkGenerationalId)this.second;
            String classInit = Processor.l;
            // The listener list is walked while processor.k is held, with its size read once, and
            // each listener in it gets onExecuted with the id and false.
            synchronized(processor.k) {
                ArrayList listeners = processor.j;
                int size = listeners.size();

                for (int i = 0; i < size; i++) {
                    ExecutionListener listener = (ExecutionListener)listeners.get(i);
                    listener.onExecuted(id, false);
                }
            }
            return;
            }
            case 11:
            {PrioritySender sender = (PrioritySender)this.first;
            CountDownLatch latch = (CountDownLatch)this.second;

            try {
                FiveArgFactory holder = sender.contextHolder;
                Priority priority = Priority.HIGHEST;
                DeliveryContext deliveryContext = ((DeliveryContext) holder.second).withPriority(priority);
                TransportHub.getInstance().uploader.upload(deliveryContext, 1);
            } catch (Exception e) {
            }

            // Any Exception from building the context or uploading is swallowed above, and the
            // latch is counted down afterwards, so a thread waiting on it is released whether the
            // upload succeeded or threw.
            latch.countDown();
            return;
            }
            case 12:
                ((ResourcesCompat.FontCallback)this.first).b((Typeface)this.second);
                return;
            case 13:
                SdkProperties.c((InitializationListener)this.first, (String)this.second);
                return;
            case 14:
                SdkProperties.b((IUnityAdsInitializationListener)this.first, (String)this.second);
                return;
            case 15:
            {TimeLimiter limiter = (TimeLimiter)this.first;
            StartStopToken token = (StartStopToken)this.second;
            limiter.b.a(token, 3);
            return;
            }
            case 16:
            {Runnable command = (Runnable)this.first;
            TransactionExecutor executor = (TransactionExecutor)this.second;
            // scheduleNext runs in finally, so the executor moves on even when command throws; the
            // exception still leaves run.
            try {
                command.run();
            } finally {
                executor.scheduleNext();
            }
            return;
            }
            case 17:
            {PairConsumer consumer = (PairConsumer)this.first;
            ValuePair pair = (ValuePair)this.second;
            consumer.accept(pair.first, pair.second);
            return;
            }
            case 18:
                UnityAdsImplementation.b((IUnityAdsLoadListener)this.first, (String)this.second);
                return;
            case 19: {
                com.helpshift.network.a client = (com.helpshift.network.a) this.first;
                TwoArgFactory request = (TwoArgFactory) this.second;

                // An Exception from the call is logged under the UsrMngr tag and not rethrown, so
                // run returns normally.
                try {
                    client.a(request);
                } catch (Exception e) {
                    Logs.error("UsrMngr", "Netowrk Error in logging out user", e);
                }

                return;
            }
            case 20: {
                // The factory's third field is used as the consumer, and its second field as the
                // string key passed along with the items.
                SevenArgFactory factory = (SevenArgFactory) this.first;
                List items = (List) this.second;
                ((ItemConsumer) factory.third).onItems((String) factory.second, items);
                return;
            }
            case 21:
            {IndexingScheduler scheduler = (IndexingScheduler) this.first;
            IndexingTask task = (IndexingTask) this.second;
            if (!CrashShield.disabledObjects.contains(IndexingScheduler.class)) {
                try {
                    try {
                        // The timer this scheduler held is cancelled before a new one replaces it,
                        // so the old schedule stops running the task.
                        Timer previous = scheduler.timer;
                        if (previous != null) {
                            previous.cancel();
                        }

                        // Clearing lastDigest makes the next kind 22 comparison fail, since a
                        // non-null digest never equals null, so the first tree after this restart
                        // is always sent.
                        scheduler.lastDigest = null;
                        Timer timer = new Timer();
                        // A delay of 0 and a period of 1000 run the task at once and then at a
                        // fixed rate of about once a second, for example at 0, 1000 and 2000 ms.
                        timer.scheduleAtFixedRate(task, 0L, 1000L);
                        scheduler.timer = timer;
                        return;
                    } catch (Exception e) {
                        // The inner catch only logs an Exception; other throwables reach the outer
                        // catch and are passed to CrashShield.
                        Log.e(IndexingScheduler.TAG, "Error scheduling indexing job", e);
                    }
                } catch (Throwable e) {
                    CrashShield.handleThrowable(IndexingScheduler.class, e);
                }
            }
            return;
            }
            case 22:
            {String tree = (String)this.first;
            IndexingScheduler scheduler = (IndexingScheduler)this.second;
            if (!CrashShield.disabledObjects.contains(IndexingScheduler.class)) {
                try {
                    String digest = null;
                    // The tree is hashed with MD5 over its UTF-8 bytes; if MD5 is unavailable, the
                    // labeled block is left early and digest stays null.
                    byte[] bytes = tree.getBytes(Charsets.UTF_8);
                    computeDigest: {
                        MessageDigest md5;
                        try {
                            md5 = MessageDigest.getInstance("MD5");
                        } catch (NoSuchAlgorithmException e) {
                            break computeDigest;
                        }
                        md5.update(bytes);
                        byte[] hash = md5.digest();
                        StringBuilder builder = new StringBuilder();
                        int length = hash.length;

                        // Each hash byte becomes two lowercase hex digits, high nibble first, and
                        // masking with 15 strips the sign extension: byte 0xA3 (-93) gives -93 >>
                        // 4 = -6, and -6 & 15 = 10 gives 'a', then -93 & 15 = 3 gives '3', for
                        // "a3". The 16 MD5 bytes make 32 characters.
                        for (int i = 0; i < length; i++) {
                            byte value = hash[i];
                            builder.append(Integer.toHexString(value >> 4 & 15));
                            builder.append(Integer.toHexString(value & 15));
                        }

                        digest = builder.toString();
                    }

                    Date classInit = AccessToken.l;
                    AccessToken token = com.facebook.appevents.c.i();
                    // A request is sent when the digest is null or differs from lastDigest, so an
                    // unchanged tree is not sent again; the digest is passed along with the
                    // request.
                    if (digest == null || !digest.equals(scheduler.lastDigest)) {
                        String tag = IndexingScheduler.TAG;
                        scheduler.sendRequest(IndexRequestFactory.create(tree, token, com.facebook.m.b()), digest);
                    }
                } catch (Throwable e) {
                    CrashShield.handleThrowable(IndexingScheduler.class, e);
                }
            }
            return;
            }
            case 23:
            {String eventName = (String)this.first;
            String value = (String)this.second;
            HashSet tracked = EventRegistry.trackedNames;
            EventLogger.logEvent(eventName, value, new float[0]);
            return;
            }
            case 24: {
                TwoArgProvider holder = (TwoArgProvider) this.first;
                WebView webView = (WebView) this.second;
                // The listener is reached through a WeakReference in holder.second; once it has
                // been collected, get returns null and the WebView is dropped without any call.
                WebViewListener listener = (WebViewListener) ((WeakReference) holder.second).get();
                if (listener != null) {
                    listener.onWebView(webView);
                }
                return;
            }
            case 25:
            {WorkForegroundRunnable runnable = (WorkForegroundRunnable) this.first;
            SettableFuture future = (SettableFuture) this.second;
            String classInit = WorkForegroundRunnable.g;
            // When runnable.a reports cancellation, the result future is cancelled too; otherwise
            // it is bound to getForegroundInfoAsync and completes when that future does.
            if (!runnable.a.isCancelled()) {
                future.setFuture(runnable.d.getForegroundInfoAsync());
            } else {
                future.cancel(true);
            }

            return;
            }
            case 26:
            {WorkerWrapper wrapper = (WorkerWrapper)this.first;
            AbstractFuture future = (SettableFuture)this.second;
            String classInit = WorkerWrapper.r;
            // Only cancellation is passed on here: if wrapper.p is cancelled the future is
            // cancelled, and otherwise it is left untouched.
            if (wrapper.p.isCancelled()) {
                future.cancel(true);
            }

            return;
            }
            case 27:
                com.applovin.impl.adview.a.a((com.applovin.impl.adview.a)this.first, (MotionEvent)this.second);
                return;
            case 28:
                com.applovin.impl.adview.a.s((com.applovin.impl.adview.a)this.first, (WebView)this.second);
                return;
            // Every kind outside 0 to 28, negative bytes included, lands here.
            default:
                com.applovin.impl.adview.a.o((com.applovin.impl.adview.a)this.first, (AppLovinAd)this.second);
        }
    }
}
