/*
 * Resolves a request's OAuth access token to an active AuthenticatedUser, taking the token either
 * from an Authorization header or from a versioned auth cookie. Header tokens go through a named
 * cache keyed by token, while cookie tokens are checked on every request. Both paths end in
 * authenticate(), which asks the provider for the token's federated id and then looks that id up
 * in the user store.
 */
package com.hp.sync.api.security.oauth;

import com.hp.sync.api.security.AuthCookieValue;
import com.hp.sync.api.security.AuthenticationException;
import com.hp.sync.api.security.Authenticator;
import com.hp.sync.api.security.securityproviders.AuthProviderFactory;
import com.hp.sync.api.security.securityproviders.IFedAuthAuthentication;
import com.hp.sync.caching.CacheFactory;
import com.hp.sync.caching.LynxCache;
import com.hp.sync.caching.ValueLoader;
import com.hp.sync.common.api.exceptions.APIMessageCode;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.security.AuthenticatedUser;
import com.hp.sync.security.storage.AuthenticatedUserStorage;

import java.io.IOException;
import java.text.MessageFormat;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;

/**
 * This class is able to authenticate request based on security token
 */
public final class OAuthAuthenticator implements Authenticator {
    private static final String APP_AUTHENTICATION_CACHE_NAME = "appAuthenticationCache";
    private static AuthenticatedUserStorage authenticatedUserStore = new AuthenticatedUserStorage();

    /**
     * Chosen from configuration once, when the class is initialized, and shared by all instances;
     * a later change to the configured provider is not seen by this field.
     */
    private static IFedAuthAuthentication fedAuth = AuthProviderFactory.getAuthProvider();

    /**
     * {@inheritDoc}
     */
    @Override
    public AuthenticatedUser authenticateHeader(String authHeaderValue) {
        //Token syntax is "Bearer <token>" so split to check
        String[] parts = StringUtils.split(authHeaderValue);
        // Splitting on whitespace must give exactly two words: "Bearer abc" yields ["Bearer",
        // "abc"], while a bare token or a value with a third word is rejected with 401. The first
        // word itself is not checked.
        if (parts.length != 2) throw new AuthenticationException(APIMessageCode.AuthenticationError,
                Response.Status.UNAUTHORIZED, "Authorization required.");
        final String accessToken = parts[1]; // the second part is the token
        return getAuthenticatedUserFromToken(accessToken);
    }

    private AuthenticatedUser getAuthenticatedUserFromToken(final String accessToken) {
        // On a cache miss the loader supplies the value by running authenticate() on the raw
        // token.
        return getCache().getAndPutIfAbsent(accessToken, new ValueLoader<AuthenticatedUser>() {
            @Override
            public AuthenticatedUser get() {
                return authenticate(accessToken);
            }
        });
    }

    private LynxCache<String, AuthenticatedUser> getCache() {
        return CacheFactory.get(APP_AUTHENTICATION_CACHE_NAME);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AuthenticatedUser authenticateCookie(final Cookie authCookie) {
        try {
            AuthCookieValue authCookieValue = AuthCookieValue.deserialize(authCookie.getValue());
            // only version 2 cookie values carry an OAuth access token
            if (authCookieValue.getVersion() != AuthCookieValue.TOKEN_VERSION)
                throw new AuthenticationException(APIMessageCode.AuthenticationError,
                        Response.Status.UNAUTHORIZED, "Invalid version of authorization cookie value");
            return authenticate(authCookieValue.getAccessToken());
        }
        catch(IOException e) {
            // An IOException while reading the cookie value is reported as a CoreException, not as
            // an authentication failure.
            throw new CoreException(CoreMessageCode.UnableCreateCookie);
        }
    }


    private AuthenticatedUser authenticate(final String accessToken) {
        try{
            String federatedUniqueId = fedAuth.getFederatedUniqueIdFromToken(accessToken);
            AuthenticatedUser authUser = authenticatedUserStore.retrieveByFederatedUniqueId(federatedUniqueId);
             if (authUser == null) {
                // A token that resolves to an id with no stored user is refused with 403 rather
                // than 401.
                throw new AuthenticationException(
                        APIMessageCode.AuthenticationError,
                            Response.Status.FORBIDDEN,
                        MessageFormat.format("User {0} not active", federatedUniqueId));
            }
            return authUser;

        } catch (AuthenticationException e) {
            // Rethrown unchanged so it keeps its status and message.
            throw e;
        } catch(ObjectNotFoundException e){
            // A lookup that finds no object becomes a 403 whose message names the token.
            throw new AuthenticationException(APIMessageCode.AuthenticationError,
                Response.Status.FORBIDDEN,
                MessageFormat.format("User token:{0} not valid", accessToken));

        }
    }


}
