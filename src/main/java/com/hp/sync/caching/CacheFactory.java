/*
 * Hands out one LynxCache per cache name and keeps them in a static concurrent map, building each
 * on first request from a type read from configuration. The type picks a remote distributed cache,
 * a JCache cache defined by the file at "cache.config.location", or a cache that stores nothing.
 * If the first two cannot be built, a warning is logged and the no-op cache is used. An unknown
 * type throws. Once a name is stored it keeps its cache, so later changes to the type property, or
 * a different type key, have no effect for that name.
 */
package com.hp.sync.caching;

import com.google.common.base.Preconditions;
import com.hp.sync.configuration.Configuration;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.cache.Cache;
import javax.cache.Caching;

public final class CacheFactory {
    private static ISyncLogger LOG = LogManager.getLogger(CacheFactory.class);

    /**
     * Values are stored with erased types, so the K and V of the first caller for a name hold for
     * every later caller of that name.
     */
    private static Map<String, LynxCache<?, ?>> caches = new ConcurrentHashMap<>();
    private static String DEFAULT_CACHE_TYPE_KEY = "cache.type";

    private CacheFactory() {
        super();
    }

    /**
     * Double-checked lookup: the lock-free read serves the common hit. The second read under the
     * lock stops two threads from building the same cache. cacheTypeKey names the property that
     * holds the type, and an unset property means "none".
     */
    public static <K, V> LynxCache<K, V> get(String cacheName, String cacheTypeKey) {
        LynxCache<K, V> cache = uncheckedGet(Preconditions.checkNotNull(cacheName));
        if (cache != null) {
            return cache;
        }
        // This is read before the lock, and an unset property gives "none", which yields a
        // NoCache.
        String cacheType = Configuration.getStringProperty(cacheTypeKey, "none");
        synchronized (caches) {
            cache = uncheckedGet(cacheName);
            if (cache == null) {
                cache = loadCache(cacheName, cacheType);
                if (cache != null) {
                    caches.put(cacheName, cache);
                }
            }
        }
        return cache;
    }

    public static <K, V> LynxCache<K, V> get(String cacheName) {
        return get(cacheName, DEFAULT_CACHE_TYPE_KEY);
    }

    private static <K, V> LynxCache<K, V> loadCache(String cacheName, String cacheType) {
        // Matching ignores case, so "infinispan" selects INFINISPAN, while an empty or unknown
        // type falls past the switch.
        switch (cacheType.toUpperCase()) {
        case "DISTRIBUTED":
            try {
                // Any failure to reach the remote cache, including the CoreException its
                // constructor throws, is turned into a NoCache here.
                return new InfinispanDCache<K, V>(cacheName);
            } catch (Exception e) {
                LOG.warn(e, "No valid {0} cache definition found for {1}, not setting up cache.", cacheType, cacheName);
                return new NoCache<>();
            }
        case "NONE":
            LOG.debug("No cache defined for {0}", cacheName);
            return new NoCache<>();

        case "INFINISPAN":
            try {
                String cacheConfigLocation = Configuration.getStringProperty("cache.config.location");

                Cache<K, V> cache = null;
                // Without the location property the cache stays null and the branch below returns
                // a NoCache.
                if (cacheConfigLocation != null) {
                    cache = Caching.getCachingProvider()
                            .getCacheManager(URI.create(cacheConfigLocation), Thread.currentThread().getContextClassLoader())
                            .getCache(cacheName);
                }


                if (cache != null) {
                    LOG.debug("Creating {0} cache for {1}.", cacheType, cacheName);
                    return new JCacheLynxCache<>(cache);
                } else {
                    LOG.warn("No valid {0} cache definition found for {1}, not setting up cache.", cacheType, cacheName);
                    return new NoCache<>();
                }
            } catch (Exception e) {
                LOG.warn(e, "No valid {0} cache definition found for {1}, not setting up cache.", cacheType, cacheName);
                return new NoCache<>();
            }
        }
        // This propagates out of get with nothing stored, so the next call for the same name tries
        // again.
        throw new IllegalArgumentException("Invalid cache type " + cacheType);
    }

    @SuppressWarnings("unchecked")
    private static <K, V> LynxCache<K, V> uncheckedGet(String cacheName) {
        return (LynxCache<K, V>) caches.get(cacheName);
    }

}
