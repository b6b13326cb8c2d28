package com.hp.sync.security.spi;

import com.hp.cmx.model.metadata.Device;
import com.hp.sync.metadata.model.RequestContext;
import com.hp.sync.security.AuthenticatedUser;
import com.hp.sync.security.TokenUser;

/**
 * Our security context API for services and service implementations to inject to get
 * authenticated users.
 */
public interface SecurityContext extends javax.ws.rs.core.SecurityContext {

    /**
     * Extends the JAX-RS SecurityContext, so implementations also answer its standard principal
     * and role queries.
     */
    AuthenticatedUser getUser();

    /**
     * Get the current device.
     *
     * @return the current device
     */
    Device getDevice();

    boolean isAuthenticated();

    TokenUser getTokenUser();

    String getToken();

    RequestContext getRequestContext();
}
