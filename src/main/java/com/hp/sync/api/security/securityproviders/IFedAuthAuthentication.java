package com.hp.sync.api.security.securityproviders;

import com.hp.sync.api.security.OAuthToken;
import com.hp.sync.api.security.oauth.TokenAttributes;
import com.hp.sync.common.model.ClientType;

/**
 * Interface to enforce the functions to access a federated authentication service provider.
 */

public interface IFedAuthAuthentication {

    /**
     * To get the IDP login url
     * @param authorizeBearerPathParam
     * @param partnerIdParam
     * @param targetResource
     * @return The string for IDP login url
     */
    public String getIdpLogin(String authorizeBearerPathParam, String partnerIdParam, String targetResource);


    /**
     * To get the IDP login url
     * @param authorizePath
     * @param redirectUri
     * @param scope
     * @param state
     * @return The string for IDP login url
     */
    public String getIdpLogin(String authorizePath, String redirectUri, String scope, String state);

    /**
     * To get a OAuthToken object for the given user
     * @param userName,
     * @param password,
     * @param clientId,
     * @param secret
     */
    public OAuthToken getToken(final String userName,final String password,final String clientId,final String secret, final ClientType client);

    /**
     * To get a OAuthToken object for the given user
     * @param userName
     * @param password
     * @param clientId
     * @param secret
     * @param redirectUri
     * @param grantType
     * @return The OAuthToken for the given user
     */
    public OAuthToken getToken(final String userName,final String password,final String clientId,final String secret,final String redirectUri, String grantType);

    /**
     * To get a TokenAttributes object for the given token
     * @param token
     */
    public TokenAttributes getTokenAttributes(final String token);

    /**
     * To get a federated unique id from Authentication Service provider
     * @param token
     */
    public String getFederatedUniqueIdFromToken(final String token);

    /**
     * Logout from the auth server SSO
     * @param token
     */
    public void logout(final String token);
}
