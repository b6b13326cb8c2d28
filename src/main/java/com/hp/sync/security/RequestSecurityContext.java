/*
 * Holds, in final fields, what AuthenticationFilter found and answers SecurityContext queries from
 * it. User requests fill the user and possibly the device, while token requests fill only the
 * token and the token user.
 */
package com.hp.sync.security;

import com.hp.cmx.model.metadata.AccessPermission;
import com.hp.cmx.model.metadata.Device;
import com.hp.sync.metadata.model.RequestContext;
import com.hp.sync.security.spi.SecurityContext;

import java.security.Principal;

/**
 * The security context of one request: the user, device, token and token user that the
 * AuthenticationFilter found for it.
 */
public final class RequestSecurityContext implements SecurityContext {

    private final AuthenticatedUser user;
    private final Device device;
    private final String token;
    private final TokenUser tokenUser;

    public RequestSecurityContext(AuthenticatedUser user, Device device, String token, TokenUser tokenUser) {
        this.user = user;
        this.device = device;
        this.token = token;
        this.tokenUser = tokenUser;
    }

    @Override
    public AuthenticatedUser getUser() {
        return user;
    }

    @Override
    public Device getDevice() {
        return device;
    }

    @Override
    public boolean isAuthenticated() {
        // A token-only context counts as authenticated even though getUser returns null.
        return user != null || tokenUser != null;
    }

    @Override
    public TokenUser getTokenUser() {
        return tokenUser;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public RequestContext getRequestContext() {
        return null;
    }

    @Override
    public Principal getUserPrincipal() {
        // For token contexts this is null.
        return user;
    }

    /**
     * A role is the name of an AccessPermissionType that the user holds, at any scope.
     */
    @Override
    public boolean isUserInRole(String role) {
        // Token contexts have no user, so they hold no role.
        if (user == null) {
            return false;
        }
        for (final AccessPermission permission : user.getAccessPermissions()) {
            // The match is case-sensitive and ignores scope, so the role must equal the enum
            // constant name exactly.
            if (permission.getPermissionType().name().equals(role)) {
                return true;
            }
        }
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
