package com.hp.sync.security.notallowed;

import com.hp.cmx.model.metadata.Device;
import com.hp.sync.metadata.model.RequestContext;
import com.hp.sync.security.AuthenticatedUser;
import com.hp.sync.security.TokenUser;
import com.hp.sync.security.spi.SecurityContext;

import java.security.Principal;

/**
 * The context used when no other SecurityContextSource is installed: nobody is authenticated, so
 * there is no user, device or token, and no role is granted.
 */
public final class DefaultSecurityContext implements SecurityContext {

    @Override
    public AuthenticatedUser getUser() {
        return null;
    }

    @Override
    public Device getDevice() {
        return null;
    }

    @Override
    public boolean isAuthenticated() {
        return false;
    }

    @Override
    public TokenUser getTokenUser() {
        return null;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public RequestContext getRequestContext() {
        return null;
    }

    @Override
    public Principal getUserPrincipal() {
        return null;
    }

    @Override
    public boolean isUserInRole(String role) {
        return false;
    }

    @Override
    public boolean isSecure() {
        return false;
    }

    @Override
    public String getAuthenticationScheme() {
        return null;
    }
}
