package com.hp.sync.caching;

import java.util.Map;
import java.util.Set;

/**
 * Cache contract obtained through CacheFactory. An implementation may keep nothing, so callers
 * must treat every read as a possible miss and every write as possibly not kept.
 */
public interface LynxCache<K,V> {
    /**
     * Inserts the value for key
     * @return true if the value was stored in the cache
     */
	boolean put(K key, V value);

    /**
     * @param key
     *            key whose value should be retrieved
     * @return null if key is not present otherwise returns value associated
     *         with key
     */
    V get(K key);

    /**
     * Insert/Replace the value for key
     * 
     * @return previous value if key is present
     */
    V getAndPut(K key, V value);
    

    /**
     * Just replaces value for the key in the cache
     * @param key - cache key
     * @param value - new value to be associated with the key
     * @return true if replace is successful, false if the value is not replaced
     */
    boolean replace(K key, V value);

    /**
     * Will not replace if key is already present
     * @return true if key is inserted into cache,false otherwise i.e. if exists in cache, can't be placed into cache
     */
    boolean putIfAbsent(K key, V value);


    /**
     * @param key    key whose value should be retrieved
     * @param valueLoader load value (if necessary) for the key 
     * @return previous or loaded value
     */
    V getAndPutIfAbsent(K key, ValueLoader<? extends V> valueLoader);
    /**
     * @return true if value has been removed false otherwise
     */
    boolean remove(K key);
    
    /**
     * Removes all the entries in the cache
     */
    void removeAll();

    /**
     * Get all the values for the list of keys
     * @param keys - whose values needs to be retrieved
     * @return - key value map
     */
    Map<K, V> getAll(Set<? extends K> keys);

    /**
     * @return true if key is present, false otherwise
     */
    boolean containsKey(K key);

}
