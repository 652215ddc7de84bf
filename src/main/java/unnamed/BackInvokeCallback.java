/*
 * Routes a back gesture to one of several handlers chosen by the kind byte fixed at construction,
 * and casts target to the type that case expects. Kind 0 dismisses the proactive in-app message
 * currently shown and tags the dismissal as NAVIGATE. Kind 1 invokes a Kotlin function, and the
 * other kinds hand target to that type's own method.
 */
package unnamed;

import android.app.Activity;
import android.window.OnBackInvokedCallback;

import com.helpshift.proactive.ProactiveInAppDismissType;

import kotlin.jvm.functions.Function0;

public final class BackInvokeCallback implements OnBackInvokedCallback {
    public final byte kind;
    public final Object target;

    /**
     * kind must agree with target's runtime type. A mismatch shows up only as a ClassCastException
     * when a gesture arrives.
     */
    public BackInvokeCallback(Object target, byte kind){
        this.kind = kind;
        this.target = target;
    }

    public final void onBackInvoked() {
        switch(this.kind){
            case 0: {
                ProactiveInAppPresenter presenter = (ProactiveInAppPresenter) this.target;
                DisplayedMessage message = presenter.displayedMessage;
                if (message != null) {
                    presenter.dismiss(
                            message.messageId,
                            message.payload,
                            ProactiveInAppDismissType.NAVIGATE
                    );
                } else {
                    // With no message on screen, the gesture goes on to the activity's own back
                    // handling. If no activity is held, the gesture is dropped.
                    Activity activity = presenter.activity;
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                }
                break;
            }
            case 1: {
                Function0 function = (Function0) this.target;
                function.invoke();
                break;
            }
            case 2:
                ((androidx.appcompat.widget.a) this.target).run();
                break;
            default:
                com.vungle.ads.internal.ui.l.b((com.vungle.ads.internal.ui.l) this.target);
        }
    }
}
