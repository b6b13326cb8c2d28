/*
 * Adapts a Hot Rod remote cache to LynxCache. Each remote get, put and remove is an asynchronous
 * call that is awaited, and it is retried on an execution failure or a cancellation. An interrupt
 * ends the operation at once, after the thread's interrupt flag is restored. replace, putIfAbsent,
 * getAndPut and getAll are built from separate remote calls rather than one server-side operation.
 * The one-argument constructor creates its own manager from configuration, while the two-argument
 * one uses the caller's manager.
 */
package com.hp.sync.caching;

import com.google.common.base.Preconditions;
import com.hp.sync.configuration.Configuration;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.infinispan.client.hotrod.RemoteCache;
import org.infinispan.client.hotrod.RemoteCacheManager;
import org.infinispan.commons.util.concurrent.NotifyingFuture;

public class InfinispanDCache<K, V> implements LynxCache<K, V> {
	private static ISyncLogger LOG = LogManager.getLogger(InfinispanDCache.class);
	/**
	 * This counts total attempts, not extra retries, so an operation is tried at most five times.
	 */
	private static final int NUM_RETRIES = 5;
	private RemoteCache<K, V> cache;
	private RemoteCacheManager cacheManager;

	public InfinispanDCache(String cacheName) {
		this(cacheName, new RemoteCacheManager(Configuration.getInfinispanConfiguration()), true);
	}

	public InfinispanDCache(String cacheName, RemoteCacheManager cm) {
		this(cacheName, cm, false);
	}

	/**
	 * ownsManager is true only when this class created the manager, so a manager supplied by the
	 * caller is never stopped when the lookup fails.
	 */
	private InfinispanDCache(String cacheName, RemoteCacheManager cm, boolean ownsManager) {
		try {
			cacheManager = cm;
			cache = cacheManager.getCache(cacheName);
		} catch (Exception e) {
			if (ownsManager) {
				cm.stop();
			}
			LOG.error("Cache couldn't be initialized");
			throw new CoreException(CoreMessageCode.UnableInitializeDistributedCache, e);
		}
	}

	@Override
	public V get(K key) {
		return getAsync(key);
	}

	@Override
	public V getAndPut(K key, V value) {
		// The old value is returned even if the following put fails, because its Status is
		// ignored.
		V currentValue = getAsync(key);
		putAsync(key, value);
		return currentValue;
	}

	@Override
	public boolean replace(K key, V value) {
		// Only the write is retried and verified; the containsKey check is a single unretried
		// remote call.
		if (cache.containsKey(Preconditions.checkNotNull(key))) {
			if (putAsync(key, value) == Status.PASSED){
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean putIfAbsent(K key, V value) {
		if (!cache.containsKey(Preconditions.checkNotNull(key)))
			return putAsync(key, value) == Status.PASSED ? true : false;
		return false;
	}

	@Override
	public V getAndPutIfAbsent(K key, ValueLoader<? extends V> valueLoader) {
		// The loader runs only on a miss. A null loaded value is returned without being stored, so
		// the loader runs again on the next call. A failed store is not reported.
		V returnValue = get(Preconditions.checkNotNull(key));
		if (returnValue == null) {
			returnValue = Preconditions.checkNotNull(valueLoader).get();
			if (returnValue != null) {
				putAsync(key, returnValue);
			}
		}
		return returnValue;
	}

	@Override
	public boolean remove(K key) {
		NotifyingFuture<V> f2 = null;
		int retry = 0;
		// An absent key returns false without any remote remove.
		if (cache.containsKey(Preconditions.checkNotNull(key))) {
			while (retry < NUM_RETRIES) {
				f2 = cache.removeAsync(key);
				try {
					f2.get();
					return true;
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					LOG.debug(e, "Interrupted REMOVE with key: {0}. Reason: {1}", key.toString(), e.getMessage());
					LOG.error(e, "(Final) Interrupted REMOVE with key: {0}. Reason: {1}", key.toString(), e.getMessage());
					return false;
				} catch (ExecutionException e) {
					// Five execution failures in a row raise retry from 1 to 5, and the fifth one
					// returns false.
					retry++;
					LOG.debug(e, "Failed REMOVE with key: {0}. Reason: {1}", key.toString(), e.getMessage());
					if (retry == NUM_RETRIES){ 
						LOG.error(e, "(Final) Failed REMOVE with key: {0}. Reason: {1}", key.toString(), e.getMessage());
						return false;
					}
				} catch (CancellationException e) {
					retry++;
					LOG.debug(e, "Cancelled REMOVE with key: {0}. Reason: {1}", key.toString(), e.getMessage());
					if (retry == NUM_RETRIES) {
						LOG.error(e, "(Final) Cancelled REMOVE with key: {0}. Reason: {1}", key.toString(), e.getMessage());
						return false;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void removeAll() {
		cache.clear();
	}

	@Override
	public Map<K, V> getAll(Set<? extends K> keys) {
		Map<K, V> entryMap = new HashMap<>();
		for (K key : keys) {
			// Absent keys are left out of the map, and each present key costs two remote calls. A
			// key removed between the two calls maps to null.
			if (!cache.containsKey(Preconditions.checkNotNull(key))) {
				continue;
			}
			entryMap.put(key, get(key));
		}
		return entryMap;
	}

	@Override
	public boolean containsKey(K key) {
		return cache.containsKey(Preconditions.checkNotNull(key));
	}

	@Override
	public boolean put(K key, V value) {
		return putAsync(key, value) == Status.PASSED ? true : false;
	}

	/**
	 * Internal result of putAsync; the public put and replace turn PASSED into true.
	 */
	private enum Status {
		PASSED, FAILED
	};

	public V getAsync(K key) {
		int retry = 0;
		NotifyingFuture<V> f1;
		// A null result means either a missing key or five failed attempts, and callers cannot
		// tell these apart.
		while (retry < NUM_RETRIES) {
			f1 = cache.getAsync(Preconditions.checkNotNull(key));
			try {
				return f1.get();

			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				LOG.debug(e, "Interrupted GET with key: {0}. Reason: {1}", key.toString(), e.getMessage());
				LOG.error(e, "(Final) Interrupted GET with key: {0}. Reason: {1}", key.toString(), e.getMessage());
				return null;
			} catch (ExecutionException e) {
				retry++;
				LOG.debug(e, "Failed GET with key: {0}. Reason: {1}", key.toString(), e.getMessage());
				if (retry == NUM_RETRIES) {
					LOG.error(e, "(Final) Failed GET with key: {0}. Reason: {1}", key.toString(), e.getMessage());
					return null;
				}
			} catch (CancellationException e) {
				retry++;
				LOG.debug(e, "Cancelled GET with key: {0}. Reason: {1}", key.toString(), e.getMessage());
				if (retry == NUM_RETRIES) {
					LOG.error(e, "(Final) Cancelled GET with key: {0}. Reason: {1}", key.toString(), e.getMessage());
					return null;
				}
			}
		}
		return null;
	}

	public Status putAsync(K key, V value) {
		NotifyingFuture<V> f1;
		int retry = 0;
		// doPut turns false after a null read-back, so later passes only re-read.
		boolean doPut = true;
		while (retry < NUM_RETRIES) {
			f1 = null;
			if (doPut)
				f1 = cache.putAsync(Preconditions.checkNotNull(key), Preconditions.checkNotNull(value));
			try {
				if (doPut)
					f1.get();
				// Read the value back to verify the put
				NotifyingFuture<V> f2 = cache.getAsync(key);
				V cachedValue = f2.get();
				// A null read-back switches to read-only passes that do not reissue the put; each
				// such pass counts as an attempt.
				if (cachedValue == null) {
					doPut = false;
					retry++;
					continue;
				}
				// A mismatch keeps doPut as it is, so the put is sent again only if no null
				// read-back came before. Example: the read-back is null, then holds another value
				// three times, and retry reaches 5, so FAILED.
				if (!value.equals(cachedValue)) {
					LOG.error("PUT with key: {0}, value: {1} failed. Retrying", key.toString(), value.toString());
					retry++;
					continue;
				}

				return Status.PASSED;

			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				LOG.debug(e, "Interrupted PUT with key: {0}, value: {1}. Reason: {2}", key.toString(), value.toString(), e.getMessage());
				LOG.error(e, "(Final) Interrupted PUT with key: {0}, value: {1}. Reason: {2}", key.toString(), value.toString(), e.getMessage());
				return Status.FAILED;
			} catch (ExecutionException e) {
				retry++;
				LOG.debug(e, "Failed PUT with key: {0}, value: {1}. Reason: {2}", key.toString(), value.toString(), e.getMessage());
				if (retry == NUM_RETRIES) {
					LOG.error(e, "(Final) Failed PUT with key: {0}, value: {1}. Reason: {2}", key.toString(), value.toString(), e.getMessage());
					return Status.FAILED;
				}
			} catch (CancellationException e) {
				retry++;
				LOG.debug(e, "Cancelled PUT with key: {0}, value: {1}. Reason: {2}", key.toString(), value.toString(), e.getMessage());
				if (retry == NUM_RETRIES) {
					// This branch does not return; with retry at 5 the loop ends and FAILED is
					// returned below.
					LOG.error(e, "(Final) Cancelled PUT with key: {0}, value:{1}. Reason: {2}", key.toString(), value.toString(), e.getMessage());
				}
			}
		}
		return Status.FAILED;
	}

	public String getCacheTopology() {
		// Returns the manager's configuration properties as text.
		return cacheManager.getProperties().toString();
	}

	public void close() {
		// Stops the manager whether or not this instance created it.
		cacheManager.stop();
	}

}
