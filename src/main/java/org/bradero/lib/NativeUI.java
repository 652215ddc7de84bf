package org.bradero.lib;

import android.app.Dialog;

import com.bradero.game.R;

/**
 * The engine's dialogs: the message box shown through GhMessageBoxDialog and the progress dialog
 * built from the activity_indicator layout. The most recently constructed instance is the shared
 * one.
 */
public class NativeUI {
	private static NativeUI m_Instance;
	private Dialog m_ProgressDialog;

	/**
	 * Each construction replaces the shared instance. Instance() is null until one exists.
	 */
	public NativeUI() {
		m_Instance = this;
	}

	public static NativeUI Instance() {
		return m_Instance;
	}

	public void createProgressDialog() {
		m_ProgressDialog = new Dialog(GF2Activity.mainActivity.get(), R.style.BradeRoProgressBar);
		m_ProgressDialog.setContentView(R.layout.activity_indicator);
		// Not cancelable: back and outside taps leave it up until code dismisses it.
		m_ProgressDialog.setCancelable(false);
	}

	/**
	 * Shows a message box with a single OK button, which reports back through
	 * nativeMessageBoxResponsed.
	 */
	public void showDialog(String title, String message) {
		// Needs GF2Activity.mainActivity to hold a live activity.
		GF2Activity activity = GF2Activity.mainActivity.get();
		GhMessageBoxDialog.newInstance(title, message, activity.getString(android.R.string.ok), "", "")
				.show(activity.getSupportFragmentManager(), "GhMessageBoxDialog");
	}

	public static native void nativeMessageBoxResponsed(String title, String buttonLabel);
}
