package com.hp.sync.util;

import com.google.common.base.Strings;

/**
 * Precondition checking and sanitization utilities
 */
public final class SyncPreconditions {

    private SyncPreconditions() {
    }

    /**
     * Method provides a {@code checkArgument} method similar to Guava's {@link com.google.common.base.Preconditions#checkArgument}
     * method, except this method will throw a {@link java.lang.NullPointerException} if the argument to be
     * checked is the thing that's null.
     */
    public static <T> T checkArgument(T reference, boolean expression, String errorMessage) {
        // The expression is checked before null, so a false expression throws
        // IllegalArgumentException even for a null reference.
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }

        if (reference == null) {
            throw new NullPointerException();
        }
        // Pass instantiated object back
        return reference;
    }

    /**
     * Checks that the given string is neither null nor empty, throwing an {@link IllegalArgumentException}
     * with the given message otherwise.
     *
     * @param obj of type <code>String</code>
     * @return the string passed in
     */
    public static String checkNotNullOrEmpty(final String obj, Object errorMessage) {
        // String.valueOf turns a null message into "null" instead of failing.
        if (Strings.isNullOrEmpty(obj))
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        return obj;
    }
}
