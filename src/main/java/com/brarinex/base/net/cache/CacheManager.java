/*
 * Static cache calls keyed by string; as written, both lookups return null and removeCache does
 * nothing.
 */
package com.brarinex.base.net.cache;

public class CacheManager {
    public static <T> com.brarinex.base.net.ex.model.CacheEntry<T> getCache() {
        return null;
    }

    public static <T> com.brarinex.base.net.ex.model.CacheEntry<T> getCache(String key) {
        return null;
    }

    public static void removeCache(String key) {
    }
}
