package com.hp.sync.util;

/**
 * Holds one value, for a callee or an inner class to hand a result back through.
 */
public class Holder<T> {
    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
