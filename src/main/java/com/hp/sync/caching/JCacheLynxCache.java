/*
 * Passes each LynxCache operation to a javax.cache Cache after a null check on the key. Most
 * methods map to a single JCache call, so their atomicity and null-value handling are the
 * provider's. getAndPutIfAbsent is the one compound operation, built from a get followed by a put.
 */
package com.hp.sync.caching;

import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.Set;

import javax.cache.Cache;

public class JCacheLynxCache<K,V> implements LynxCache<K,V> {
    private final Cache<K,V> cache;
    
    public JCacheLynxCache(Cache<K,V> cache) {
        this.cache = Preconditions.checkNotNull(cache);
    }

    @Override
    public V get(K key) {
        return cache.get(Preconditions.checkNotNull(key));
    }
    
    @Override
    public V getAndPut(K key,V value) {
        return  cache.getAndPut(Preconditions.checkNotNull(key), value);
    }

    @Override
    public boolean replace(K key, V value) {
        return cache.replace(Preconditions.checkNotNull(key), value);
    }

    @Override
    public boolean putIfAbsent(K key, V value) {
        return cache.putIfAbsent(Preconditions.checkNotNull(key), value);
    }
    
    @Override
    public V getAndPutIfAbsent(K key, ValueLoader<? extends V> valueLoader) {
        // The separate get and put let the loader run on a miss, and a null loaded value is
        // returned without being stored.
        V returnValue = cache.get(Preconditions.checkNotNull(key));
        if(returnValue == null){
            returnValue = Preconditions.checkNotNull(valueLoader).get();
            if(returnValue != null){
                cache.put(key, returnValue);
            }
        }
        return returnValue;
    }


    @Override
    public boolean remove(K key) {
        return cache.remove(Preconditions.checkNotNull(key));
    }

    @Override
    public void removeAll() {
        cache.removeAll();        
    }

    @Override
    public boolean containsKey(K key) {
        return cache.containsKey(Preconditions.checkNotNull(key));
    }

    @Override
    public Map<K, V> getAll(Set<? extends K> keys) {
        // Only the set itself is checked for null, not the keys inside it.
        return cache.getAll(Preconditions.checkNotNull(keys));
    }

	@Override
	public boolean put(K key, V value) {
		// JCache put returns nothing, so true is reported whenever the call does not throw.
		cache.put(Preconditions.checkNotNull(key), value);
		return true;
	}


}
