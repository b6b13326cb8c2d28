package com.hp.sync.api.util;

import com.google.common.base.Charsets;
import com.hp.sync.api.exceptions.ApiCommonMessageCode;
import com.hp.sync.api.security.OAuthToken;
import com.hp.sync.api.security.oauth.FedAuthProviderType;
import com.hp.sync.exceptions.BadRequestException;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.net.UnknownHostException;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

/**
 * Form posts to the Keycloak realm token and logout endpoints. A confidential client authenticates
 * with HTTP Basic (client id and secret); a client with no secret is public and sends its id as
 * the client_id form field instead.
 */
public final class KeycloakUtil {
    private static final String GRANT_TYPE = "grant_type";
    private static final String CLIENT_ID = "client_id";

    private KeycloakUtil() {
    }

    /**
     * Exchanges an authorization code for tokens.
     *
     * @return the token response body (JSON); any status other than 200 ends in an exception from
     *         FedAuthUtil.handleException
     */
    public static String getTokenWithCode(String url, String clientId, String clientSecret, String code,
            String redirectUri) {
        MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
        formData.add(GRANT_TYPE, "authorization_code");
        formData.add("code", code);
        formData.add("redirect_uri", redirectUri);
        return tokenRequest(url, clientId, clientSecret, formData);
    }

    /**
     * Gets new tokens for a refresh token, with the same result rules as getTokenWithCode.
     */
    public static String getTokenWithRefreshToken(String url, String clientId, String clientSecret,
            String refreshToken) {
        MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
        formData.add(GRANT_TYPE, "refresh_token");
        formData.add("refresh_token", refreshToken);
        return tokenRequest(url, clientId, clientSecret, formData);
    }

    /**
     * Reads the token response as FedAuthUtil does; a body that is not JSON ends in a 500
     * AuthenticationException.
     */
    public static OAuthToken getTokenFromJson(String json) {
        return FedAuthUtil.getToken(json);
    }

    /**
     * Posts the logout form and returns the response as it is; the server answers 204 on success.
     */
    public static ClientResponse makeLogoutRequest(String url, String clientId, String clientSecret,
            MultivaluedMap<String, String> formData) {
        return post(url, clientId, clientSecret, formData);
    }

    private static String tokenRequest(String url, String clientId, String clientSecret,
            MultivaluedMap<String, String> formData) {
        ClientResponse clientResp = post(url, clientId, clientSecret, formData);
        String body = clientResp.getEntity(String.class);
        if (clientResp.getClientResponseStatus() != ClientResponse.Status.OK) {
            FedAuthUtil.handleException(clientResp.getClientResponseStatus(), body, FedAuthProviderType.KEYCLOAK);
        }
        return body;
    }

    /**
     * Transport failures become BadRequestException, with unknown hosts told apart as FedAuthUtil
     * does.
     */
    private static ClientResponse post(String url, String clientId, String clientSecret,
            MultivaluedMap<String, String> formData) {
        try {
            WebResource.Builder request = FedAuthUtil.httpClient.get().resource(url)
                    .type(MediaType.APPLICATION_FORM_URLENCODED_TYPE).accept(MediaType.APPLICATION_JSON_TYPE);
            if (StringUtils.isEmpty(clientSecret)) {
                formData.putSingle(CLIENT_ID, clientId);
            } else {
                String credentials = clientId + ":" + clientSecret;
                request = request.header("Authorization",
                        "Basic " + Base64.encodeBase64String(credentials.getBytes(Charsets.UTF_8)));
            }
            return request.post(ClientResponse.class, formData);
        } catch (ClientHandlerException e) {
            if (e.getCause() instanceof UnknownHostException) {
                throw new BadRequestException(ApiCommonMessageCode.UnknownHostException, e);
            }
            throw new BadRequestException(ApiCommonMessageCode.BadAuthRequest, e);
        }
    }
}
