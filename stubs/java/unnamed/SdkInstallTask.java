package unnamed;

import android.app.Application;

import java.util.Map;

/** Stand-in for the support SDK's install task: installs the core with the platform id, domain and options. */
public final class SdkInstallTask implements Runnable {
    private final HelpshiftCore core;
    private final String platformId;
    private final String domain;
    private final Map options;
    private final Map hsOptions;

    public SdkInstallTask(HelpshiftCore core, String platformId, String domain, Map options, boolean debuggable,
            Application application, Map hsOptions) {
        this.core = core;
        this.platformId = platformId;
        this.domain = domain;
        this.options = options;
        this.hsOptions = hsOptions;
    }

    @Override
    public void run() {
        core.platformId = platformId;
        core.domain = domain;
        core.configuration.putAll(options);
        core.configuration.putAll(hsOptions);
        core.installed = true;
    }
}
