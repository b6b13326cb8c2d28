/*
 * A cache that stores nothing. Every read misses, every write reports false, and getAndPutIfAbsent
 * calls the loader on each call and returns its result.
 */
package com.hp.sync.caching;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class NoCache<K,V> implements LynxCache<K, V> {

    @Override
    public V get(K key) {
        return null;
    }

	@Override
	public V getAndPut(K key, V value) {
		return null;
	}

	@Override
	public boolean replace(K key, V value) {
		return false;
	}

	@Override
	public boolean putIfAbsent(K key, V value) {
		return false;
	}

    @Override
    public V getAndPutIfAbsent(K key, ValueLoader<? extends V> valueLoader) {
        // The loader must not be null. It runs on every call because nothing is kept.
        return Preconditions.checkNotNull(valueLoader).get();
    }

    @Override
    public boolean remove(K key) {
        return false;
    }

    @Override
    public void removeAll() {
        // Do nothing        
    }

    @Override
    public Map<K, V> getAll(Set<? extends K> keys) {
           // The map is empty and cannot be changed.
           return Collections.emptyMap();
    }

    @Override
    public boolean containsKey(K key) {
        return false;
    }

	@Override
	public boolean put(K key, V value) {
		return false;
	}


}
