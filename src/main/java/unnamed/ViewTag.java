/*
 * Pairs a tag string with a weakly held view. The view must be non-null, and getView returns null
 * once it is garbage collected.
 */
package unnamed;

import android.view.View;

import java.lang.ref.WeakReference;

public final class ViewTag {
    public final WeakReference viewRef;
    public final String tag;

    public ViewTag(View view, String tag) {
        view.getClass();
        this.viewRef = new WeakReference<>(view);
        this.tag = tag;
    }

    public final View getView() {
        return (View) this.viewRef.get();
    }
}
