package unnamed;

import android.util.Log;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** Stand-in for the Facebook SDK's crash shield: a target that threw once is disabled from then on. */
public final class CrashGuard {
    public static final Set<Object> disabledTargets = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));

    public static void handleThrowable(Object target, Throwable failure) {
        disabledTargets.add(target);
        Log.w("CrashGuard", "Disabled after a failure", failure);
    }
}
