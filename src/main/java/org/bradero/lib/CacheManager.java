package org.bradero.lib;

/**
 * Created by GF2Activity with the other managers; it holds no state of its own.
 */
public class CacheManager {
}
