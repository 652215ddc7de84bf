package org.bradero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import standin.Device;
import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class GF2ActivityTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void startsTheEngineAndShowsTheGame() {
        GF2Activity activity = Device.launch();

        assertEquals(Arrays.asList("nativeOnCreate", "nativeSetPaths", "nativeOnResume", "nativeSetSurface",
                "nativeOnFocusChanged", "nativeRenderOneFrame", "nativeRenderOneFrame", "nativeRenderOneFrame"), Engine.names());
        assertEquals(View.VISIBLE, activity.getMainView().getVisibility());
        assertTrue(GF2Activity.isEngineReady(activity));
    }

    @Test
    public void finishesOnAPhoneWithoutGles() {
        Device.preparePhone(0, true);
        GF2Activity activity = Robolectric.buildActivity(GF2Activity.class).create().get();

        assertTrue(activity.isFinishing());
        assertFalse(Engine.names().contains("nativeSetPaths"));
    }

    @Test
    public void storageDeniedForGoodClosesTheTaskAfterTheDialog() {
        Device.preparePhone(0x30000, false);
        GF2Activity activity = Robolectric.buildActivity(GF2Activity.class).create().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Engine.names().contains("nativeSetPaths"));

        activity.onRequestPermissionsResult(6000, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void storageGrantedFinishesStartUp() {
        Device.preparePhone(0x30000, false);
        GF2Activity activity = Robolectric.buildActivity(GF2Activity.class).create().get();

        activity.onRequestPermissionsResult(6000, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});

        assertTrue(Engine.names().contains("nativeSetPaths"));
        assertEquals(2, activity.getMainView().getChildCount());
    }
}
