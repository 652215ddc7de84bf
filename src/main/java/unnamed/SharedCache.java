/*
 * Holds a single static HashMap shared across the process, raw-typed and without synchronization.
 */
package unnamed;

import java.util.HashMap;

public abstract class SharedCache {
    public static final HashMap cache = new HashMap<>();
}
