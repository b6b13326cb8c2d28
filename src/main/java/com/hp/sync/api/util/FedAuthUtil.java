/*
 * Static helpers that send token requests to a federated authentication server and turn its
 * replies into objects or exceptions. makeHTTPrequest POSTs a form-typed request with an empty
 * body and returns the body on 200. Otherwise it passes status and body to handleException, which
 * parses the OAuth error body and always throws a 401 AuthenticationException. The deserializing
 * helpers log any parse failure's message and replace it with a 500 AuthenticationException.
 */
package com.hp.sync.api.util;

import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.hp.sync.api.exceptions.ApiCommonMessageCode;
import com.hp.sync.api.security.AuthenticationException;
import com.hp.sync.api.security.OAuthAccessTokenResponse;
import com.hp.sync.api.security.OAuthToken;
import com.hp.sync.api.security.oauth.FedAuthErrorResponse;
import com.hp.sync.api.security.oauth.FedAuthProviderPingErrorResponse;
import com.hp.sync.api.security.oauth.FedAuthProviderType;
import com.hp.sync.api.security.oauth.TokenAttributes;
import com.hp.sync.common.api.exceptions.APIMessageCode;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.ConfigurationException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.util.JsonSerializer;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.net.UnknownHostException;

import javax.ws.rs.core.Response;

public final class FedAuthUtil {
    private static final String INVALIDCLIENT = "invalid_client";
    private static final String INVALIDGRANT = "invalid_grant";
    private static final String UNAUTHORIZEDCLIENT = "unauthorized_client";
    private static final String UNSUPPORTEDGRANTTYPE = "unsupported_grant_type";
    private static final String INVALIDSCOPE = "invalid_scope";
    private static final String ACCESSDENIED = "access_denied";
    private static final ISyncLogger LOGGER = LogManager.getLogger(FedAuthUtil.class);
    /**
     * One Client is created on first use and shared by every request, KeycloakUtil's included;
     * Guava's memoize makes that creation thread-safe.
     */
    static Supplier<Client> httpClient = Suppliers.memoize(new Supplier<Client>() {
        @Override
        public Client get() {
            DefaultClientConfig configuration = new DefaultClientConfig();
            configuration.getClasses().add(JacksonJsonProvider.class);
            return Client.create(new DefaultClientConfig());
        }
    });

    /**
     * Private, so the class is used only through its static methods.
     */
    private FedAuthUtil() {
    }

    /**
     * Any exception from JsonSerializer is logged by message only and replaced by the same generic
     * 500 error; the original exception is not attached.
     */
    public static TokenAttributes getTokenAttributes(String jsonObject) {
        try {
            return JsonSerializer.deserialize(jsonObject, TokenAttributes.class);
        } catch (Exception e) {
            LOGGER.error("Error occured while deserializing the TokenAttributes object." + e.getMessage());
            throw new AuthenticationException(APIMessageCode.AuthenticationError, Response.Status.INTERNAL_SERVER_ERROR, "Authentication Error Occured.");
        }
    }

    public static OAuthAccessTokenResponse getAccessTokenResponse(String jsonObject) {
        try {
            return JsonSerializer.deserialize(jsonObject, OAuthAccessTokenResponse.class);
        } catch (Exception e) {
            LOGGER.error("Error occured while deserializing the OAuthAccessToken Object." + e.getMessage());
            throw new AuthenticationException(APIMessageCode.AuthenticationError, Response.Status.INTERNAL_SERVER_ERROR, "Authentication Error Occured.");
        }
    }

    /**
     * Used for token endpoint replies, with the same failure handling as the two methods above.
     */
    public static OAuthToken getToken(String jsonObject) {
        try {
            return JsonSerializer.deserialize(jsonObject, OAuthToken.class);
        } catch (Exception e) {
            LOGGER.error("Error occured while deserializing the OAuthToken Object." + e.getMessage());
            throw new AuthenticationException(APIMessageCode.AuthenticationError, Response.Status.INTERNAL_SERVER_ERROR, "Authentication Error Occured.");
        }
    }

    /**
     * PING and KEYCLOAK answer with the same OAuth error body. The ConfigurationException for other
     * types is thrown inside the try, so it is also caught and rethrown as a 500
     * AuthenticationException.
     */
    public static FedAuthErrorResponse getFedAuthErrorResponse(String jsonObject, FedAuthProviderType type) {
        try {
            FedAuthErrorResponse response;
            switch (type) {
            case PING:
            case KEYCLOAK:
                response = JsonSerializer.deserialize(jsonObject, FedAuthProviderPingErrorResponse.class);
                break;
            default:
                LOGGER.error("Invalid Fed Auth Provider.");
                throw new ConfigurationException(CoreMessageCode.UnexpectedServiceProviderName, new String[]{type.toString()});
            }

            return response;
        } catch (Exception e) {
            LOGGER.error("Error occured while deserializing the fedauth error response." + e.getMessage());
            throw new AuthenticationException(APIMessageCode.AuthenticationError, Response.Status.INTERNAL_SERVER_ERROR, "Authentication Error Occured.");
        }
    }

    public static String makeHTTPrequest(String postUrlStr, FedAuthProviderType type) {
        String response = "";
        ClientResponse clientResp;
        try {
            Client client = httpClient.get();
            WebResource r = client.resource(postUrlStr);
            // Parameters travel in the URL, so the body is the empty string; the reply is
            // requested as JSON.
            clientResp = r.type("application/x-www-form-urlencoded").accept("application/json").post(ClientResponse.class, "");
        } catch (ClientHandlerException e) {
            // An unresolvable host gets its own message code, separate from other transport
            // failures.
            if (e.getCause() instanceof UnknownHostException) {
                throw new BadRequestException(ApiCommonMessageCode.UnknownHostException, e);
            } else {
                throw new BadRequestException(ApiCommonMessageCode.BadAuthRequest, e);
            }
        } catch (Exception e) {
            // Any other failure while building or sending the request becomes BadAuthRequest.
            throw new BadRequestException(ApiCommonMessageCode.BadAuthRequest, e);
        }

        // Only 200 counts as success; a 201 or 204 reply is still handled as an error.
        if (clientResp.getClientResponseStatus() == ClientResponse.Status.OK) {
            response = clientResp.getEntity(String.class);
        } else {
            // handleException always throws, so this branch never returns the initial empty
            // response.
            handleException(clientResp.getClientResponseStatus(), clientResp.getEntity(String.class), type);
        }

        return response;
    }

    public static void handleException(ClientResponse.Status httpStatus, String response, FedAuthProviderType type) {
        LOGGER.warn("Handling {0} FedAuth error, status={1}, response={2}", type, httpStatus, response);
        // If the error body cannot be parsed, this throws a 500 AuthenticationException instead of
        // the 401 built below.
        FedAuthErrorResponse errorCode = getFedAuthErrorResponse(response, type);
        throw getAuthenticationException(errorCode);
    }

    public static AuthenticationException getAuthenticationException(FedAuthErrorResponse errorCode) {
        APIMessageCode lynxErrorCode;
        // A null error code makes the string switch throw NullPointerException. Every branch
        // yields AuthenticationError; an unlisted code such as "server_error" differs only by the
        // warning it logs.
        switch(errorCode.getErrorCode()) {
        case "invalid_client":
        case "invalid_grant":
        case "unauthorized_client":
        case "unsupported_grant_type":
        case "invalid_scope":
        case "access_denied":
            lynxErrorCode = APIMessageCode.AuthenticationError;
            break;
        default:
            LOGGER.warn("Unknown error code." + errorCode.getErrorDescription());
            lynxErrorCode = APIMessageCode.AuthenticationError;
            break;
        }


        // The status is 401 for every error code, and the server's error description becomes the
        // exception message.
        return new AuthenticationException(lynxErrorCode, Response.Status.UNAUTHORIZED, errorCode.getErrorDescription());
    }
}
