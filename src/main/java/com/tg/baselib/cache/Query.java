/*
 * Holds a manager and a key so the read runs later; querySync casts the cached text unchecked, so
 * T must accept a String.
 */
package com.tg.baselib.cache;

/**
 * A read of one key from a cache.
 */
public class Query<T> {
    private final CacheManagerFactory.CacheManager mCacheManager;
    private final String mKey;

    public Query(CacheManagerFactory.CacheManager cacheManager, String key) {
        mCacheManager = cacheManager;
        mKey = key;
    }

    @SuppressWarnings("unchecked")
    public T querySync() {
        return (T) mCacheManager.getCacheDataSync(mKey);
    }
}
