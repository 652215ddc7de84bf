package standin;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.Surface;

import org.bradero.lib.GF2Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The engine stand-in's side of GF2Activity's natives. Once it has a surface, the engine is ready. */
@Implements(GF2Activity.class)
public class ShadowGF2Activity extends ShadowActivity {
    @Implementation protected static void nativeDestroySurface() { Engine.record("nativeDestroySurface"); }
    @Implementation protected static void nativeInitializeAndroid() { Engine.record("nativeInitializeAndroid"); }
    @Implementation protected static void nativeRenderOneFrame() { Engine.record("nativeRenderOneFrame"); }
    @Implementation protected static void nativeOnCreate(AssetManager assetManager, Context context) { Engine.record("nativeOnCreate"); }
    @Implementation protected static void nativeOnResume() { Engine.record("nativeOnResume"); }
    @Implementation protected static void nativeOnPause() { Engine.record("nativeOnPause"); }
    @Implementation protected static void nativeOnFocusChanged(boolean focused) { Engine.record("nativeOnFocusChanged", focused); }
    @Implementation protected static void nativeSetPaths(String apkPath) { Engine.record("nativeSetPaths", apkPath); }
    @Implementation protected static void nativeOnCloudLoad(byte[] data) { Engine.record("nativeOnCloudLoad", data); }
    @Implementation protected static void nativeHardMemoryWarning() { Engine.record("nativeHardMemoryWarning"); }
    @Implementation protected static void nativeProcessPlayfabHardcodedData(String id) { Engine.record("nativeProcessPlayfabHardcodedData", id); }

    @Implementation
    protected static boolean nativeDispatchKeyEvent(int action, int keyCode) {
        Engine.record("nativeDispatchKeyEvent", action, keyCode);
        return true;
    }

    @Implementation
    protected static String nativeGetPlayfabId() {
        Engine.record("nativeGetPlayfabId");
        return Engine.PLAYFAB_ID;
    }

    @Implementation
    protected static void nativeSetSurface(Surface surface) {
        Engine.record("nativeSetSurface", surface);
        GF2Activity.engineReadyStatic();
    }
}
