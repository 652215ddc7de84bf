package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Stand-in for Firebase Remote Config (R8 name ss). Its server is the values file named by the
 * system property remote_config.server (default stubs/data/remote_config.json): a() fetches it and
 * makes its values active over the defaults; it fails when the file cannot be read.
 * b = the config's executor, e = the defaults, g = the values.
 */
public final class ss {
    public static final String SERVER_PROPERTY = "remote_config.server";
    public final Executor b = com.google.firebase.concurrent.a.a();
    public final Defaults e = new Defaults();
    public final Values g = new Values();
    volatile vs settings = new vs();
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();

    /** Fetches the server's values and activates them; the result says whether the active values changed. */
    public Task<Boolean> a() {
        TaskCompletionSource<Boolean> result = new TaskCompletionSource<>();
        try {
            // Reads the file on every call, ignoring settings; Firebase serves cached values
            // within the minimum fetch interval.
            String server = System.getProperty(SERVER_PROPERTY, "stubs/data/remote_config.json");
            JSONObject values = new JSONObject(new String(Files.readAllBytes(new File(server).toPath()), StandardCharsets.UTF_8));
            Map<String, String> fetched = new HashMap<>();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fetched.put(key, values.getString(key));
            }
            synchronized (this) {
                boolean changed = !fetched.equals(active);
                active = fetched;
                result.setResult(changed);
            }
        } catch (Exception e) {
            result.setException(new Exception("The remote config server could not be reached.", e));
        }
        return result.getTask();
    }

    /** The keys that have a default or an active value. */
    public synchronized Set<String> keys() {
        Set<String> keys = new HashSet<>(defaults.keySet());
        keys.addAll(active.keySet());
        return keys;
    }

    public final class Defaults {
        public Task<bh> d(bh container) {
            synchronized (ss.this) {
                defaults.clear();
                defaults.putAll(container.values);
            }
            TaskCompletionSource<bh> result = new TaskCompletionSource<>();
            result.setResult(container);
            return result.getTask();
        }
    }

    public final class Values {
        /** The active value of the key, else its default, else the empty static value. */
        public xs b(String key) {
            synchronized (ss.this) {
                if (active.containsKey(key)) {
                    return new xs(active.get(key), xs.SOURCE_REMOTE);
                }
                if (defaults.containsKey(key)) {
                    return new xs(defaults.get(key), xs.SOURCE_DEFAULT);
                }
                return new xs("", xs.SOURCE_STATIC);
            }
        }
    }
}
