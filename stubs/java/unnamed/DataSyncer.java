package unnamed;

import java.io.File;
import java.util.Map;

/** Stand-in for the support SDK's resource cache: cacheStore maps a cached path to its file. */
public final class DataSyncer {
    public final Object cacheStore;

    public DataSyncer(KeyValueStore cacheStore) {
        this.cacheStore = cacheStore;
    }

    public File fetchFile(String link, String path, String query, Map<String, String> headers) {
        String file = ((KeyValueStore) cacheStore).get(SdkUtils.buildKey(path, query));
        return file == null ? null : new File(file);
    }
}
