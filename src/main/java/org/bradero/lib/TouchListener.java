package org.bradero.lib;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the game surface. Touches are left to the view itself.
 */
public class TouchListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}
}
