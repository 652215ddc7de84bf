/*
 * Holds one untyped value whose meaning depends on how the object was built, and offers many
 * unrelated operations that each cast that value to the type they expect. These include a
 * push-notification Bundle read through gcm.n. keys with a gcm.notification. fallback, a
 * CountDownLatch released by task listeners, crash-report directories and settings parsing, a
 * rollout assignment list, a thread pool, key-value stores and a JSON encoder. A caller may only
 * use the methods that match the value it stored, because any other cast throws
 * ClassCastException. The static LOGGER_HOLDER and EVENT_HOLDER start with a null value, and the
 * static logging and event helpers do nothing until that value is set.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fyber.inneractive.sdk.util.IAlog;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.protobuf.Internal;
import com.helpshift.network.exception.HSRootApiException;
import com.helpshift.network.exception.NetworkException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.MissingFormatArgumentException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayloadHolder
    implements ResponseValidator, EventReceiver, BreadcrumbRegistrar, OnSuccessListener, OnFailureListener, OnCanceledListener, SuccessContinuation, EventLogger, InstanceProvider, CrashFileStore {

  public static final BasicSchemaSource DEFAULT_FACTORY;
  public static final PayloadHolder EVENT_HOLDER;
  public static final PayloadHolder LOGGER_HOLDER;
  public static PayloadHolder sLastInstance;
  public static volatile PayloadHolder sInstance;
  /**
   * Set once by the constructor; then picks the initial value in the byte-only constructor and the
   * branch taken in then().
   */
  public final byte kind;
  /**
   * Mutable and untyped; setBreadcrumbReceiver replaces it, and every other method casts it to its
   * own expected type.
   */
  public Object value;

  static {
    // Created before the two holders so that the kind 1 constructor can fall back to it when
    // reflection fails.
    DEFAULT_FACTORY = new BasicSchemaSource((byte) 1);
    // Built with the constructor that leaves value null, so logDebug and logWarning stay no-ops
    // until something assigns a logger.
    LOGGER_HOLDER = new PayloadHolder((byte) 2, false);
    EVENT_HOLDER = new PayloadHolder((byte) 3, false);
  }

  // The initial value depends on the kind.
  public PayloadHolder(byte kind) {
    this.kind = kind;
    // Kind 6 gives a one-count latch that onSuccess, onFailure or onCanceled releases; kind 26
    // gives the ArrayList that replaceAssignments and getAssignments cast; kind 21 gives a
    // LinkedHashMap; any other unlisted kind gives a HashSet.
    switch (kind) {
      case 1: {
        SchemaSource descriptorSource;
        try {
          // Loads the protobuf descriptor-based factory by reflection; any exception, such as the
          // class being absent, falls back to DEFAULT_FACTORY.
          descriptorSource = (SchemaSource) Class.forName("com.google.protobuf.DescriptorMessageInfoFactory")
              .getDeclaredMethod("getInstance", (Class[]) null).invoke(null, (Object[]) null);
        } catch (Exception e) {
          descriptorSource = DEFAULT_FACTORY;
        }
        SchemaSource[] sources = {BasicSchemaSource.PRIMARY, descriptorSource};
        CompositeSchemaSource composite = new CompositeSchemaSource();
        composite.sources = sources;
        // The composite was just built and cannot be null, so checkNotNull returns it unchanged.
        this.value = (SchemaSource) Internal.checkNotNull(composite, "messageInfoFactory");
        return;
      }
      case 6:
        this.value = new CountDownLatch(1);
        return;
      case 21:
        this.value = new LinkedHashMap<>();
        return;
      case 26:
        this.value = new ArrayList<>();
        return;
      default:
        this.value = new HashSet<>();
        return;
    }
  }

  /**
   * True when either "gcm.n.e" or "gcm.notification.e" holds exactly "1"; a missing key gives
   * null, which never equals "1".
   */
  public static boolean hasNotificationEventFlag(Bundle bundle) {
    boolean enabled = "1".equals(bundle.getString("gcm.n.e"));
    boolean result = true;
    if (!enabled && !"1".equals(bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")))) {
      result = false;
    }

    return result;
  }

  /**
   * Every bundle entry is copied under its own key; for example, name "purchase" with {item: "a"}
   * becomes {"name":"purchase","parameters":{"item":"a"}}.
   */
  public static String toJsonEvent(Bundle bundle, String name) throws JSONException {
    JSONObject event = new JSONObject();
    JSONObject parameters = new JSONObject();
    Iterator keys = bundle.keySet().iterator();

    while(keys.hasNext()) {
      String key = (String)keys.next();
      parameters.put(key, bundle.get(key));
    }

    event.put("name", name);
    event.put("parameters", parameters);
    return event.toString();
  }

  /**
   * For example, "gcm.n.title" becomes "title", because 6 is the length of "gcm.n."; other keys
   * are returned unchanged.
   */
  public static String stripGcmPrefix(String key) {
    String result;
    if (key.startsWith("gcm.n.")) {
      result = key.substring(6);
    } else {
      result = key;
    }

    return result;
  }

  /**
   * Wraps the exception as event arguments and sends it through dispatchIgniteEvent.
   */
  public static void reportEventException(com.digitalturbine.ignite.authenticator.events.d event, Exception exception) {
    dispatchIgniteEvent(event, ExceptionArgs.from(exception, (String)null));
  }

  /**
   * Does nothing while EVENT_HOLDER has no value; an event with no error mapping is logged and
   * dropped instead of reported.
   */
  public static void dispatchIgniteEvent(com.digitalturbine.ignite.authenticator.events.d event, Object... args) {
    logDebug("%s : dispatching event", "IgniteEventDispatcher");
    com.fyber.inneractive.sdk.ignite.events.wrappers.a wrapper = (com.fyber.inneractive.sdk.ignite.events.wrappers.a) EVENT_HOLDER.value;
    if (wrapper != null) {
      com.fyber.inneractive.sdk.network.t error = com.fyber.inneractive.sdk.network.t.a(event);
      if (error == null) {
        IAlog.f("%s : One DT Error: %s is missing in IAReportError map", new Object[]{"IgniteEventDispatcherWrapper", event});
      } else {
        (new com.fyber.inneractive.sdk.network.w(error)).a(args).a((String)null);
      }
    }
  }

  public static void logDebug(String format, Object... args) {
    com.fyber.inneractive.sdk.ignite.k logger = (com.fyber.inneractive.sdk.ignite.k) LOGGER_HOLDER.value;
    if (logger != null) {
      logger.d(format, args);
    }

  }

  public static void logWarning(String format, Object... args) {
    com.fyber.inneractive.sdk.ignite.k logger = (com.fyber.inneractive.sdk.ignite.k) LOGGER_HOLDER.value;
    if (logger != null) {
      logger.w(format, args);
    }

  }

  /**
   * Returns null when the key is absent or its value is not a JSON object; the second case is also
   * logged.
   */
  public static JSONObject getJsonObject(String key, JSONObject json) {
    JSONObject result;
    try {
      if (json.has(key)) {
        result = json.getJSONObject(key);
        return result;
      }
    } catch (JSONException e) {
      SdkLog.logError("genricDataMngr", "Error in reading the json value for key ".concat(key), e);
    }

    result = null;
    return result;
  }

  /**
   * Unlike getJsonObject, a missing or unreadable key yields "" rather than null.
   */
  public static String getJsonString(String key, JSONObject json) {
    String result;
    try {
      if (json.has(key)) {
        result = json.getString(key);
        return result;
      }
    } catch (JSONException e) {
      SdkLog.logError("genricDataMngr", "Error in reading the json value for key ".concat(key), e);
    }

    result = "";
    return result;
  }

  /**
   * Fills the stored template for the given key by replacing its "placeholder" token with the
   * count. For example, {"placeholder":"{n}","k":"You have {n} new"} with count 3 and key "k"
   * gives "You have 3 new". A missing entry, bad JSON or a missing key all fall back to the fixed
   * text.
   */
  public String getUnreadCountText(int count, String key) {
    String contentJson = ((KeyValueStore) ((UserStore) this.value).store).getString("notification_content");
    Object content = null;
    if (!SdkUtils.isEmpty(contentJson)) {
      try {
        content = new JSONObject(contentJson);
      } catch (Exception e) {
        SdkLog.logError("genricDataMngr", "Error in reading unread count notification content", e);
      }
    }

    if (content == null) {
      return "You have new messages";
    } else {
      try {
        String text = ((JSONObject) content).getString(key).replace(((JSONObject) content).getString("placeholder"), String.valueOf(count));
        return text;
      } catch (Exception e) {
        SdkLog.logError("genricDataMngr", "Error in constructing unread count string", e);
        return "You have new messages";
      }
    }
  }

  /**
   * Lookup order: the literal bundle text for the key, then the resource named by key+"_loc_key",
   * formatted with key+"_loc_args" when those exist. Returns null when there is no localization
   * key, when the resource name is unknown (getIdentifier returns 0), or when the format needs
   * more arguments than were supplied.
   */
  public String getLocalizedString(String packageName, Resources resources, String key) {
    String text = this.getBundleString(key);
    if (!TextUtils.isEmpty(text)) {
      return text;
    } else {
      text = this.getLocalizedKey(key);
      if (TextUtils.isEmpty(text)) {
        return null;
      } else {
        int identifier = resources.getIdentifier(text, "string", packageName);
        if (identifier == 0) {
          StringBuilder message = new StringBuilder();
          Log.w("NotificationParams", message.append(stripGcmPrefix(key.concat("_loc_key"))).append(" resource not found: ").append(key).append(" Default value will be used.").toString());
          return null;
        } else {
          Object[] args = this.getLocalizedArgs(key);
          if (args == null) {
            return resources.getString(identifier);
          } else {
            try {
              text = resources.getString(identifier, args);
              return text;
            } catch (MissingFormatArgumentException e) {
              StringBuilder message = new StringBuilder("Missing format argument for ");
              Log.w("NotificationParams", message.append(stripGcmPrefix(key)).append(": ").append(Arrays.toString(args)).append(" Default value will be used.").toString(), e);
              return null;
            }
          }
        }
      }
    }
  }

  /**
   * Returns a copy taken under the same lock as replaceAssignments, so later replacements do not
   * change a list already handed out.
   */
  public synchronized List getAssignments() {
    return Collections.unmodifiableList(new ArrayList<>((ArrayList) this.value));
  }

  /**
   * When a gcm.n. key is absent, the same key with a gcm.notification. prefix is tried. For
   * example, "gcm.n.title" falls back to "gcm.notification.title". When neither key exists, the
   * result is null.
   */
  public String getBundleString(String key) {
    Bundle bundle = (Bundle) this.value;
    if (!bundle.containsKey(key) && key.startsWith("gcm.n.")) {
      String altKey;
      if (!key.startsWith("gcm.n.")) {
        altKey = key;
      } else {
        altKey = key.replace("gcm.n.", "gcm.notification.");
      }

      if (bundle.containsKey(altKey)) {
        key = altKey;
      }
    }

    return bundle.getString(key);
  }

  /**
   * Needs at least two entries; non-numeric entries become 0 through optLong. For example, [100,
   * 200, "x"] gives {100, 200, 0}.
   */
  public long[] getVibratePattern() {
    JSONArray timings = this.getJsonArray("gcm.n.vibrate_timings");
    if (timings == null) {
      return null;
    } else {
      try {
        if (timings.length() <= 1) {
          throw new JSONException("vibrateTimings have invalid length");
        } else {
          int length = timings.length();
          long[] pattern = new long[length];

          for(int i = 0; i < length; ++i) {
            pattern[i] = timings.optLong(i);
          }

          return pattern;
        }
      } catch (NumberFormatException | JSONException e) {
        StringBuilder message = new StringBuilder();
        Log.w("NotificationParams", message.append("User defined vibrateTimings is invalid: ").append(timings).append(". Skipping setting vibrateTimings.").toString());
        return null;
      }
    }
  }

  /**
   * Runs under the controller's monitor, so crash handling is serialized. The crash task is
   * scheduled on the controller's worker and then awaited. Timeouts and other failures are only
   * logged, so the handler always returns normally.
   */
  public void handleUncaughtException(com.google.firebase.crashlytics.internal.settings.a settingsProvider, Thread thread, Throwable throwable) {
    com.google.firebase.crashlytics.internal.common.a controller = (com.google.firebase.crashlytics.internal.common.a) this.value;
    synchronized(controller){
      StringBuilder builder = new StringBuilder();
      String message = builder.append("Handling uncaught exception \"").append(throwable).append("\" from thread ").append(thread.getName()).toString();
      boolean loggable = Log.isLoggable("FirebaseCrashlytics", 3);
      if (loggable) {
        Log.d("FirebaseCrashlytics", message, (Throwable)null);
      }

      ThreadGuard.check();
      long timestamp = System.currentTimeMillis();
      CrashHandlingTask crashTask = new CrashHandlingTask(controller, timestamp, throwable, thread, settingsProvider);
      Task task = controller.e.a.b(crashTask);

      try {
        TaskWaiter.await(task);
      } catch (TimeoutException e) {
        Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", (Throwable)null);
      } catch (Exception e) {
        Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e);
      }
    }
  }

  /**
   * Copies the whole bundle first and then removes keys from the copy while iterating the source,
   * so the iterated key set is never modified. Only "from" and keys starting with "google.c.a."
   * survive.
   */
  public Bundle filterBundle() {
    Bundle source;
    Bundle filtered = new Bundle(source = (Bundle) this.value);
    Iterator keys = source.keySet().iterator();
    while (keys.hasNext()) {
      String key = (String) keys.next();

      if (!key.startsWith("google.c.a.")) {
        if (!key.equals("from")) {
          filtered.remove(key);
        }
      }
    }

    return filtered;
  }

  /**
   * Only settings_version 3 gets the V3 transform; any other number logs and uses default values.
   * A missing settings_version throws JSONException from getInt.
   */
  public AppSettings parseSettings(JSONObject json) throws JSONException {
    int version = json.getInt("settings_version");
    SettingsTransform transform;
    if (version != 3) {
      StringBuilder message = new StringBuilder();
      Log.e("FirebaseCrashlytics", message.append("Could not determine SettingsJsonTransform for settings version ").append(version).append(". Using default settings values.").toString(), (Throwable)null);
      transform = new KindedAdapter((byte) 4);
    } else {
      transform = new SettingsV3Transform();
    }

    return transform.parse((SettingsContext) this.value, json);
  }

  /**
   * Returns the reader's backing array to the shared pool, but only while the pool stays under its
   * size limit; otherwise the array is left for garbage collection.
   */
  public void releaseBuffer() {
    ByteStreamReader reader = (ByteStreamReader) this.value;
    BytePool pool = BytePool.INSTANCE;
    byte[] array = reader.buffer.array();
    // Calling getClass throws NullPointerException if the array or the pool is null, before the
    // lock is taken.
    array.getClass();
    pool.getClass();
    Object lock = pool;
    synchronized (lock){
      if (pool.size + array.length < PoolLimits.MAX_SIZE) {
        int size = pool.size;
        pool.size = size + array.length / 2;
        pool.arrays.addLast(array);
      }
    }

  }

  /**
   * Logs the failure, then hands the reason to the task holder in a ProxyEventTask, so delivery
   * happens on that holder's thread.
   */
  public void onAuthFailure(String reason) {
    SdkLog.log("HSEvntPrxy", "Authentication failure, reason: ".concat(reason), (Throwable)null);
    ((ServiceTaskHolder) this.value).post(new ProxyEventTask(this, reason));
  }


  /**
   * Same path as onAuthFailure, but the task carries the event name and its data map.
   */
  public void onEventOccurred(String event, HashMap data) {
    SdkLog.log("HSEvntPrxy", "Event occurred: " + event, (Throwable)null);
    ((ServiceTaskHolder) this.value).post(new ProxyEventTask(this, data, event));
  }

  /**
   * Returns the state flag exposed by the wrapping TrackedRunnable; if submission throws, for
   * example because the pool is shut down, a new false flag is returned instead.
   */
  public AtomicBoolean submitAsync(Runnable runnable) {
    AtomicBoolean result;
    try {
      TrackedRunnable task = new TrackedRunnable(runnable);
      ((ExecutorService) this.value).submit(task);
      result = (AtomicBoolean) task.state;
    } catch (Exception e) {
      SdkLog.logError("HSThreader", "Error while submitting request.", e);
      result = new AtomicBoolean(false);
    }

    return result;
  }

  /**
   * The old list is cleared first, so the assignments are replaced and not merged. Input longer
   * than 128 keeps only the first 128; for example, 200 entries store entries 0 to 127. The result
   * is addAll's, which is false for an empty list.
   */
  public synchronized boolean replaceAssignments(List assignments) {
    (( ArrayList) this.value).clear();
    if (assignments.size() > 128) {
      Log.w("FirebaseCrashlytics", "Ignored 0 entries when adding rollout assignments. Maximum allowable: 128", (Throwable)null);
      List kept = assignments.subList(0, 128);
      return (( ArrayList) this.value).addAll(kept);
    } else {
      return (( ArrayList) this.value).addAll(assignments);
    }
  }

  /**
   * A 401 response whose body matches a known message, ignoring case, is turned into a thrown
   * exception tagged 441 (token missing) or 443 (token invalid). Every other response, including a
   * 401 with any other body, is returned as is.
   */
  @Override
  public HttpResponse validateResponse(UserStore request) {
    HttpResponse response = ((NetworkClient) this.value).execute(request);
    int status = response.status;
    String body = response.body;
    if (status == 401 && !SdkUtils.isEmpty(body)) {
      NetworkException exception;
      if ("missing user auth token".equalsIgnoreCase(body)) {
        exception = NetworkException.AUTH_TOKEN_NOT_PROVIDED;
        exception.serverStatusCode = 441;
        throw HSRootApiException.a(null, exception, null);
      }

      if ("invalid user auth token".equalsIgnoreCase(body)) {
        exception = NetworkException.INVALID_AUTH_TOKEN;
        exception.serverStatusCode = 443;
        throw HSRootApiException.a(null, exception, null);
      }
    }

    return response;
  }

  @Override
  public File getReportsDir() {
    return ((FileLayout) this.value).reportsDir;
  }

  /**
   * Null when no session is current.
   */
  @Override
  public CrashSession getCurrentSession() {
    CrashSession session;
    BillingLogger current;
    current = ((FileLayout) this.value).current;
    if (current != null) {
      session = (CrashSession) current.session;
      return session;
    }

    session = null;
    return session;
  }

  @Override
  public void logAnalyticsEvent(Bundle params, String name) {
    BreadcrumbSink sink = (BreadcrumbSink) this.value;
    if (sink != null) {
      try {
        StringBuilder builder = new StringBuilder();
        String breadcrumb = builder.append("$A$:").append(toJsonEvent(params, name)).toString();
        CrashCore core = sink.core;
        core.getClass();
        long elapsed = core.startTime;
        elapsed = System.currentTimeMillis() - elapsed;
        CrashCore target = sink.core;

        BreadcrumbTask task = new BreadcrumbTask(target, elapsed, breadcrumb);

        target.workers.background.submit(task);
      } catch (JSONException e) {
        Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", (Throwable)null);
      }
    }

  }

  @Override
  public File getSessionDir() {
    return (File)((FileLayout) this.value).current.directory;
  }

  @Override
  public File getAppFilesDir() {
    return ((FileLayout) this.value).appFilesDir;
  }

  @Override
  public File getNativeDir() {
    return ((FileLayout) this.value).nativeDir;
  }

  /**
   * Builds a new queue holder from the stored context on every call; nothing is cached.
   */
  @Override
  public Object get() {
    Context context = (Context)((ContextHolder)this.value).context;
    KindedAdapter adapter = new KindedAdapter((byte)7);
    QueueConfig config = new QueueConfig();
    Object holder = new QueueHolder(context, adapter, config, (byte)4);
    return holder;
  }

  @Override
  public File getFatalDir() {
    return ((FileLayout) this.value).fatalDir;
  }

  /**
   * Replaces value outright, so this holder must be one used for breadcrumbs before
   * logAnalyticsEvent is called.
   */
  @Override
  public void setBreadcrumbReceiver(BreadcrumbSink sink) {
    this.value = sink;
    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
      Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", (Throwable)null);
    }
  }

  @Override
  public File getOpenSessionsDir() {
    return ((FileLayout) this.value).openSessionsDir;
  }

  @Override
  public void logCustomEvent(Bundle bundle) {
    ((EventConnectorImpl) (EventConnector) this.value).logEvent("clx", "_ae", bundle);
  }

  /**
   * All three task outcomes count down the same latch, so a thread waiting on it wakes however the
   * task ends.
   */
  @Override
  public void onCanceled() {
    ((CountDownLatch)this.value).countDown();
  }

  @Override
  public void onFailure(Exception exception) {
    ((CountDownLatch)this.value).countDown();
  }

  @Override
  public void onSuccess(Object result) {
    ((CountDownLatch)this.value).countDown();
  }

  /**
   * Appends {timestamp, message, error} to the JSON array stored under "error_logs". The error
   * text stays "" unless a logger is set and an exception is given. Any failure, such as
   * unparsable stored logs, is logged and leaves the store unchanged.
   */
  public void logMigrationError(String message, Exception exception) {
    KeyValueStore store = (KeyValueStore)this.value;
    SdkUtils.logError("Helpshift_Migrator", message, exception);
    String error;
    JSONArray logs;
    try {
      error = "";
      if (SdkUtils.logger != null && exception != null) {
        String stackTrace = Log.getStackTraceString(exception);
        StringBuilder builder = new StringBuilder();
        error = builder.append(exception.getMessage()).append(" \n ").append(stackTrace).toString();
      }

      String storedLogs = store.getString("error_logs");
      if (SdkUtils.isEmpty(storedLogs)) {
        logs = new JSONArray();
      } else {
        logs = new JSONArray(storedLogs);
      }

      JSONObject entry = new JSONObject();
      entry.put("timestamp", System.currentTimeMillis());
      entry.put("message", message);
      entry.put("error", error);
      logs.put(entry);
      store.putString("error_logs", logs.toString());
    } catch (Exception e) {
      SdkUtils.logError("Helpshift_mgrtLog", "Error setting error logs in prefs", e);
    }

  }

  /**
   * An IOException is swallowed, so the result is whatever was written before the failure,
   * possibly "".
   */
  public String serializeToString(Object object) {
    StringWriter writer = new StringWriter();

    try {
      JsonEncoderConfig config = (JsonEncoderConfig)this.value;

      JsonEncoderWriter encoder = new JsonEncoderWriter(writer, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNullValues);
      encoder.encode(object);
      encoder.finish();
      encoder.output.flush();
    } catch (IOException e) {
      ;
    }

    return writer.toString();
  }

  /**
   * True for "1" or any casing of "true"; a missing key gives null, which yields false.
   */
  public boolean getBoolean(String key) {
    key = this.getBundleString(key);
    return "1".equals(key) || Boolean.parseBoolean(key);
  }

  /**
   * Kind 8 runs at crash time and returns a task that completes when both report tasks finish.
   * Other kinds run at startup; they start the same work without waiting, complete the
   * controller's result source and return an already finished task. Null settings in either case
   * give a completed null task.
   */
  @Override
  public Task then(Object result) {
    byte currentKind = this.kind;
    Task task;
    if (currentKind == 8) {
      AppSettings settings = (AppSettings)result;
      CrashHandlingTask crashTask = (CrashHandlingTask)this.value;
      com.google.firebase.crashlytics.internal.common.a controller = crashTask.controller;
      if (settings == null) {
        Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", (Throwable)null);
        task = Tasks.forResult((Object)null);
      } else {
        ReportFilter filter = com.google.firebase.crashlytics.internal.common.a.s;
        task = Tasks.whenAll(new Task[]{controller.h(), controller.m.z(null, controller.e.a)});
      }
    } else {
      AppSettings settings = (AppSettings)result;
      UserStore store = (UserStore)this.value;
      if (settings == null) {
        Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", (Throwable)null);
        task = Tasks.forResult((Object)null);
      } else {
        com.google.firebase.crashlytics.internal.common.a controller = (com.google.firebase.crashlytics.internal.common.a)store.target;
        ReportFilter filter = com.google.firebase.crashlytics.internal.common.a.s;
        controller.h();
        controller.m.z(null, controller.e.a);
        controller.q.trySetResult(null);
        task = Tasks.forResult((Object)null);
      }
    }

    return task;
  }

  /**
   * Returns null when the key is missing or not an int; for example, "12a" is logged and yields
   * null.
   */
  public Integer getInteger(String key) {
    String text = this.getBundleString(key);
    Integer result;
    if (!TextUtils.isEmpty(text)) {
      try {
        result = Integer.parseInt(text);
        return result;
      } catch (NumberFormatException e) {
        Log.w("NotificationParams", "Couldn't parse value of " + stripGcmPrefix(key) + "(" + text + ") into an int");
      }
    }

    result = null;
    return result;
  }

  /**
   * Null for a missing key or malformed JSON, so callers such as getVibratePattern treat both
   * cases as unset.
   */
  public JSONArray getJsonArray(String key) {
    String text = this.getBundleString(key);
    JSONArray result;
    if (!TextUtils.isEmpty(text)) {
      try {
        result = new JSONArray(text);
        return result;
      } catch (JSONException e) {
        StringBuilder message = new StringBuilder();
        Log.w("NotificationParams", message.append("Malformed JSON for key ").append(stripGcmPrefix(key)).append(": ").append(text).append(", falling back to default").toString());
      }
    }

    result = null;
    return result;
  }

  /**
   * Expects exactly three elements, a colour string and two ints, for example ["#FF0000", 100,
   * 200]. parseColor throws IllegalArgumentException for unknown colours, which is caught along
   * with the rejected colour value, so any invalid input gives null.
   */
  public int[] getLightSettings() {
    JSONArray array = this.getJsonArray("gcm.n.light_settings");
    if (array == null) {
      return null;
    } else {
      int[] settings = new int[3];

      try {
        if (array.length() != 3) {
          throw new JSONException("lightSettings don't have all three fields");
        }

        int color = Color.parseColor(array.optString(0));
        if (color == -16777216) {
          throw new IllegalArgumentException("Transparent color is invalid");
        }

        settings[0] = color;
        settings[1] = array.optInt(1);
        settings[2] = array.optInt(2);
      } catch (IllegalArgumentException e) {
        StringBuilder message = new StringBuilder();
        Log.w("NotificationParams", message.append("LightSettings is invalid: ").append(array).append(". ").append(e.getMessage()).append(". Skipping setting LightSettings").toString());
        return null;
      } catch (JSONException e) {
        StringBuilder message = new StringBuilder();
        Log.w("NotificationParams", message.append("LightSettings is invalid: ").append(array).append(". ").append("Skipping setting LightSettings").toString());
        return null;
      }

      return settings;
    }
  }

  /**
   * Every element becomes a string through optString; for example, key "gcm.n.body" reads
   * "gcm.n.body_loc_args", and ["3", 4] gives {"3", "4"}.
   */
  public Object[] getLocalizedArgs(String key) {
    JSONArray array = this.getJsonArray(key.concat("_loc_args"));
    if (array == null) {
      return null;
    } else {
      int length = array.length();
      String[] args = new String[length];

      for(int i = 0; i < length; ++i) {
        args[i] = array.optString(i);
      }

      return args;
    }
  }

  /**
   * For example, "gcm.n.title" reads "gcm.n.title_loc_key", with the same gcm.notification.
   * fallback.
   */
  public String getLocalizedKey(String key) {
    return this.getBundleString(key.concat("_loc_key"));
  }

  /**
   * Null when the time is absent or not a valid long.
   */
  public Long getEventTime() {
    String eventTime = "gcm.n.event_time";
    eventTime = this.getBundleString(eventTime);
    Long result;
    if (!TextUtils.isEmpty(eventTime)) {
      try {
        result = Long.parseLong(eventTime);
        return result;
      } catch (NumberFormatException e) {
        Log.w("NotificationParams", "Couldn't parse value of " + stripGcmPrefix("gcm.n.event_time") + "(" + eventTime + ") into a long");
      }
    }
    result = null;
    return result;
  }

  public PayloadHolder(Object value, byte kind) {
    this.kind = kind;
    this.value = value;
  }

  /**
   * The boolean is ignored and value stays null.
   */
  public PayloadHolder(byte kind, boolean flag) {
    this.kind = kind;
  }

  /**
   * Stores a copy of the bundle, so later changes to the caller's bundle are not seen; a null
   * bundle is reported and then throws NullPointerException.
   */
  public PayloadHolder(Bundle data){
    this.kind = 24;
    if (data == null) {
      StateGuard.nullParameter("data");
      throw null;
    } else {
      this.value = new Bundle(data);
    }
  }

  /**
   * The tag is ignored; kind 8 selects the crash-time branch of then().
   */
  public PayloadHolder(CrashHandlingTask crashTask, String tag) {
    this.kind = 8;
    this.value = crashTask;
  }

  /**
   * Wraps the stream in a UTF-8 reader whose buffer releaseBuffer later returns to the pool.
   */
  public PayloadHolder(InputStream stream) {

    this.kind = 19;
    this.value = new ByteStreamReader(stream, Charsets.UTF_8);
  }
  
  
}
