package com.hp.sync.caching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.test.TestSettings;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.infinispan.commons.equivalence.ByteArrayEquivalence;
import org.infinispan.configuration.cache.ConfigurationBuilder;
import org.infinispan.manager.DefaultCacheManager;
import org.infinispan.server.hotrod.HotRodServer;
import org.infinispan.server.hotrod.configuration.HotRodServerConfigurationBuilder;
import org.junit.After;
import org.junit.Test;

/**
 * CacheFactory for each cache.type. CacheFactory keeps one cache per name for the process, so each
 * type uses its own name. The distributed type talks Hot Rod to a server started in-process.
 */
public class CacheFactoryTest {
    private String type;

    @After
    public void restoreType() {
        TestSettings.set("cache.type", type);
    }

    @Test
    public void noneKeepsNothingAndLoadsEveryTime() {
        type = TestSettings.set("cache.type", "none");
        LynxCache<String, String> cache = CacheFactory.get("noneCache");
        assertTrue(cache instanceof NoCache);
        assertFalse(cache.put("k", "v"));
        assertNull(cache.get("k"));
        AtomicInteger loads = new AtomicInteger();
        cache.getAndPutIfAbsent("k", () -> "loaded" + loads.incrementAndGet());
        assertEquals("loaded2", cache.getAndPutIfAbsent("k", () -> "loaded" + loads.incrementAndGet()));
        assertFalse(cache.remove("k"));
    }

    @Test
    public void embeddedJCacheFromTheShippedConfiguration() throws Exception {
        type = TestSettings.set("cache.type", "infinispan");
        // the shipped configuration defines the authenticator's cache, which other tests get from
        // the factory as NoCache: the factory forgets it here and is given back what it held
        Field field = CacheFactory.class.getDeclaredField("caches");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, LynxCache<?, ?>> caches = (Map<String, LynxCache<?, ?>>) field.get(null);
        LynxCache<?, ?> held = caches.remove("appAuthenticationCache");
        try {
            LynxCache<String, String> cache = CacheFactory.get("appAuthenticationCache");
            assertTrue(cache instanceof JCacheLynxCache);
            assertSame(cache, CacheFactory.get("appAuthenticationCache"));
            exercise(cache);
            // a name the configuration does not define falls back to NoCache
            assertTrue(CacheFactory.get("undefinedCache") instanceof NoCache);
        } finally {
            caches.remove("appAuthenticationCache");
            if (held != null) {
                caches.put("appAuthenticationCache", held);
            }
        }
    }

    @Test
    public void distributedOverHotRod() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        DefaultCacheManager manager = new DefaultCacheManager();
        // a Hot Rod server keeps keys as byte arrays, so they compare by content
        manager.defineConfiguration("distributedCache",
                new ConfigurationBuilder().dataContainer().keyEquivalence(ByteArrayEquivalence.INSTANCE).build());
        HotRodServer server = new HotRodServer();
        server.start(new HotRodServerConfigurationBuilder().host("127.0.0.1").port(port).build(), manager);
        type = TestSettings.set("cache.type", "distributed");
        String servers = TestSettings.set("infinispan.hotrod.servers", "127.0.0.1:" + port);
        InfinispanDCache<String, String> cache = null;
        try {
            cache = (InfinispanDCache<String, String>) CacheFactory.<String, String>get("distributedCache");
            exercise(cache);
        } finally {
            TestSettings.set("infinispan.hotrod.servers", servers);
            if (cache != null) {
                cache.close();
            }
            server.stop();
            manager.stop();
        }
    }

    @Test
    public void unknownTypeIsRejected() {
        type = TestSettings.set("cache.type", "memcached");
        try {
            CacheFactory.get("unknownTypeCache");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /** put, get, the loader only on a miss, and removal. */
    private static void exercise(LynxCache<String, String> cache) {
        assertTrue(cache.put("k", "v"));
        assertEquals("v", cache.get("k"));
        assertEquals("v", cache.getAndPutIfAbsent("k", () -> {
            throw new AssertionError("loader ran on a hit");
        }));
        assertEquals("v", cache.getAndPutIfAbsent("k2", () -> "v"));
        assertEquals("v", cache.get("k2"));
        assertTrue(cache.remove("k"));
        assertNull(cache.get("k"));
        assertFalse(cache.remove("k"));
    }
}
