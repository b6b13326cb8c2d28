package com.hp.sync.api.security;

import com.hp.sync.security.AuthenticatedUser;

import javax.ws.rs.core.Cookie;

/**
 * Interface for authenticating users
 */
public interface Authenticator
{
    /**
     * Authenticates a user
     *
     * @param authorizationHeader authorization header.
     * @return authentication user.
     */
    public AuthenticatedUser authenticateHeader(String authorizationHeader);

    
    /**
     * Authenticates a user
     *
     * @param cookie authorization cookie.
     * @return authentication user.
     */
    public AuthenticatedUser authenticateCookie(Cookie cookie); 
}
