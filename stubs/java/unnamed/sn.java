package unnamed;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for the continuation after defaults are set (R8 name sn, kind 19): ends the task with no value. */
public final class sn implements SuccessContinuation<bh, Void> {
    public sn(byte kind) {
    }

    @Override
    public Task<Void> then(bh container) {
        return Tasks.forResult(null);
    }
}
