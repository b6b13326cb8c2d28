package com.hp.sync.security.notallowed;

import com.hp.sync.security.spi.SecurityContext;
import com.hp.sync.security.spi.SecurityContextSource;

import javax.ws.rs.Produces;

/**
 * Produces a single shared default security context for injection of the base interface.
 */
public final class DefaultSecurityContextSource implements SecurityContextSource {

    /**
     * Created once when the class loads, so every call and every injection gets this same object.
     */
    private static final SecurityContext CONTEXT = new DefaultSecurityContext();

    @Override
    @Produces
    public SecurityContext getContext() {
        return CONTEXT;
    }

}
