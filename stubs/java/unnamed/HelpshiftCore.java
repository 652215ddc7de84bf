package unnamed;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the Helpshift support SDK's core: set-up tasks run on its dispatcher (the main
 * thread, after the call returns); SdkInstallTask marks it installed with its configuration.
 */
public final class HelpshiftCore {
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    public static HelpshiftCore instance;

    public final Application application;
    public final Executor dispatcher = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable task) {
            handler.post(task);
        }
    };
    volatile boolean installed;
    String platformId;
    String domain;
    final Map<String, Object> configuration = new HashMap<>();

    public HelpshiftCore(Application application) {
        this.application = application;
    }

    public static boolean isInstalled() {
        HelpshiftCore core = instance;
        return core != null && core.installed;
    }

}
