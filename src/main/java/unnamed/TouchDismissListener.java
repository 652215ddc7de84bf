/*
 * Wraps a target view's existing touch listener. On ACTION_UP, if the source and target views are
 * both still reachable, it passes them with the handler to InteractionEvents.handleRelease. It
 * then forwards every event to the wrapped listener. The views are held weakly, so this listener
 * does not keep them alive.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public final class TouchDismissListener implements View.OnTouchListener {
    public final InteractionHandler handler;
    public final OnTouchListener originalListener;
    public final WeakReference sourceRef;
    public final WeakReference targetRef;

    public TouchDismissListener(InteractionHandler handler, View source, View target) {
        this.handler = handler;
        this.targetRef = new WeakReference<>(target);
        this.sourceRef = new WeakReference<>(source);
        this.originalListener = ViewUtils.getTouchListener(target);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        v.getClass();
        event.getClass();
        View source = (View) sourceRef.get();
        View target = (View) targetRef.get();
        if (source != null && target != null && event.getAction() == MotionEvent.ACTION_UP) {
            InteractionEvents.handleRelease(this.handler, source, target);
        }
        OnTouchListener original = this.originalListener;
        // With no captured listener it returns false, so the event is not consumed.
        return original != null && original.onTouch(v, event);
    }
}
