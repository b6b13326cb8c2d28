/*
 * Supplies the value that getAndPutIfAbsent uses when a key is missing.
 */
package com.hp.sync.caching;

public interface ValueLoader<V> {
    V get();
}
