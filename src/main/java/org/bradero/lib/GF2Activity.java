/*
 * Hosts a native game engine inside a full-screen Android activity. onCreate starts audio,
 * tracking, the support SDK and an ANR watchdog, then either asks for storage permission or calls
 * finishOnCreate, which builds a GL surface view whose renderer is this class. Each GL draw
 * callback runs doFrame, which reconciles the resumed, focused and surface-ready flags through
 * handleLifecycleState and renders one native frame only while resumed with a surface. The main
 * view stays hidden until engineReady is called, which a timer and a layout listener watch for.
 * Static methods reach the current activity through a weak reference to open store, share,
 * clipboard, ad debugging and support screens.
 */
package org.bradero.lib;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinSdk;
import com.bradero.game.BuildConfig;
import com.bradero.game.R;
import com.bradero.game.Tracker;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.safedk.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.fmod.FMOD;

import unnamed.SdkSettings;
import unnamed.SdkUtils;
import unnamed.HelpshiftCore;
import unnamed.Logger2;
import unnamed.SdkBootstrap;
import unnamed.StringUtils;
import unnamed.ConversationLauncher;
import unnamed.KeyValueStore;
import unnamed.SdkInstallTask;
import unnamed.UserDataSetter;
import unnamed.SdkInstaller;
import unnamed.SharedCache;
import unnamed.MapUtils;

public class GF2Activity extends BaseGameActivity implements SurfaceHolder.Callback, Choreographer.FrameCallback, ComponentCallbacks2, GLSurfaceView.Renderer {
	public static final String TAG = "DW";
	/**
	 * Set in onCreate; the static helpers below dereference it, so they act on the most recently
	 * created instance for as long as it stays reachable.
	 */
	public static WeakReference<GF2Activity> mainActivity;
	/**
	 * Main-looper handler built in onCreate, so other threads can post HANDLER_SHOW_DIALOG
	 * messages; the message obj must be a DialogMessage.
	 */
	public static Handler m_Handler;
	private FrameLayout m_MainView = null;
	// Set of variables subject to the resume/pause state management.
	// see GF2Activity.handleLifecycleState()
	private boolean m_IsSurfaceReady;
	/**
	 * The "0" copies hold the values handleLifecycleState last acted on, and comparing against
	 * them is how it detects a transition.
	 */
	private boolean m_IsSurfaceReady0;
	private boolean m_IsResumed;
	private boolean m_IsResumed0;
	private boolean m_IsFocused;
	private boolean m_IsFocused0;
	/**
	 * Static, so the id of the first thread that drew survives recreation of the activity within
	 * the same process.
	 */
	private static long m_GLThreadId;
	/**
	 * Set only by engineReady; gates both the splash timer and the layout listener that reveal the
	 * main view.
	 */
	private boolean m_EngineReady;

	private GLSurfaceView m_SurfaceView = null;
	private InAppPurchaseManager m_InAppPurchaseManager = null;
	private FacebookConnector m_FacebookManager = null;
	private GooglePlayGames m_GooglePlayGames = GooglePlayGames.Instance();
	private NativeUI m_NativeUI = null;
	/**
	 * Static so a title id received by intent outlives the instance until
	 * processPlayfabHardcodedData consumes it; "" means nothing is pending.
	 */
	private static String m_HardcodedPlayfabTitleId = "";
	public static String BUNDLE_PLAYFABTITLEID_KEY = "playfab_titleId";

	private AssetManager m_AssetManager =  null;
	private CacheManager m_CacheManager = null;

	// Message Handling
	private static final int HANDLER_SHOW_DIALOG = 	1007;

	/**
	 * Ties the request in onCreate and the retry dialog to the matching case in
	 * onRequestPermissionsResult.
	 */
	private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 6000;
	/**
	 * A zero delay still posts the re-hide to the handler queue, so it runs after the current
	 * visibility callback returns.
	 */
	private static final int HIDE_SYSTEM_UI_DELAY_MILLI = 0;

	static {
		// Both libraries load when the class is first initialised, before any native method
		// declared below can be called.
		System.loadLibrary("fmod");
		System.loadLibrary("DeliciousWorld");
	}

	/**
	 * Records the first calling thread's id and returns true on any later call from a different
	 * thread; 0 can mean "unset" because Java thread ids are positive.
	 */
	private boolean GLThreadChanged() {
		long thisThreadId = Thread.currentThread().getId();

		if (m_GLThreadId == 0) {
			m_GLThreadId = thisThreadId;
		} else if (m_GLThreadId != thisThreadId) {
			return true;
		}

		return false;
	}

	/**
	 * Polls once per second, each time on a fresh Timer, until m_EngineReady is set, then shows
	 * the main view on the UI thread. Example: if the engine is ready 4.5 s after finishOnCreate,
	 * the first check at 3 s fails, the retry at 4 s fails and the one at 5 s shows the view.
	 */
	public void checkSplashFinish() {
		if (m_EngineReady) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (null != m_MainView) {
						m_MainView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		else {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Cancelling the fired timer ends its background thread; each retry creates
					// its own timer.
					timer.cancel();
					checkSplashFinish();
				}
			}, 1000);
		}
	}

	public static void cloudLoadData() {
		GF2Activity activity = mainActivity.get();
		activity.isSignedIn();
	}

	public static void cloudSaveData(byte[] data) {
		GF2Activity activity = mainActivity.get();
		activity.isSignedIn();
	}


	/**
	 * The native result is returned as the handled flag and super is not called, so native code
	 * alone decides the outcome.
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
	// Return true if implementation is handled.
		return nativeDispatchKeyEvent(event.getAction(), event.getKeyCode());
	}

	// Choreographer.FrameCallback
	@Override
	public void doFrame(long frameTimeNanos) {
		if (GLThreadChanged()) {
			// When the original OpenGL ES thread is terminated, we can't create new one in this process skip rest of the method
			System.exit(0);
		}

		// The first pass applies pending lifecycle changes before deciding whether to render; the
		// second picks up changes made while the frame ran, so they take effect in this callback
		// instead of the next.
		handleLifecycleState();
		if (m_IsSurfaceReady && m_IsResumed) {
			nativeRenderOneFrame();
		}
		handleLifecycleState();
	}

	public void engineReady(){
		m_EngineReady = true;
	}

	/**
	 * Runs from onCreate, or from onRequestPermissionsResult once storage permission is granted;
	 * builds the managers, the input view and the GL surface, and keeps everything hidden until
	 * the engine is ready.
	 */
	public void finishOnCreate(){
		if (detectOpenGLESSupport()) {
			nativeSetPaths(SystemInfo.getApkDir());

			m_InAppPurchaseManager = new InAppPurchaseManager(this);
			m_FacebookManager = FacebookConnector.Instance();
			m_NativeUI = new NativeUI();
			m_CacheManager = new CacheManager();

			// Added before the surface view, so the FrameLayout draws the surface over it.
			GF2EditText editText = new GF2EditText(this);
			ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(16, 16);
			m_MainView.addView(editText, params);

			m_SurfaceView = new GLSurfaceView(this);

			// The client version must be chosen before setRenderer, which GLSurfaceView requires;
			// BuildConfig.USE_GLES3 picks 3, otherwise 2.
			if (BuildConfig.USE_GLES3) {
				m_SurfaceView.setEGLContextClientVersion(3);
			}
			else {
				m_SurfaceView.setEGLContextClientVersion(2);
			}

			m_SurfaceView.setRenderer(this);
			// This is also the holder callback, so surfaceChanged and surfaceDestroyed on the UI
			// thread and the renderer callbacks on the GL thread all update m_IsSurfaceReady.
			m_SurfaceView.getHolder().addCallback(this);

			m_SurfaceView.setOnTouchListener(new TouchListener());
			m_SurfaceView.setFocusable(true);
			m_SurfaceView.setFocusableInTouchMode(true);
			// Every key the surface view receives is logged and consumed.
			m_SurfaceView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					Log.d(TAG, "Key Press: " + keyCode + ", action: " + event.getAction());
					return true;
				}
			});

			m_MainView.setVisibility(View.INVISIBLE);
			m_MainView.addView(m_SurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			m_NativeUI.createProgressDialog();

			// The first readiness check comes after 3000 ms; checkSplashFinish then retries every
			// 1000 ms.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					checkSplashFinish();
				}
			}, 3000);

			// Once the engine is ready, any later layout pass also restores visibility of both
			// views, covering a hide that happens after the timer has stopped.
			m_MainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if(m_EngineReady) {
						if (m_MainView.getVisibility() != View.VISIBLE) {
							m_MainView.setVisibility(View.VISIBLE);
						}
						if (m_SurfaceView.getVisibility() != View.VISIBLE) {
							m_SurfaceView.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}
		else {
			// Reached when the device configuration reports reqGlEsVersion 0; the activity closes
			// without building any views.
			Log.d(TAG, "don't support opengles");
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The Facebook connector sees the result before the base activity does.
		m_FacebookManager.onActivityResult(requestCode, resultCode, intent);
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onDestroy() {
		GF2EditText.hideKeyboard();
		super.onDestroy();

		if (null != m_InAppPurchaseManager) {
			// Billing is ended only if finishOnCreate created the manager, which a denied
			// permission or missing GL support prevents.
			m_InAppPurchaseManager.endBillingClientConnection();
		}

		// Pairs with FMOD.init in onCreate.
		FMOD.close();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Runs on the GL thread; the frame time passed is 0 and doFrame does not read it.
		doFrame(0);
	}

	public void onLowMemory() {
		// Both this and the RUNNING_* trim levels raise the same native warning.
		nativeHardMemoryWarning();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the stored intent lets the getIntent calls in onResume and surfaceChanged see
		// the new extras.
		setIntent(intent);
		NotificationManager.Instance().onNewIntent(intent);

		if (null != intent) {
			handleIntentArguments(intent);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		GF2EditText.hideKeyboard();

		// Only the flag is cleared here; nativeOnPause happens at the next handleLifecycleState
		// call from a surface or frame callback.
		m_IsResumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
		switch (requestCode) {
			case WRITE_EXTERNAL_STORAGE_REQUEST_CODE: {
				// An empty grantResult, as when the request is interrupted, takes the denied path.
				if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
					finishOnCreate();
					return;
				} else {
					// When the system says no rationale should be shown, the user gets only a
					// dialog that closes the task; otherwise they may retry or quit.
					if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						new AlertDialog.Builder(GF2Activity.this)
								.setTitle(R.string.ask_permissions_title)
								.setMessage(R.string.ask_permissions_denied)
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finishAndRemoveTask();
									}
								})
								.setCancelable(false)
								.show();
						return;
					}
					new AlertDialog.Builder(GF2Activity.this)
							.setTitle(R.string.ask_permissions_title)
							.setMessage(R.string.ask_permissions_question)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// A retry comes back into this same case with the new result.
									requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
											WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
								}
							})
							.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finishAndRemoveTask();
								}
							})
							.setCancelable(false)
							.show();
					return;
				}
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResult);
				return;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		m_IsResumed = true;
		NotificationManager.Instance().onResume();

		final Activity mainActivity = GF2Activity.mainActivity.get();

		// The intent is re-read on every resume; already handled extras have been removed, so only
		// new ones are applied.
		final Intent intent = mainActivity.getIntent();
		if (null != intent) {
			handleIntentArguments(intent);
		}

		// Hide the system UI again whenever it shows up while the window is focused
		final Handler hideSystemUiHandler = new Handler();
		// The listener is replaced on each resume and re-applies immersive mode when the system
		// bars come back.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// Fires only when none of the fullscreen bits remain set and the window has focus;
				// removeCallbacks keeps at most one re-hide pending.
				if ((visibility & m_FullscreenFlags) == 0  && m_IsFocused) {
					hideSystemUiHandler.removeCallbacks(hideSystemUiCallback);
					hideSystemUiHandler.postDelayed(hideSystemUiCallback,HIDE_SYSTEM_UI_DELAY_MILLI);
				}
			}
		});
	}

	@Override
	public void onSignInFailed() {
		m_GooglePlayGames.onSignInFailed();
	}

	@Override
	public void onSignInSucceeded() {
		m_GooglePlayGames.onSignInSucceeded();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// GL-thread counterpart of surfaceChanged; both mark the surface ready and reconcile state
		// at once.
		m_IsSurfaceReady = true;
		handleLifecycleState();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
		Log.d(TAG, "GL Surface Created");
		m_IsSurfaceReady = true;
		handleLifecycleState();
	}

	@Override
	public void onTrimMemory(int level) {
		// Background trim levels fall to the default branch and are ignored.
		switch (level) {
			// Triggered while the app is running and the system is low on memory.
			case TRIM_MEMORY_RUNNING_MODERATE:
			case TRIM_MEMORY_RUNNING_LOW:
			case TRIM_MEMORY_RUNNING_CRITICAL: {
				nativeHardMemoryWarning();
			}
			break;
			default:
				break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus re-applies immersive mode now; nativeOnFocusChanged and a possible resume follow
		// at the next handleLifecycleState call.
		m_IsFocused = hasFocus;
		setFullscreen();
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "Surface Changed");
		m_IsSurfaceReady = true;
		handleLifecycleState();

		// Surface changes also re-read intent extras; repeated calls do nothing because handled
		// extras are removed.
		final Activity mainActivity = GF2Activity.mainActivity.get();
		final Intent intent = mainActivity.getIntent();
		if (null != intent) {
			handleIntentArguments(intent);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "Surface Created");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "Surface Destroyed");
		// With the activity resumed this leads, in order, to nativeOnPause and then
		// nativeDestroySurface.
		m_IsSurfaceReady = false;
		handleLifecycleState();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Thread mainThread = Thread.currentThread();
		mainThread.setName("MAINTHREAD");

		// Reset to false a few lines below, once the flags have been applied.
		this.m_IsFocused = true; //in order to enable keep fullscreen
		setFullscreen();

		// Prevent the screen from locking
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The game engine will only run when all of these are true (resumed, focused and with valid surface)
		m_IsResumed = false;
		// onWindowFocusChanged later supplies the real focus value.
		m_IsFocused = false;
		m_IsSurfaceReady = false;
		m_EngineReady = false;

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Published before the SDK and native set-up below, so static helpers called from this
		// point on can find this instance.
		GF2Activity.mainActivity = new WeakReference<GF2Activity>(this);

		m_MainView = new FrameLayout(this);
		m_MainView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(m_MainView);

		// Limits automatic sign-in attempts by the game helper to one.
		getGameHelper().mMaxAutoSignInAttempts = 1;

		FMOD.init(this);

		m_Handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case HANDLER_SHOW_DIALOG:
						// msg.obj is cast to DialogMessage for both title and message; any other
						// object type would throw ClassCastException.
						NativeUI.Instance().showDialog(((DialogMessage)msg.obj).title, ((DialogMessage)msg.obj).message);
						break;
					default:
						break;
				}
			}
		};

		Tracker.InitializeSDKs(getApplication(), getApplicationContext());

		getApplication().registerComponentCallbacks(new SystemInfo());

		m_AssetManager = getApplicationContext().getAssets();
		// Native code receives the asset manager and application context here; its paths are set
		// later, in finishOnCreate.
		nativeOnCreate(m_AssetManager, getApplicationContext());

		HashMap<String, Object> hsOptions = new HashMap<>();
		// Passed to the support SDK both as input to the default parameters and with the install
		// task.
		hsOptions.put("screenOrientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		Application application = getApplication();
		// Support SDK set-up is guarded twice, by a lock on UserDataSetter.class and by the atomic
		// flag; a second onCreate in the same process only logs an error and skips.
		synchronized (UserDataSetter.class) {
			AtomicBoolean initialized = HelpshiftCore.initialized;
			if (initialized.get()) {
				Logger2.error("Helpshift", "Helpshift is already initialized !", null);
			} else {
				SdkBootstrap.initialize();
				// Debuggable comes from the FLAG_DEBUGGABLE bit of the application info.
				boolean debuggable = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
				SdkSettings settings = new SdkSettings();
				settings.debuggable = debuggable;
				SdkUtils.settings = settings;
				HashMap options = MapUtils.INSTANCE.createDefaultParams(hsOptions);
				Object isForChina = options.get("isForChina");
				// Only a Boolean true isForChina switches the script and mapping URLs, and each
				// host pair changes only when that host is not overridden.
				if (isForChina instanceof Boolean && (Boolean) isForChina) {
					if (!SdkUtils.isHostOverridden("webchat.hsftcn.cn")) {
						Logger2.webChatJsUrl = "https://webchat.hsftcn.cn/latest/android/webChat.js";
						Logger2.webChatMappingUrl = "https://webchat.hsftcn.cn/latest/android/android-mapping.json";
					}
					if (!SdkUtils.isHostOverridden("media.hsftcn.cn")) {
						Logger2.helpCenterJsUrl = "https://media.hsftcn.cn/android/helpcenter.js";
						Logger2.helpCenterMappingUrl = "https://media.hsftcn.cn/hc-android-mapping.json";
					}
				}
				SdkInstaller.configure("YOUR_HELPSHIFT_PLATFORM_ID", "helpdesk.example",
						new KeyValueStore(application, "__hs_install_creds_store"), new KeyValueStore(application, "__hs_lite_sdk_store"),
						new KeyValueStore(application, "__hs_chat_resource_cache"),
						new KeyValueStore(application, "__hs_helpcenter_resource_cache"), application.getCacheDir(),
						application.getFilesDir());
				HelpshiftCore core;
				// The singleton is created lazily under its class lock so concurrent callers share
				// one instance.
				synchronized (HelpshiftCore.class) {
					core = HelpshiftCore.instance;
					if (core == null) {
						core = new HelpshiftCore(application);
						HelpshiftCore.instance = core;
					}
				}
				// Install work runs on the core's dispatcher and may finish after onCreate
				// returns; the support screens below check HelpshiftCore.isInstalled first.
				core.dispatcher.execute(new SdkInstallTask(core, "YOUR_HELPSHIFT_PLATFORM_ID", "helpdesk.example",
						options, debuggable, application, hsOptions));
				// The flag is set after dispatch while the outer lock is still held, so a racing
				// caller sees it as initialized.
				initialized.compareAndSet(false, true);
			}
		}

		// Watches only the main thread; each detected hang is tracked as an "anr" event.
		new ANRWatchDog().setReportMainThreadOnly().setANRListener(new ANRWatchDog.ANRListener(){
			public void onAppNotResponding(ANRError error) {
				String playfabId = nativeGetPlayfabId();
				HashMap<String, Object> eventMap = new HashMap<String, Object>();
				// The playfab id is attached only when native code returns a non-empty one.
				if( !playfabId.isEmpty() )
				{
					eventMap.put("playfab_id", playfabId);
				}
				Tracker.TrackCustomEvent("anr", eventMap, "");
			}
		}).start();

		// Permission is requested only when external storage is not writable and the permission
		// has not been granted.
		if (!SystemInfo.isExternalStorageWritable() && !SystemInfo.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
					WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
			// finishOnCreate then runs from onRequestPermissionsResult if the user grants it.
			return;
		}

		finishOnCreate();
	}

	private boolean detectOpenGLESSupport() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		// Any nonzero version counts; no minimum GL ES version is checked.
		return configurationInfo.reqGlEsVersion > 0;
	}

	public static boolean isEngineReady(final GF2Activity activity) {
		return activity.m_EngineReady;
	}

	public static  Runnable getHideSystemUiCallback(final GF2Activity activity){
		return activity.hideSystemUiCallback;
	}

	public static boolean isFocused(final GF2Activity activity){
		return activity.m_IsFocused;
	}

	/**
	 * Does nothing when no activity has been created yet or the reference has been cleared.
	 */
	public static void engineReadyStatic(){
		if( null != GF2Activity.mainActivity ){
			GF2Activity activity = GF2Activity.mainActivity.get();
			if(null!=activity){
				activity.engineReady();
			}
		}
	}

	/**
	 * Returns the current instance, or null once it has been collected.
	 */
	public static GF2Activity getDisplayLinkStatic(){
		return GF2Activity.mainActivity.get();
	}

	/**
	 * Stores the playfab title id extra in the static field and removes it from the intent, so the
	 * calls from onNewIntent, onResume and surfaceChanged apply it once.
	 */
	public void handleIntentArguments(Intent intent) {
		if (intent != null) {
			Bundle args = intent.getExtras();
			if (args != null) {
				if (args.containsKey(BUNDLE_PLAYFABTITLEID_KEY)) {
					m_HardcodedPlayfabTitleId = args.getString(BUNDLE_PLAYFABTITLEID_KEY);
					//Removing playfab hardcoded data from the intent extras to indicate that the intent has been handled already.
					intent.removeExtra(BUNDLE_PLAYFABTITLEID_KEY);
				}
			}
		}
	}

	/**
	 * One-shot: hands a pending title id to native code and resets it to "", so a second call does
	 * nothing.
	 */
	public static void processPlayfabHardcodedData() {
		if (m_HardcodedPlayfabTitleId != null && !m_HardcodedPlayfabTitleId.isEmpty()) {
			nativeProcessPlayfabHardcodedData(m_HardcodedPlayfabTitleId);
			m_HardcodedPlayfabTitleId = "";
		}
	}

	/**
	 * Turns flag changes into native calls. Example: losing focus while resumed with a surface
	 * gives shouldPause false, so there is no pause, only nativeOnFocusChanged(false); regaining
	 * focus then calls nativeOnResume again.
	 */
	private void handleLifecycleState() {
		// Update the states
		final boolean valuesChanged = (m_IsResumed != m_IsResumed0) ||
				(m_IsFocused != m_IsFocused0) ||
				(m_IsSurfaceReady != m_IsSurfaceReady0);

		if (!valuesChanged)
			return;

		// Process the state transitions:
		//  Resume when resumed, focused and with a surface.
		//  Pause when the resumed state or the surface has just been lost.
		if (m_IsResumed && m_IsFocused && m_IsSurfaceReady) {
			nativeOnResume();
		} else {
			boolean shouldPause = !(m_IsResumed && m_IsSurfaceReady);
			// Pause needs a lost resumed state or surface that changed in this call, so a flag
			// that was already false does not pause twice.
			if (shouldPause && (m_IsResumed != m_IsResumed0 || m_IsSurfaceReady != m_IsSurfaceReady0)) {
				nativeOnPause();
			}
		}

		// Surface hand-off follows the resume or pause call, so a lost surface is destroyed only
		// after the pause.
		if (m_IsSurfaceReady != m_IsSurfaceReady0) {
			if (m_IsSurfaceReady) {
				SurfaceHolder holder = m_SurfaceView.getHolder();
				Surface surface = holder.getSurface();

				nativeSetSurface(surface);
			} else {
				nativeDestroySurface();
			}
		}

		if (m_IsFocused != m_IsFocused0) {
			nativeOnFocusChanged(m_IsFocused);
		}

		// Update the last seen values.
		m_IsResumed0 = m_IsResumed;
		m_IsFocused0 = m_IsFocused;
		m_IsSurfaceReady0 = m_IsSurfaceReady;
	}

	public FrameLayout getMainView(){
		return m_MainView;
	}

	public static FrameLayout getMainViewOf(final GF2Activity activity){
		return activity.m_MainView;
	}

	public static GLSurfaceView getSurfaceViewOf(final GF2Activity activity){
		return activity.m_SurfaceView;
	}

	/**
	 * Builds a market store URI from the package name; only ActivityNotFoundException from
	 * starting it is caught.
	 */
	public static void openStore() {
		final String packageName = SystemInfo.getPackageName();
		GF2Activity mainActivity = GF2Activity.mainActivity.get();
		try {
			startActivityLogged(mainActivity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			Log.e("DW", "No app opens the store page", e);
		}
	}

	/**
	 * Does nothing while no activity is reachable.
	 */
	public static void setTextOnClipboardStatic(String text) {
		if(mainActivity.get() != null) {
			mainActivity.get().setTextOnClipboard(text);
		}
	}

	public static void showAdInspectorLayout (){
		// The ad inspector opens on the current activity; closing with an error is only logged.
		MobileAds.openAdInspector(mainActivity.get(), new OnAdInspectorClosedListener() {
			@Override
			public void onAdInspectorClosed(AdInspectorError error) {
				// Error will be non-null if ad inspector closed due to an error.
				if (error != null){
					Log.d(TAG, "test");
				}
			}
		});
	}

	public static void showAppLovinDebugger () {
		AppLovinSdk.getInstance(mainActivity.get()).showMediationDebugger();
	}

	/**
	 * Keys are matched exactly and any other key is ignored; a missing key leaves its value "".
	 * Every key starting with TAG_ is added to tags by StringUtils.append with a ", " separator.
	 */
	public static void showCustomerSupportLayout(HashMap<String, String> playerInfo) {
		String playfabId = "";
		String facebookName = "";
		String valueInUSD = "";
		String installDate = "";
		String daysSinceInstall = "";
		String globalId = "";
		String level = "";
		String chapterName = "";
		String tags = "";
		String buildVersion = "";

		Set<Map.Entry<String, String>> allInfo = playerInfo.entrySet();

		for(Map.Entry<String, String> me : allInfo) {
			if (me.getKey().equals("playfabId")) {
				playfabId = me.getValue();
			} else if (me.getKey().equals("installDate")) {
				installDate = me.getValue();
			} else if (me.getKey().equals("daysSinceInstall")) {
				daysSinceInstall = me.getValue();
			} else if (me.getKey().equals("valueInUSD")) {
				valueInUSD = me.getValue();
			} else if (me.getKey().equals("globalId")) {
				globalId = me.getValue();
			} else if (me.getKey().equals("facebookName")) {
				facebookName = me.getValue(); // Player name
			}
			else if (me.getKey().equals("buildVersion")) {
				buildVersion = me.getValue();
			}
			else if (me.getKey().equals("level")) {
				level = me.getValue();
			}
			else if (me.getKey().equals("chapter_name")) {
				chapterName = me.getValue();
			}
			else if (me.getKey().startsWith("TAG_")) {
				StringBuilder sb = new StringBuilder(tags);
				tags = StringUtils.append(me.getValue(), ", ", sb);
			}
		}

		// Build payload
		final HashMap<String, Object> userData = new HashMap<String, Object>();
		// Each custom field is sent as its own map holding a "type" and a "value".
		final Map<String, Object> cifs = new HashMap<String, Object>();
		final Map<String, Object> ltv = new HashMap<String, Object>();
		final Map<String, Object> installDateMap = new HashMap<String, Object>();
		final Map<String, Object> daysSinceInstallMap = new HashMap<String, Object>();
		final Map<String, Object> playerId = new HashMap<String, Object>();
		final Map<String, Object> globalIdMap = new HashMap<String, Object>();
		final Map<String, Object> facebookNameMap = new HashMap<String, Object>();
		final Map<String, Object> levelMap = new HashMap<String, Object>();
		final Map<String, Object> chapterNameMap = new HashMap<String, Object>();
		final Map<String, Object> tagsMap = new HashMap<String, Object>();
		final Map<String, Object> platformObj = new HashMap<String, Object>();

		userData.put("userId", playfabId);
		userData.put("userName", facebookName);

		// User data is set before the installed check below, whatever that check returns.
		UserDataSetter.setUserData(userData);

		ltv.put("type", "number");
		ltv.put("value", valueInUSD);

		installDateMap.put("type", "date");
		// A missing installDate stays "" and is passed on as it is, like the other missing values.
		Object installDateLong = installDate.isEmpty() ? installDate : Long.valueOf(installDate);
		// Example: installDate "12345" is sent as Long 12345 with type date; a non-numeric value
		// makes Long.valueOf throw NumberFormatException before the support screen opens.
		installDateMap.put("value", installDateLong);

		daysSinceInstallMap.put("type", "number");
		daysSinceInstallMap.put("value", daysSinceInstall);

		playerId.put("type", "singleline");
		playerId.put("value", playfabId);

		globalIdMap.put("type", "singleline");
		globalIdMap.put("value", globalId);

		facebookNameMap.put("type", "singleline");
		facebookNameMap.put("value", facebookName);

		levelMap.put("type", "singleline");
		levelMap.put("value", level);

		chapterNameMap.put("type", "singleline");
		chapterNameMap.put("value", chapterName);

		tagsMap.put("type", "multiline");
		tagsMap.put("value", tags);

		cifs.put("ltv", ltv);
		cifs.put("install_date", installDateMap);
		cifs.put("days_since_install", daysSinceInstallMap);
		cifs.put("player_id", playerId);
		cifs.put("global_id", globalIdMap);
		cifs.put("player_name", facebookNameMap);
		cifs.put("level", levelMap);
		cifs.put("chapter_name", chapterNameMap);
		cifs.put("tags", tagsMap);

		platformObj.put("Build version", buildVersion);

		final HashMap<String, Object> payload = new HashMap<String, Object>();
		payload.put("cifs", cifs);
		payload.put("customMetadata", platformObj);

		Activity currentActivity = mainActivity.get();
		// Returns silently while the install task has not completed.
		if (!HelpshiftCore.isInstalled()) {
			return;
		} else {
			ConversationLauncher.showSupport(currentActivity, payload, false);
		}
	}

	/**
	 * Opens a support conversation tagged with the "Rating prompt" channel and the native playfab
	 * id.
	 */
	public static void showCustomerSupportLayoutConversation() {
		String playfabId = nativeGetPlayfabId();

		HashMap<String, Object> userData = new HashMap<>();
		userData.put("userId", playfabId);

		UserDataSetter.setUserData(userData);

		HashMap<String, Object> channel = new HashMap<>();
		channel.put("type", "dropdown");
		channel.put("value", "Rating prompt");

		HashMap<String, Object> playerId = new HashMap<>();
		playerId.put("type","singleline");
		playerId.put("value", playfabId);

		HashMap<String, Object> cifs = new HashMap<>();
		cifs.put("channel", channel);
		cifs.put("player_id", playerId);

		HashMap<String, Object> extraConfig = new HashMap<>();
		extraConfig.put("cifs", cifs);

		Activity currentActivity = mainActivity.get();
		if (!HelpshiftCore.isInstalled()) {
			return;
		} else {
			// The current time is stored under "api" in the shared cache just before the
			// conversation opens.
			SharedCache.cache.put("api", System.currentTimeMillis());
			ConversationLauncher.showConversation(currentActivity, extraConfig, false);
		}
	}

	public static void showNativeShare(String message) {
		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
		sharingIntent.setType("text/plain");
		// The chooser is created with a null title.
		Intent chooser = Intent.createChooser(sharingIntent, null);
		startActivityLogged(mainActivity.get(),chooser);
	}

	public static void startMethodTracing(String filepath)
	{
	}

	public static void stopMethodTracing()
	{
	}

	/**
	 * Bound through JNI to the libraries loaded in the static block.
	 */
	public static native void nativeDestroySurface();
	public static native void nativeSetSurface(Surface surface);
	public static native void nativeInitializeAndroid();
	public static native boolean nativeDispatchKeyEvent(int action, int keyCode);
	public static native void nativeRenderOneFrame();
	public static native void nativeOnCreate(AssetManager assetManager, Context context);
	public static native void nativeOnResume();
	public static native void nativeOnPause();
	public static native void nativeOnFocusChanged(boolean focused);
	public static native void nativeSetPaths(String apkPath);
	public static native void nativeOnCloudLoad(byte[] data);
	public static native void nativeHardMemoryWarning();
	public static native String nativeGetPlayfabId();
	public static native void nativeProcessPlayfabHardcodedData(String playfab_id);

	/**
	 * Sticky immersive mode: swiping shows the bars only for a while, and the onResume listener
	 * re-applies these flags.
	 */
	private final int m_FullscreenFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	private final Runnable hideSystemUiCallback = new Runnable() {
		@Override
		public void run() {
			setFullscreen();
		}
	};

	/**
	 * Does nothing while the window lacks focus, so flags are only applied to a focused window.
	 */
	public void setFullscreen() {
		if(m_IsFocused) {
			getWindow().getDecorView().setSystemUiVisibility(m_FullscreenFlags);
		}
	}

	/**
	 * Kills the app's own process at once, without running the activity's lifecycle callbacks.
	 */
	public static void terminateProcess(){
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void setTextOnClipboard(String text){
		String label = "label";
		ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		// Copies the text as plain text with the fixed label "label", replacing the current
		// primary clip.
		ClipData clip = ClipData.newPlainText(label, text);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * Logs a fixed line, ignores a null intent and lets ActivityNotFoundException reach the
	 * caller, which is why openStore catches it.
	 */
	public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if(intent == null){return;}
        context.startActivity(intent);

    }

}
