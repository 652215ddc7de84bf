/*
 * Robolectric tests of GF2Activity start-up and touch input. They check the order of engine calls
 * in a normal launch and the finish on a phone prepared with 0. They also cover the storage
 * permission request with its denied and granted answers, and how a multi-pointer touch sequence
 * is split into one nativeTouchEvent call per pointer. The touch helper builds each MotionEvent
 * from a flat list of coordinates and dispatches it to the game surface.
 */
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
import android.view.MotionEvent;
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
    /**
     * This array is passed back as the permissions being answered, matching what create requested.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void startsTheEngineAndShowsTheGame() {
        GF2Activity activity = Device.launch();

        // A normal launch calls the engine in this order: create, paths, resume, surface, focus,
        // then three rendered frames.
        assertEquals(Arrays.asList("nativeOnCreate", "nativeSetPaths", "nativeOnResume", "nativeSetSurface",
                "nativeOnFocusChanged", "nativeRenderOneFrame", "nativeRenderOneFrame", "nativeRenderOneFrame"), Engine.names());
        assertEquals(View.VISIBLE, activity.getMainView().getVisibility());
        assertTrue(GF2Activity.isEngineReady(activity));
    }

    @Test
    public void finishesOnAPhoneWithoutGles() {
        // With 0 as the first argument, create finishes the activity before paths are ever sent to
        // the engine.
        Device.preparePhone(0, true);
        GF2Activity activity = Robolectric.buildActivity(GF2Activity.class).create().get();

        assertTrue(activity.isFinishing());
        assertFalse(Engine.names().contains("nativeSetPaths"));
    }

    @Test
    public void storageDeniedForGoodClosesTheTaskAfterTheDialog() {
        // With false as the second argument, create asks for WRITE_EXTERNAL_STORAGE and holds back
        // nativeSetPaths until the answer arrives.
        Device.preparePhone(0x30000, false);
        GF2Activity activity = Robolectric.buildActivity(GF2Activity.class).create().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Engine.names().contains("nativeSetPaths"));

        // A denial shows a dialog and does not finish the activity yet. The task closes only after
        // the positive button is pressed and the looper idles.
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

        // Granting the permission completes start-up: paths are sent and the main view ends up
        // with two children.
        activity.onRequestPermissionsResult(6000, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});

        assertTrue(Engine.names().contains("nativeSetPaths"));
        assertEquals(2, activity.getMainView().getChildCount());
    }

    @Test
    public void aTwoFingerTouchReachesTheEngine() {
        View surface = GF2Activity.getSurfaceViewOf(Device.launch());
        Engine.reset();
        // Pointer index 1 is shifted into the action's index bits. The engine receives the bare
        // action (such as ACTION_POINTER_DOWN) with the pointer id 1, not the combined value.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        assertTrue(touch(surface, MotionEvent.ACTION_DOWN, 312, 655));
        assertTrue(touch(surface, MotionEvent.ACTION_POINTER_DOWN | second, 312, 655, 500, 600));
        // A move carrying two pointers produces two calls, pointer 0 first and then pointer 1,
        // each with its own coordinates.
        assertTrue(touch(surface, MotionEvent.ACTION_MOVE, 420, 640, 480, 610));
        // A pointer-up reports only the pointer being lifted, here id 1 at 480, 610.
        assertTrue(touch(surface, MotionEvent.ACTION_POINTER_UP | second, 420, 640, 480, 610));
        assertTrue(touch(surface, MotionEvent.ACTION_UP, 420, 640));

        assertEquals(Arrays.asList(
                Arrays.<Object>asList(MotionEvent.ACTION_DOWN, 0, 312f, 655f),
                Arrays.<Object>asList(MotionEvent.ACTION_POINTER_DOWN, 1, 500f, 600f),
                Arrays.<Object>asList(MotionEvent.ACTION_MOVE, 0, 420f, 640f),
                Arrays.<Object>asList(MotionEvent.ACTION_MOVE, 1, 480f, 610f),
                Arrays.<Object>asList(MotionEvent.ACTION_POINTER_UP, 1, 480f, 610f),
                Arrays.<Object>asList(MotionEvent.ACTION_UP, 0, 420f, 640f)), Engine.calls("nativeTouchEvent"));
    }

    /** Sends the surface one event with a pointer at each (x, y) given, the pointer ids counting from 0. */
    private static boolean touch(View surface, int action, float... xy) {
        // Each pointer uses two values, so four numbers give two pointers, and a trailing odd
        // value is dropped by integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int index = 0; index < count; index++) {
            properties[index] = new MotionEvent.PointerProperties();
            properties[index].id = index;
            coords[index] = new MotionEvent.PointerCoords();
            coords[index].x = xy[2 * index];
            coords[index].y = xy[2 * index + 1];
        }
        // The event uses down and event times of 0, no meta or button state, precision 1 in both
        // axes, and 0 for device, edge flags, source and flags. The return value is whether the
        // surface consumed it.
        return surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
