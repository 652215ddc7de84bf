package org.bradero.lib;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the game surface. Hands each touch to the engine on the UI thread: the
 * action's pointer on down and up, every pointer on move and cancel.
 */
public class TouchListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Masked, so a second finger arrives as ACTION_POINTER_DOWN or UP, with its index from
		// getActionIndex.
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL) {
			// A move or cancel covers every pointer at once, so each one is sent in turn.
			for (int index = 0; index < event.getPointerCount(); index++) {
				nativeTouchEvent(action, event.getPointerId(index), event.getX(index), event.getY(index));
			}
		} else {
			int index = event.getActionIndex();
			nativeTouchEvent(action, event.getPointerId(index), event.getX(index), event.getY(index));
		}
		// Answering true brings the gesture's later events here.
		return true;
	}

	public static native void nativeTouchEvent(int action, int pointerId, float x, float y);
}
