/*
 * Each static getter resolves its context again from GF2Activity.mainActivity on every call, so
 * that reference must be set when they run. The ComponentCallbacks overrides have empty bodies.
 */
package org.bradero.lib;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;

/**
 * Device and package facts the activity asks for. The static methods read them from the main
 * activity.
 */
public class SystemInfo implements ComponentCallbacks {

	private static Context getContext() {
		return GF2Activity.mainActivity.get();
	}

	public static String getApkDir() {
		return getContext().getApplicationInfo().sourceDir;
	}

	public static boolean isExternalStorageWritable() {
		// Needs no context. Only MEDIA_MOUNTED counts as writable, so a read-only mount gives
		// false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isPermissionGranted(String permission) {
		// Context.checkSelfPermission exists from API level 23.
		return getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static String getPackageName() {
		return getContext().getPackageName();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onLowMemory() {
	}
}
