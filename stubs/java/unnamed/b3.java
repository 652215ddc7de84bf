package unnamed;

import java.util.concurrent.Callable;

/** Stand-in for the task that applies settings to a remote config (R8 name b3, kind 3). */
public final class b3 implements Callable<Void> {
    private final ss config;
    private final vs settings;

    public b3(ss config, vs settings, byte kind) {
        this.config = config;
        this.settings = settings;
    }

    @Override
    public Void call() {
        config.settings = settings;
        return null;
    }
}
