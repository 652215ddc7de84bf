package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the remote config component (R8 name qg0): one config per namespace. */
public final class qg0 {
    private final Map<String, ss> configs = new HashMap<>();

    public synchronized ss b(String namespace) {
        ss config = configs.get(namespace);
        if (config == null) {
            config = new ss();
            configs.put(namespace, config);
        }
        return config;
    }
}
