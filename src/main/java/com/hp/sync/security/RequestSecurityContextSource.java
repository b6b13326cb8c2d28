package com.hp.sync.security;

import com.hp.sync.security.notallowed.DefaultSecurityContextSource;
import com.hp.sync.security.spi.SecurityContext;
import com.hp.sync.security.spi.SecurityContextSource;

/**
 * Gives the security context of the request that the current thread serves, as the
 * AuthenticationFilter set it; outside a filtered request, the default context. Named in
 * META-INF/services, so Security picks it before the default.
 */
public final class RequestSecurityContextSource implements SecurityContextSource {

    private static final SecurityContextSource DEFAULT = new DefaultSecurityContextSource();

    private static final ThreadLocal<SecurityContext> CURRENT = new ThreadLocal<>();

    /**
     * Sets the context of the request on this thread; null clears it.
     *
     * @param context the request's context
     */
    public static void set(SecurityContext context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    @Override
    public SecurityContext getContext() {
        final SecurityContext context = CURRENT.get();
        return context == null ? DEFAULT.getContext() : context;
    }
}
