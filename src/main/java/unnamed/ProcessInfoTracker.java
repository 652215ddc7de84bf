/*
 * Builds a map from the current session id to this process's details, its pid and a process key,
 * and merges it into an existing map when one is given. The session id, process key and app info
 * are held in LazyValue delegates created through kotlin.a.b from initializer objects and read
 * with getValue.
 */
package unnamed;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

public final class ProcessInfoTracker {
    public final Context context;
    public final int pid;
    public final LazyValue processKey$delegate;
    public final LazyValue sessionId$delegate;
    public final LazyValue appInfo$delegate;
    public boolean ready;

    public ProcessInfoTracker(Context ctx, ProcessNameProvider os) {
        // These getClass calls act as null checks: a null argument throws NullPointerException
        // before any field is set.
        ctx.getClass();
        os.getClass();
        context = ctx;
        sessionId$delegate = kotlin.a.b(new ProcessInfoInitializer(this, (byte) 0));
        pid = android.os.Process.myPid();
        processKey$delegate = kotlin.a.b(new ValueInitializer(os, (byte) 16));
        appInfo$delegate = kotlin.a.b(new ProcessInfoInitializer(this, (byte) 1));
    }

    public final String getSessionId() {
        return (String) sessionId$delegate.getValue();
    }

    public final Map withProcessInfo(Map existing) {
        LazyValue key = processKey$delegate;
        if (existing != null) {
            // The given map is copied into a LinkedHashMap, so the caller's map is not modified
            // and an existing entry for this session id is replaced.
            Map mutable = new LinkedHashMap(existing);
            mutable.put(getSessionId(), new ProcessDetails(android.os.Process.myPid(), (String) key.getValue()));
            return kotlin.collections.a.l(mutable);
        }
        String sid = getSessionId();
        int pid = android.os.Process.myPid();
        ProcessDetails info = new ProcessDetails(pid, (String) key.getValue());
        return MapUtils.mapOf(new Pair(sid, info));
    }
}
