/*
 * Packs a receiver, two arguments and a numeric kind into one Runnable, so that many unrelated
 * callbacks (ad events, billing queries, crash keys, chat setup, metric dispatch, work completion)
 * can share a single class when posted to an executor or handler. run() switches on kind, casts
 * target, arg1 and arg2 to the types that branch expects, and then either forwards them to a
 * static helper or does the work inline. Only the kind decides how the three slots are read, so a
 * dispatcher built with values of the wrong types fails with ClassCastException when it runs. Any
 * kind not matched, including negative bytes, falls to the last branch. Apart from what their
 * receivers hold, branches share no state with one another.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.webkit.ValueCallback
import android.widget.ImageView
import androidx.work.Logger
import androidx.work.impl.ExecutionListener
import androidx.work.impl.Processor
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.model.WorkSpecKt
import androidx.work.impl.utils.futures.SettableFuture
import com.applovin.impl.mediation.ads.MaxAdViewImpl
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.impl.sdk.AppLovinAdServiceImpl
import com.applovin.impl.sdk.AppLovinError
import com.applovin.impl.sdk.utils.ImageViewUtils
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinPostbackListener
import com.appsflyer.internal.AFa1uSDK
import com.facebook.appevents.iap.InAppPurchaseUtils
import com.google.android.gms.common.util.BiConsumer
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.perf.session.PerfSession
import com.google.firebase.perf.session.SessionManager
import com.google.firebase.perf.v1.ApplicationProcessState
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.core.properties.SdkProperties
import com.vungle.ads.internal.AnalyticsClient
import com.vungle.ads.internal.protos.Sdk
import com.helpshift.network.b
import kotlin.jvm.internal.Ref
import java.io.File
import java.lang.reflect.Proxy
import java.net.URL
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledThreadPoolExecutor
import org.json.JSONObject

/**
 * target is usually the receiver, and arg1 and arg2 are the call's inputs; a few branches pass
 * them to their helper in reversed order, so check each branch before reusing a kind.
 */
class TaskDispatcher(
    @JvmField val target: Any?,
    @JvmField val arg1: Any?,
    @JvmField val arg2: Any?,
    @JvmField val kind: Byte
) : Runnable {

    /**
     * The message is stored in arg1 and the error in arg2, which is the reverse of the parameter
     * order; kind 18 reads them back the same way, as arg2 for the error and arg1 for the message.
     */
    constructor(
        listener: IUnityAdsInitializationListener?,
        error: UnityAds.UnityAdsInitializationError?,
        message: String?
    ) : this(listener, message, error, 18)

    override fun run() {
        when (this.kind.toInt()) {
            0 -> AnalyticsClient.b(
                this.target as Sdk.SDKError.Reason?,
                this.arg1 as String?,
                this.arg2 as com.vungle.ads.internal.util.s?
            )
            // The helper receives arg2 (the ad) before arg1 (the listener), the opposite slot
            // order to kind 2, where arg1 is the error.
            1 -> AppLovinAdServiceImpl.f(
                this.target as AppLovinAdServiceImpl?, this.arg2 as AppLovinAd?, this.arg1 as AppLovinAdLoadListener?
            )
            2 -> AppLovinAdServiceImpl.b(
                this.target as AppLovinAdServiceImpl?,
                this.arg1 as AppLovinError?,
                this.arg2 as AppLovinAdLoadListener?
            )
            3 -> {
                // The casts allow both arguments to be null, but the consumer itself must be
                // non-null or the !! throws NullPointerException.
                val consumer = this.target as BiConsumer<String?, CallbackValue?>?
                consumer!!.accept(this.arg1 as String?, this.arg2 as CallbackValue?)
            }
            4 -> {
                val reporter = this.target as CrashReporter?
                val str = this.arg1 as String?
                val str2 = this.arg2 as String?
                val crashlyticsCore = reporter!!.core
                // setCustomKey can reject its input with IllegalArgumentException; the catch
                // decides whether that is fatal.
                try {
                    (crashlyticsCore.d.e as CustomKeyStore).setCustomKey(str, str2)
                } catch (illegalArgumentException: IllegalArgumentException) {
                    val context: Context? = crashlyticsCore.a
                    // If the app is built debuggable, the exception is rethrown so the problem
                    // surfaces. Otherwise, and also when no context is available, it is logged and
                    // dropped.
                    if (context != null && context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
                        throw illegalArgumentException
                    }
                    Log.e(
                        "FirebaseCrashlytics",
                        "Attempting to set custom attribute with null key, ignoring.",
                        null
                    )
                }
            }
            5 -> {
                val handler = this.target as IntentHandler?
                val intent = this.arg1 as Intent?
                val taskCompletionSource = this.arg2 as TaskCompletionSource<Any?>?
                try {
                    // The finally block completes the TaskCompletionSource with null even when
                    // handleIntent throws, so anything waiting on its task is released; the
                    // exception still propagates afterwards.
                    handler!!.handleIntent(intent)
                } finally {
                    taskCompletionSource!!.setResult(null)
                }
            }
            6 -> {
                val fragment = this.target as WebchatFragment?
                val str3 = this.arg1 as String?
                val valueCallback = this.arg2 as ValueCallback<String?>?
                if (fragment!!.webView == null) {
                    LogUtil.info("HSChatFragment", "error callWebchatApi, webview is null", null)
                } else {
                    LogUtil.info("HSChatFragment", "Executing command: $str3", null)
                    // str3 is run as script in the web view, and its result is delivered
                    // asynchronously to valueCallback.
                    fragment.webView!!.evaluateJavascript(str3, valueCallback)
                }
            }
            7 -> {
                val core = this.target as SdkCore?
                val application = this.arg1 as Application?
                val hashMap = this.arg2 as HashMap<String?, Any?>?
                val y1 = core!!.migrator
                // Locking on the migrator means any other code that synchronizes on it cannot
                // interleave with the check, the copy and the state write below.
                synchronized(y1) {
                    var shouldMigrate = false
                    try {
                        // Migration runs only when the legacy key-value database exists and
                        // migration_state is still 0. Any exception while checking leaves
                        // shouldMigrate false, so that run skips migration.
                        val state = y1.prefs.getInt("migration_state", 0)
                        if (!y1.databaseExists("__hs__db_support_key_values") || state != 0) {
                            CoreUtils.logDebug("Helpshift_Migrator", "Migration not required, skipping")
                        } else {
                            shouldMigrate = true
                        }
                    } catch (e: Exception) {
                        CoreUtils.logDebug("Helpshift_Migrator", "Error checking shouldMigrate. Skipping")
                    }
                    if (shouldMigrate) {
                        try {
                            // Both legacy databases are opened with use, so they are closed even
                            // if a step throws. Such an exception is caught below and logged
                            // before the state is written, which leaves migration_state at 0 so a
                            // later run checks again.
                            LegacyDatabase(
                                y1.context,
                                "__hs__db_support_key_values",
                                null,
                                1,
                                0
                            ).use { jxVar ->
                                LegacyDatabase(
                                    y1.context,
                                    "__hs_db_helpshift_users",
                                    null,
                                    2,
                                    1
                                ).use { jxVar2 ->
                                    var b2 = false
                                    var b3 = false
                                    var e2 = false
                                    // up to three attempts until every step succeeds
                                    for (i2 in 0..2) {
                                        // attemptCount goes up once per pass, so this branch adds
                                        // at most three to it per run.
                                        y1.attemptCount++
                                        b2 = y1.migrateKeyValues(jxVar)
                                        b3 = y1.migrateUserData(jxVar2)
                                        y1.logResult("User data migration", b3)
                                        y1.recordResult("User Data : ", b3)
                                        e2 = y1.migrateAnalyticsId(jxVar2)
                                        y1.logResult("Legacy analytics event ID data migration", e2)
                                        y1.recordResult("Legacy Analytics Id : ", e2)
                                        // Each pass reruns all three steps, including ones that
                                        // already succeeded. The loop stops early only when all
                                        // three flags from the same pass are true.
                                        if (b2 && b3 && e2) {
                                            break
                                        }
                                        y1.logger.logError("Native SDK to SDK X migration failed! Attempt : ${i2 + 1}", null)
                                    }
                                    // Example: if the analytics id step fails on all three passes,
                                    // i3 is -1. State 1 is written only when the last pass had all
                                    // three flags true. Either way the stored state is no longer
                                    // 0, so later runs skip migration.
                                    val i3 = if (b2 && b3 && e2) 1 else -1
                                    y1.applyState(i3)
                                    y1.reportState(i3)
                                    // commit writes synchronously, so the state is on disk before
                                    // this branch goes on to build the SDK components.
                                    y1.prefs.edit().putInt(
                                        "migration_state", i3
                                    ).commit()
                                }
                            }
                        } catch (e3: Exception) {
                            y1.logger.logError("Migration failed with exception", e3)
                        }
                    }
                }
                // This runs after the lock is released and replaces CoreUtils.executor with a new
                // single-thread scheduled executor on every run of this branch.
                CoreUtils.executor = Executors.newSingleThreadScheduledExecutor()
                val platformModule = core.platformModule
                // The components below are wired in order of dependency. Each constructor reads
                // core fields assigned earlier in this branch, so moving a line above its inputs
                // would hand it values from before this run.
                val deviceModule = SdkModule(application, platformModule, 2)
                core.deviceModule = deviceModule
                core.platformHelper = PlatformHelper(platformModule)
                core.configComponent = SdkComponent(platformModule, 16)
                core.networkClient = b()
                core.userStore = KeyValueStore(platformModule, deviceModule)
                // keyValueStore is read from core rather than created here; the requestManager and
                // userManager below share it.
                val keyValueStore = core.keyValueStore
                val storeComponent = SdkComponent(keyValueStore, 15)
                core.storeComponent = storeComponent
                core.requestManager = RequestManager(
                    core.deviceModule, core.platformModule, keyValueStore, storeComponent, core.networkClient, core.configComponent
                )
                core.userManager = UserManager(
                    core.platformModule, core.requestManager, core.configComponent, core.keyValueStore,
                    core.networkClient, core.deviceModule, core.storeComponent, core.userStore
                )
                val chatController = ChatController(
                    application, core.deviceModule, core.platformModule, core.keyValueStore, core.platformHelper
                )
                core.chatController = chatController
                val userManager = core.userManager
                // chatController is built after userManager and is attached by field assignment,
                // because its constructor does not take the user manager.
                userManager!!.chatController = chatController
                val eventSync = EventSync(
                    platformModule, core.userStore, core.deviceModule, userManager
                )
                core.eventSync = eventSync
                val controller = core.chatController
                // The first EventSync needs userManager, so chatController receives it afterwards
                // by field rather than through its constructor.
                controller!!.eventSync = eventSync
                // This second EventSync, built with a different argument list, drives the
                // notification poller and later becomes userManager's eventSync; core.eventSync
                // keeps the first instance.
                val erVar = EventSync(
                    core.deviceModule, core.platformModule, core.configComponent, core.userManager,
                    controller, core.networkClient, core.storeComponent, 1
                )
                val scheduledThreadPoolExecutor = ScheduledThreadPoolExecutor(
                    1, NamedThreadFactory("notif_poller")
                )
                // The poller's delay settings are fixed values here, and the poller runs on its
                // own one-thread executor whose thread factory is labelled notif_poller.
                val backoffConfig = BackoffConfig()
                backoffConfig.initialDelay = 5000
                backoffConfig.maxDelay = 60000
                backoffConfig.delayStep = 5000
                val pollingManager = core.userManager
                val poller = Poller(
                    erVar, pollingManager, backoffConfig, scheduledThreadPoolExecutor
                )
                // core and userManager receive the same pollerModule instance, so a reset through
                // either reaches the same poller.
                val pollerModule = SdkModule(poller, pollingManager, 8)
                core.pollerModule = pollerModule
                pollingManager!!.pollerModule = pollerModule
                val scheduledThreadPoolExecutor2 = ScheduledThreadPoolExecutor(
                    1, NamedThreadFactory("usrmngr_datasync_poller")
                )
                val pollingTask = PollingTask(
                    CoreAction(core, 10), scheduledThreadPoolExecutor2
                )
                val userManager2 = core.userManager
                // userManager gets its data sync task, backed by another one-thread executor,
                // before the user_init event is sent.
                userManager2!!.syncTask = pollingTask
                userManager2.notifyEvent("user_init")
                val userManager3 = core.userManager
                userManager3!!.eventSync = erVar
                val chatRequestManager = RequestManager(
                    core.deviceModule, userManager3, core.platformModule, core.userStore, core.keyValueStore, core.networkClient
                )
                core.chatRequestManager = chatRequestManager
                val controller2 = core.chatController
                controller2!!.requestManager = chatRequestManager
                controller2.delegate = core.buildDelegate()
                core.syncComponent = SdkComponent(core.eventSync, 17)
                ConcurrentHashMap<Any, Any>()
                core.deviceInfoModule = SdkModule(core.deviceModule)
                core.sessionState = SessionState()
                // manualLifecycleTracking is true only when the options map holds a Boolean true;
                // a missing key, a string or any other type counts as false. hashMap itself must
                // be non-null or the !! throws.
                val obj = hashMap!!["manualLifecycleTracking"]
                val manualLifecycleTracking = obj is Boolean && obj
                // SdkComponent.instance is created once and then reused. A tracker is installed
                // only if none exists yet, so later runs of this branch keep the first tracker
                // even if the flag differs.
                var component = SdkComponent.instance
                if (component == null) {
                    component = SdkComponent(14, false)
                    SdkComponent.instance = component
                }
                val lifecycleCallback = LifecycleCallback(core)
                if ((component.lifecycleTracker as SdkListener?) == null) {
                    // In manual mode the tracker is not registered with the Application. Otherwise
                    // an ActivityLifecycleTracker, set inactive, is registered for activity
                    // callbacks.
                    if (manualLifecycleTracking) {
                        component.lifecycleTracker = ManualLifecycleTracker(lifecycleCallback)
                    } else {
                        val tracker = ActivityLifecycleTracker(lifecycleCallback)
                        tracker.active = false
                        application!!.unregisterActivityLifecycleCallbacks(tracker)
                        application.registerActivityLifecycleCallbacks(tracker)
                        component.lifecycleTracker = tracker
                    }
                }
            }
            8 -> {
                val cache = this.target as NotificationResourceCache?
                val str4 = this.arg1 as String?
                val hashMap2 = this.arg2 as HashMap<String?, Any?>?
                try {
                    // The cache file name is computed only from the URL's path and query, so URLs
                    // that differ only in host or scheme give the same input to cacheFileName.
                    val url = URL(str4)
                    val fileName = CoreUtils.cacheFileName(url.path, url.query)
                    val file = CoreUtils.buildPath(
                        cache!!.cacheDir as String?, "notifications"
                    )
                    val file2 = File(file, fileName)
                    // An empty file counts as missing, so a zero-length leftover from an earlier
                    // attempt is downloaded again into the same path.
                    if (file2.exists() && file2.length() > 0) {
                        LogUtil.info(
                            "HelpshiftNotificationResourceCacheManager",
                            "File exists in cache, skip network: $str4",
                            null
                        )
                        // Results go into the caller's map keyed by the original URL string,
                        // whether the file came from the cache or from a download.
                        hashMap2!![str4] = file2
                    } else {
                        // mkdirs creates the notifications directory if needed; its boolean result
                        // is not checked.
                        file2.parentFile.mkdirs()
                        (cache.downloader as FileDownloader).download(str4, HashMap<String, String>(), file2)
                        hashMap2!![str4] = file2
                    }
                } catch (e4: Exception) {
                    LogUtil.error("HelpshiftNotificationResourceCacheManager", "Error downloading notification resource", e4)
                    // On any failure the key is stored with a null value, so containsKey tells
                    // attempted-and-failed apart from never attempted.
                    hashMap2!![str4] = null
                }
            }
            9 -> ImageViewUtils.f(
                this.target as com.applovin.impl.sdk.l?,
                this.arg1 as Bitmap?,
                this.arg2 as ImageView?
            )
            10 -> {
                val ref = this.target as Ref.ObjectRef<*>?
                val versionBillingClient = this.arg1 as InAppPurchaseUtils.BillingClientVersion?
                val context2 = this.arg2 as Context?
                if (FailureGuard.failedClasses.contains(PurchaseQueryTask::class.java))
                    return
                // The ref is read only now, so a client stored into it after this Runnable was
                // created is used; a null element throws inside the try and goes to FailureGuard.
                try {
                    (ref!!.element as BillingClientBridge?)!!.queryPurchases(
                        InAppPurchaseUtils.IAPProductType.SUBS,
                        PurchasesCallback(
                            versionBillingClient, context2, 1
                        )
                    )
                } catch (th: Throwable) {
                    FailureGuard.handleFailure(PurchaseQueryTask::class.java, th)
                }
            }
            11 -> {
                val wrapper = this.target as BillingClientWrapper?
                val iAPProductType = this.arg1 as InAppPurchaseUtils.IAPProductType?
                val runnable = this.arg2 as Runnable?
                if (FailureGuard.failedClasses.contains(BillingClientWrapper::class.java))
                    return
                try {
                    // The billing client is called through reflection. A dynamic proxy
                    // implementing listenerClass stands in for the listener and sends its calls to
                    // PurchaseHistoryHandler. objArr holds the two call arguments: the value of
                    // iAPProductType.b() and the proxy.
                    val objArr = arrayOfNulls<Any>(2)
                    val clsArr = arrayOfNulls<Class<*>>(1)
                    clsArr[0] = wrapper!!.listenerClass
                    // The proxy is defined in the listener class's own class loader, so the
                    // reflectively loaded client can accept it as that interface.
                    val newProxyInstance = Proxy.newProxyInstance(
                        clsArr[0]!!.classLoader,
                        clsArr,
                        PurchaseHistoryHandler(wrapper, iAPProductType, runnable)
                    )
                    val client = wrapper.getClient()
                    objArr[0] = iAPProductType!!.b()
                    objArr[1] = newProxyInstance
                    ReflectionUtils.invokeMethod(
                        wrapper.clientClass, wrapper.queryMethod, client, objArr
                    )
                } catch (th2: Throwable) {
                    FailureGuard.handleFailure(BillingClientWrapper::class.java, th2)
                }
            }
            12 -> {
                val detailsWrapper = this.target as ProductDetailsWrapper?
                val iAPProductType2 = this.arg1 as InAppPurchaseUtils.IAPProductType?
                val runnable2 = this.arg2 as Runnable?
                if (FailureGuard.failedClasses.contains(ProductDetailsWrapper::class.java))
                    return
                try {
                    // This follows the same reflective pattern as kind 11, except that the first
                    // argument comes from buildParams and the proxy's handler is a ProxyHandler
                    // given the product type and runnable.
                    val objArr2 = arrayOfNulls<Any>(2)
                    val clsArr2 = arrayOfNulls<Class<*>>(1)
                    clsArr2[0] = detailsWrapper!!.listenerClass
                    val newProxyInstance2 = Proxy.newProxyInstance(
                        clsArr2[0]!!.classLoader,
                        clsArr2,
                        ProxyHandler(detailsWrapper, arrayOf<Any?>(iAPProductType2, runnable2), 1)
                    )
                    val client2 = detailsWrapper.getClient()
                    objArr2[0] = detailsWrapper.buildParams(iAPProductType2)
                    objArr2[1] = newProxyInstance2
                    ReflectionUtils.invokeMethod(
                        detailsWrapper.clientClass, detailsWrapper.queryMethod, client2, objArr2
                    )
                } catch (th3: Throwable) {
                    FailureGuard.handleFailure(ProductDetailsWrapper::class.java, th3)
                }
            }
            13 -> {
                val jSONObject = this.target as JSONObject?
                val view = this.arg1 as View?
                val context3 = this.arg2 as Context?
                try {
                    // margin is read into four ints, but only indexes 1 and 3 are used, as top and
                    // bottom padding in dp. Left and right padding are always set to 0.
                    val jSONArray = jSONObject!!.optJSONArray("margin")
                    val iArr = IntArray(4)
                    JsonUtils.readIntArray(jSONArray, iArr)
                    // rootWindowInsets is null when the view is not attached, and the resulting
                    // exception is caught and logged below.
                    val rootWindowInsets = view!!.rootWindowInsets
                    val them = WindowInsets.Type.displayCutout() or WindowInsets.Type.systemBars()
                    val insets = rootWindowInsets.getInsets(them)
                    val insets2 = rootWindowInsets.getInsets(them)
                    // Each vertical edge gets its dp margin converted to pixels plus that edge's
                    // combined cutout and system bar inset.
                    view.setPadding(
                        0,
                        DisplayUtils.dpToPx(context3, iArr[1]) + insets.top,
                        0,
                        DisplayUtils.dpToPx(context3, iArr[3]) + insets2.bottom
                    )
                } catch (e5: Exception) {
                    LogUtil.error("InAppViewMngr", "Error in applying window insets", e5)
                }
            }
            14 -> MaxAdViewImpl.l(
                this.target as MaxAdViewImpl?,
                this.arg1 as com.applovin.impl.mediation.ads.a.a?,
                this.arg2 as com.applovin.impl.i?
            )
            15 -> MaxFullscreenAdImpl.b.b(
                this.target as MaxFullscreenAdImpl.b?,
                this.arg1 as com.applovin.impl.g3?,
                this.arg2 as MaxAd?
            )
            16 -> MaxFullscreenAdImpl.b.a(
                this.target as MaxFullscreenAdImpl.b?,
                this.arg1 as String?,
                this.arg2 as MaxError?
            )
            17 -> {
                val processor = this.target as Processor?
                val settableFuture = this.arg1 as SettableFuture<Boolean?>?
                val workerWrapper = this.arg2 as WorkerWrapper?
                var z = true
                // get() blocks this thread until the worker's future completes.
                try {
                    z = settableFuture!!.get()!!
                } catch (e7: InterruptedException) {
                    // reschedule stays true when the result is unavailable
                } catch (e8: ExecutionException) {
                    // reschedule stays true when the result is unavailable
                }
                // Under processor.k, processor.b is called only when processor.c returns this same
                // wrapper for the id, so a different wrapper registered under that id is not
                // passed to b. Every ExecutionListener in processor.j is then notified with the
                // generational id and the reschedule flag, all while the lock is held.
                synchronized(processor!!.k) {
                    val generationalId = WorkSpecKt.a(workerWrapper!!.d)
                    val str5 = generationalId.a
                    if (processor.c(str5) == workerWrapper) {
                        processor.b(str5)
                    }
                    Logger.e().a(
                        Processor.l, "${processor.javaClass.simpleName} $str5 executed; reschedule = $z"
                    )
                    val it = processor.j.iterator()
                    while (it.hasNext()) {
                        (it.next() as ExecutionListener).c(generationalId, z)
                    }
                }
            }
            // The slots are read back in the order the secondary constructor stored them: arg2 as
            // the error and arg1 as the message.
            18 -> SdkProperties.a(
                this.target as IUnityAdsInitializationListener?,
                this.arg2 as UnityAds.UnityAdsInitializationError?,
                this.arg1 as String?
            )
            19 -> SessionManager.b(
                this.target as SessionManager?,
                this.arg1 as Context?,
                this.arg2 as PerfSession?
            )
            // Kinds 20 to 22 differ only in which metric is set on a fresh PerfMetric builder
            // before it is dispatched with the process state.
            20 -> {
                val transportManager = this.target as TransportManager?
                val traceMetric = this.arg1 as TraceMetric?
                val processState = this.arg2 as ApplicationProcessState?
                val builder = PerfMetric.newBuilder()
                builder.setTrace(traceMetric)
                transportManager!!.dispatch(builder, processState)
            }
            21 -> {
                val transportManager = this.target as TransportManager?
                val requestMetric = this.arg1 as NetworkRequestMetric?
                val processState = this.arg2 as ApplicationProcessState?
                val builder = PerfMetric.newBuilder()
                builder.setNetworkRequest(requestMetric)
                transportManager!!.dispatch(builder, processState)
            }
            22 -> {
                val transportManager = this.target as TransportManager?
                val gaugeMetric = this.arg1 as GaugeMetric?
                val applicationProcessState = this.arg2 as ApplicationProcessState?
                val builder = PerfMetric.newBuilder()
                builder.setGauges(gaugeMetric)
                transportManager!!.dispatch(builder, applicationProcessState)
            }
            23 -> UnityAds.a(
                this.target as IUnityAdsShowListener?,
                this.arg1 as String?,
                this.arg2 as Throwable?
            )
            24 -> UnityAds.c(
                this.target as IUnityAdsLoadListener?,
                this.arg1 as String?,
                this.arg2 as Throwable?
            )
            25 -> {
                val userManager = this.target as UserManager?
                val str7 = this.arg1 as String?
                val listener = this.arg2 as SdkListener?
                userManager!!.eventSync.update(str7, UserManager.toEventData(listener))
                if (userManager.isInitialized()) {
                    // When CoreUtils.isEmpty reports no active user, the poller is reset.
                    // Otherwise a pending sync is cleared and scheduled again rather than fetched
                    // now, and the user is fetched directly with the built headers only when
                    // nothing is pending.
                    val p = userManager.userStore.getActiveUserId()
                    if (CoreUtils.isEmpty(p)) {
                        userManager.pollerModule.reset()
                    } else {
                        val map = userManager.buildRequestHeaders()
                        val callback = UserCallback(userManager, 2)
                        if (userManager.syncState.isPending()) {
                            userManager.clearPending()
                            userManager.scheduleSync()
                        } else {
                            userManager.requestHandler.fetchUser(userManager, p, map, false, callback)
                        }
                    }
                }
            }
            26 -> com.applovin.impl.adview.a.n(
                this.target as com.applovin.impl.adview.a?,
                this.arg1 as String?,
                this.arg2 as String?
            )
            27 -> com.applovin.impl.a1.b(
                this.target as com.applovin.impl.a1?,
                this.arg1 as com.applovin.impl.w0?,
                this.arg2 as Activity?
            )
            28 -> com.applovin.impl.sdk.network.b.e(
                this.target as com.applovin.impl.sdk.network.b?,
                this.arg1 as com.applovin.impl.sdk.network.d?,
                this.arg2 as AppLovinPostbackListener?
            )
            else -> {
                // This branch handles every kind from 29 up as well as any negative value, so an
                // unexpected kind runs this call instead of failing.
                AFa1uSDK.c(
                    this.target as AFa1uSDK?,
                    this.arg1 as Context?,
                    this.arg2 as Intent?
                )
            }
        }
    }
}
