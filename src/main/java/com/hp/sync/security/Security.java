package com.hp.sync.security;

import com.google.common.base.Preconditions;
import com.hp.sync.security.notallowed.DefaultSecurityContextSource;
import com.hp.sync.security.spi.SecurityContext;
import com.hp.sync.security.spi.SecurityContextSource;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Factory for providing SecurityContext instances.
 */
public final class Security {

    /**
     * The service loader for finding all instances of contexts.
     */
    private static ServiceLoader<SecurityContextSource> loader = ServiceLoader.load(SecurityContextSource.class);

    /**
     * The chosen source of SecurityContexts.
     */
    private static SecurityContextSource contextSource;

    static {
        // The first provider whose class name starts with "com.hp" and is not a
        // DefaultSecurityContextSource wins. Order is the ServiceLoader discovery order. The
        // default is kept only as a fallback.
        SecurityContextSource defaultSource = null;

        for (final Iterator<SecurityContextSource> i = loader.iterator(); i.hasNext();) {
            final SecurityContextSource source = i.next();
            if (DefaultSecurityContextSource.class.isInstance(source)) {
                defaultSource = source;
            } else if (source.getClass().getName().startsWith("com.hp")) {
                contextSource = source;
                break;
            }
        }
        if (contextSource == null) {
            contextSource = defaultSource;
        }

        // With no provider at all, class initialization fails and Security cannot be used.
        Preconditions.checkNotNull(contextSource, "contextSource is null");
    }

    /**
     * Private constructor to ensure this can't be instantiated.
     */
    private Security() {
        // Nothing to do
    }

    /**
     * Provides the security context.
     *
     * @return the current SecurityContext.
     */
    public static SecurityContext getSecurityContext() {
        // The source is asked on every call; nothing is cached here.
        return contextSource.getContext();
    }
}
