package standin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.view.View;

import com.bradero.ghsdk.BradeRoSDKProvider;
import com.github.anrwatchdog.ANRWatchDog;

import org.bradero.lib.GF2Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/**
 * The start: plays the phone's part. It gives the device what a phone has (GLES 3, external
 * storage mounted, the GHOS app installed), launches the manifest's launcher activity, plays the GL thread's callbacks
 * and a few frames, then prints what the engine stand-in saw. Not a test: run it with
 * mvn -q test -Dtest=Device.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {

    /** What a phone has before the game starts. */
    public static void preparePhone(int glEsVersion, boolean storageMounted) {
        // A launch starts a new process: the watchdogs of earlier ones are gone.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ANRWatchDog) {
                thread.interrupt();
            }
        }
        Engine.reset();
        ConfigurationInfo configuration = new ConfigurationInfo();
        configuration.reqGlEsVersion = glEsVersion;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(configuration);
        ShadowEnvironment.setExternalStorageState(storageMounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
        startManifestProviders(context);
        // The GHOS app is installed beside the game and answers the shared storage authority.
        Robolectric.setupContentProvider(GhosAppProvider.class, BradeRoSDKProvider.AUTHORITY);
    }

    /** The game's process starts the content providers its manifest declares. */
    @SuppressWarnings("unchecked")
    private static void startManifestProviders(Context context) {
        try {
            ProviderInfo[] providers = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the game on a phone with GLES 3 and mounted storage, and plays its first frames. */
    public static ActivityController<GF2Activity> launch(Intent intent) {
        preparePhone(0x30000, true);
        ActivityController<GF2Activity> controller = Robolectric.buildActivity(GF2Activity.class, intent)
                .create().start().resume().visible().windowFocusChanged(true);
        GF2Activity activity = controller.get();
        activity.onSurfaceCreated(null, null);
        activity.onSurfaceChanged(null, 1920, 1080);
        for (int frame = 0; frame < 3; frame++) {
            activity.onDrawFrame(null);
        }
        activity.getMainView().requestLayout();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller;
    }

    public static GF2Activity launch() {
        return launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    @Test
    public void start() {
        GF2Activity activity = launch();
        System.out.println("Engine calls seen:");
        for (String call : Engine.log()) {
            System.out.println("  " + call);
        }
        int visibility = activity.getMainView().getVisibility();
        System.out.println("Main view: " + (visibility == View.VISIBLE ? "VISIBLE" : visibility == View.INVISIBLE ? "INVISIBLE" : "GONE"));
    }
}
