/*
 * Builds Keycloak login, token, logout and realm URLs from settings read once at construction, and
 * uses them to run the authorization-code and refresh-token flows and to check access tokens. The
 * constructor loads and validates the server, realm and client settings, then creates the
 * identity-provider, user and URL-suffix stores that the login-URL methods use to pick an identity
 * provider. The token, logout and verification paths share the host and port rule: with a blank
 * port, the base is https plus the host; otherwise a colon and the port follow the host. Token
 * exchange, JSON parsing and the logout call are handed to KeycloakUtil.
 */
package com.hp.sync.api.security.securityproviders;

import com.hp.cmx.model.metadata.User;
import com.hp.sync.api.exceptions.ApiCommonMessageCode;
import com.hp.sync.api.security.AuthenticationException;
import com.hp.sync.api.security.OAuthToken;
import com.hp.sync.api.security.oauth.FedAuthProviderType;
import com.hp.sync.api.security.oauth.TokenAttributes;
import com.hp.sync.api.util.FedAuthUtil;
import com.hp.sync.api.util.KeycloakUtil;
import com.hp.sync.authentication.IdentityProviderStorage;
import com.hp.sync.common.api.exceptions.APIMessageCode;
import com.hp.sync.common.model.AuthenticationProvider;
import com.hp.sync.common.model.ClientType;
import com.hp.sync.common.model.WebUrlSuffix;
import com.hp.sync.configuration.Configuration;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.ConfigurationException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.user.UserStorage;
import com.hp.sync.weburlsuffix.storage.WebUrlSuffixStorage;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.security.PublicKey;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.keycloak.RSATokenVerifier;
import org.keycloak.common.VerificationException;
import org.keycloak.common.util.PemUtils;
import org.keycloak.representations.AccessToken;

public class KeycloakAuthentication implements IFedAuthAuthentication {
    private static final ISyncLogger LOGGER = LogManager.getLogger(KeycloakAuthentication.class);

    /**
     * Connection and client settings, filled by initKeycloakConfigurations; webClientSecret is not
     * assigned there, so it stays null unless set elsewhere.
     */
    String hostname;
    String portNo;
    String realmName;
    String realmKeyPem;
    String webClientId;
    String webClientSecret;
    String appClientId;
    String appClientSecret;
    String partnerUrlSuffix;

    /**
     * Query-parameter fragments that the login-URL builders join with AMPERSAND between them.
     */
    String clientParameter = "client_id=";
    String redirectUriParameter = "redirect_uri=";
    String responseTypeParameter = "response_type=";
    String idpHint = "kc_idp_hint=%s";

    String loginHint = "login_hint=";
    String baseRealmUrl = "/auth/realms/";
    String loginUrlPath = "/tokens/login?";
    /**
     * Format templates whose single %s is filled with realmName.
     */
    String getTokenUrlPath = "/auth/realms/%s/tokens/access/codes";
    String getRefreshTokenUrlPath = "/auth/realms/%s/tokens/refresh";
    String realmUrl = "/auth/realms/%s";

    final String logoutUrlPath = "/auth/realms/%s/tokens/logout";

    /**
     * These are compile-time constants, which is what lets the switch statements use them as case
     * labels.
     */
    final String codeResponseType = "code";
    final String tokenResponseType = "token";

    final String codeGrantType = "authorization_code";
    final String refreshTokenGrantType = "refresh_token";


    /**
     * Provider URL that, matched case-insensitively, suppresses the kc_idp_hint parameter on login
     * URLs.
     */
    final String internalIdp = "DevInternalIDP";

    private static final String AMPERSAND = "&";

    private final IdentityProviderStorage identityProviderStorage;
    private final UserStorage userStorage;
    private final WebUrlSuffixStorage webUrlSuffixStorage;

    /**
     * Settings are read before the stores are created, so a missing required setting throws
     * ConfigurationException and no object is built.
     */
    public KeycloakAuthentication() {
        initKeycloakConfigurations();
        identityProviderStorage = new IdentityProviderStorage();
        userStorage = new UserStorage();
        webUrlSuffixStorage = new WebUrlSuffixStorage();
    }

    private void initKeycloakConfigurations() {
        this.hostname = Configuration.getStringProperty("keycloak.server.hostname");
        if (StringUtils.isBlank(hostname)) {
            throw new ConfigurationException(ApiCommonMessageCode.UnknownHostException);
        }
        // portNo is the only setting read here without a blank check; a blank port just drops the
        // port from every server URL.
        this.portNo = Configuration.getStringProperty("keycloak.server.portNo");
        this.realmName = Configuration.getStringProperty("keycloak.webClient.realmName");
        if (StringUtils.isBlank(realmName)) {
            throw new ConfigurationException(CoreMessageCode.InvalidRealmName, realmName);
        }

        this.realmKeyPem = Configuration.getStringProperty("keycloak.webClient.realmKeyPem");
        if (StringUtils.isBlank(realmKeyPem)) {
            throw new ConfigurationException(CoreMessageCode.InvalidRealmPublicKey, realmKeyPem);
        }

        this.webClientId = Configuration.getStringProperty("keycloak.webClient.lynxWebClient.id");
        if (StringUtils.isBlank(webClientId)) {
            throw new ConfigurationException(CoreMessageCode.InvalidWebClientId, webClientId);
        }

        this.appClientId = Configuration.getStringProperty("keycloak.appClient.lynxAgent.id");
        if (StringUtils.isBlank(appClientId)) {
            throw new ConfigurationException(CoreMessageCode.InvalidAgentClientId, appClientId);
        }
        // The agent secret comes through the MEK-encrypted property getter; the other values are
        // read as plain strings.
        this.appClientSecret = Configuration.getMEKEncryptedStringProperty("keycloak.appClient.lynxAgent.secret");
        if (StringUtils.isBlank(appClientSecret)) {
            throw new ConfigurationException(CoreMessageCode.InvalidAgentClientSecret, appClientSecret);
        }
        // This suffix is the fallback used by both getIdpLogin overloads when a lookup throws
        // ObjectNotFoundException.
        this.partnerUrlSuffix = Configuration.getStringProperty("admin.default.partner.urlSuffix");
        if (StringUtils.isBlank(partnerUrlSuffix)) {
            throw new ConfigurationException(CoreMessageCode.InvalidDefaultPartnerUrlSuffix, partnerUrlSuffix);
        }
        LOGGER.debug("Keycloak configurations were initialized successfully");
    }

    @Override
    public String getIdpLogin(String responsetype, String redirecturl, String clientname) {
        String clientID;
        String extraRequest = "";
        AuthenticationProvider authProvider;

        try {
            authProvider = identityProviderStorage.retrieveByWebUrlSuffix(clientname);
        } catch (ObjectNotFoundException exception) {
            authProvider = identityProviderStorage.retrieveByWebUrlSuffix(partnerUrlSuffix);
            LOGGER.debug("Defaulting Authentication Provider to provider with URL: {0}",
                    authProvider.getProviderUrl());
        }

        String providerUrl = authProvider.getProviderUrl();
        String endPointUrl = authProvider.getExternalBaseUrl();


        // A null responsetype makes the string switch throw NullPointerException; any value other
        // than code or token throws IllegalArgumentException.
        switch (responsetype) {
            case codeResponseType:
                // The code flow uses the app client, falls back to a local redirect when none is
                // given, and asks for offline_access so a refresh token can be issued.
                clientID = appClientId;
                if (redirecturl == null || redirecturl.isEmpty()) {
                    redirecturl = "http://localhost:16389";
                }
                extraRequest = "&scope=offline_access";
                break;
            case tokenResponseType:
                clientID = webClientId;
                break;
            default:
                throw new IllegalArgumentException();
        }

        // The %s slots are filled in order with realm, client id, encoded redirect and response
        // type; for realm R and client C the result is the external base URL followed by
        // /auth/realms/R/tokens/login?client_id=C&redirect_uri=...&response_type=code.
        String url = endPointUrl + baseRealmUrl +
                "%s" + loginUrlPath + clientParameter + "%s" +
                AMPERSAND + redirectUriParameter + "%s" +
                AMPERSAND + responseTypeParameter + "%s";
        String combinedUrl = String.format(url, realmName, clientID, PingFedAuthAuthentication.encode(redirecturl), codeResponseType);

        StringBuilder urlStructure = new StringBuilder();
        urlStructure.append(combinedUrl);
        // The IdP hint is added for every provider except the internal one, so that provider's
        // login goes straight to the realm page.
        if (!internalIdp.equalsIgnoreCase(providerUrl)) {
            urlStructure.append(AMPERSAND);
            urlStructure.append(String.format(idpHint, providerUrl));
        }
        if (!extraRequest.isEmpty()) {
            urlStructure.append(extraRequest);
        }

        return urlStructure.toString();
    }

    @Override
    public String getIdpLogin(String responsetype, String redirecturl, String clientId, String emailAddress) {
        String clientID = clientId;
        String urlSuffix = partnerUrlSuffix;
        AuthenticationProvider authProvider;
        try {

            User user = userStorage.retrieveByEmailId(emailAddress);
            if (user != null) {
                WebUrlSuffix webUrlSuffix = webUrlSuffixStorage.retrieveById(user.getRealmId());
                urlSuffix = webUrlSuffix.getSuffix();
            }

            authProvider = identityProviderStorage.retrieveByWebUrlSuffix(urlSuffix);

        } catch (ObjectNotFoundException exception) {
            authProvider = identityProviderStorage.retrieveByWebUrlSuffix(partnerUrlSuffix);
            LOGGER.debug("Defaulting Authentication Provider to provider with URL: {0}",
                    authProvider.getProviderUrl());
        }

        String providerUrl = authProvider.getProviderUrl();
        String endPointUrl = authProvider.getExternalBaseUrl();


        // Same layout as the first overload plus a login_hint slot, filled with the encoded email;
        // no default redirect and no offline scope are added here.
        String url = endPointUrl + baseRealmUrl +
                "%s" + loginUrlPath + clientParameter + "%s" +
                AMPERSAND + redirectUriParameter + "%s" +
                AMPERSAND + responseTypeParameter + "%s" +
                AMPERSAND + loginHint + "%s";

        String combinedUrl = String.format(url, realmName, clientID, PingFedAuthAuthentication.encode(redirecturl), codeResponseType,
                PingFedAuthAuthentication.encode(emailAddress));
        StringBuilder urlStructure = new StringBuilder();
        urlStructure.append(combinedUrl);

        if (!internalIdp.equalsIgnoreCase(providerUrl)) {
            urlStructure.append(AMPERSAND);
            urlStructure.append(String.format(idpHint, providerUrl));
        }

        return urlStructure.toString();

    }


    @Override
    public OAuthToken getToken(String granttype, String code, String refreshtoken, String redirecturl,
                               ClientType ctype) {
        String thisClientID;
        String thisClientSecret;

        // The client type picks the credentials: web uses webClientId with a null secret turned
        // into an empty string, device uses the app client pair, and any other type throws
        // IllegalArgumentException.
        if (ctype.getValue() == ClientType.WEB.getValue()) {
            thisClientID = this.webClientId;
            thisClientSecret = (this.webClientSecret == null) ? "" : this.webClientSecret;
        } else if (ctype.getValue() == ClientType.DEVICE.getValue()) {
            thisClientID = this.appClientId;
            thisClientSecret = this.appClientSecret;
        } else {
            throw new IllegalArgumentException();
        }

        // The endpoint is built before the grant type is checked, so an unknown grant type still
        // reaches the switch and is rejected there with BadRequestException.
        String postUrlStr = formTokenEndPointUrl(granttype);
        final String json;

        switch (granttype) {
            case codeGrantType:
                // Only the arguments for the chosen grant are used: code and redirect for
                // authorization_code, the refresh token for refresh_token.
                json = KeycloakUtil.getTokenWithCode(postUrlStr, thisClientID, thisClientSecret, code, redirecturl);
                break;
            case refreshTokenGrantType:
                json = KeycloakUtil.getTokenWithRefreshToken(postUrlStr, thisClientID, thisClientSecret,
                        refreshtoken);
                break;
            default:
                throw new BadRequestException(APIMessageCode.InvalidGrantType,
                        granttype);
        }
        return KeycloakUtil.getTokenFromJson(json);
    }

    @Override
    public OAuthToken getToken(String granttype, String authcode, String refreshtoken, String redirecturl,
                               String clientid, String clientSecret) {
        String postUrlStr = formTokenEndPointUrl(granttype);
        final String json;

        switch (granttype) {
            case codeGrantType:
                json = KeycloakUtil.getTokenWithCode(postUrlStr, clientid, clientSecret, authcode, redirecturl);
                break;
            case refreshTokenGrantType:
                json = KeycloakUtil.getTokenWithRefreshToken(postUrlStr, clientid, clientSecret,
                        refreshtoken);
                break;
            default:
                throw new BadRequestException(APIMessageCode.InvalidGrantType,
                        granttype);
        }
        return KeycloakUtil.getTokenFromJson(json);
    }

    @Override
    public TokenAttributes getTokenAttributes(String token) {
        return null;
    }

    @Override
    public String getFederatedUniqueIdFromToken(String token) {
        // verifyToken throws on a blank or unverifiable token, so a username is returned only for
        // a token that passes verification.
        AccessToken accessToken = verifyToken(token);
        return accessToken.getPreferredUsername();
    }

    /**
     * Form token endpoint URL using provider configuration and grant type
     *
     * @param granttype Either grant type
     * @return Token endpoint URL
     */
    private String formTokenEndPointUrl(String granttype) {
        StringBuilder urlStructure = new StringBuilder();
        String baseServerUrl = StringUtils.isBlank(portNo) ? String
                .format("https://%s", hostname) : String
                .format("https://%s:%s", hostname, portNo);

        urlStructure.append(baseServerUrl);

        // Form get token url using realm name and grant type
        if (granttype.compareToIgnoreCase(codeGrantType) == 0) {
            urlStructure.append(String.format(getTokenUrlPath, realmName));
        }
        if (granttype.compareToIgnoreCase(refreshTokenGrantType) == 0) {
            urlStructure.append(String.format(getRefreshTokenUrlPath, realmName));
        }

        return urlStructure.toString();
    }

    /**
     * Returns the realm address that verifyToken passes to RSATokenVerifier along with the token.
     */
    private String formRealmUrlInfo() {
        StringBuilder urlStructure = new StringBuilder();
        String baseServerUrl = StringUtils.isBlank(portNo) ? String
                .format("https://%s", hostname) : String
                .format("https://%s:%s", hostname, portNo);

        urlStructure.append(baseServerUrl);
        urlStructure.append(String.format(realmUrl, realmName));

        return urlStructure.toString();
    }

    private AccessToken verifyToken(String token) {
        PublicKey realmKey;
        try {
            // Any failure while decoding the configured PEM key becomes an UNAUTHORIZED
            // AuthenticationException, before the token itself is looked at.
            realmKey = PemUtils.decodePublicKey(realmKeyPem);
        } catch (Exception e) {
            LOGGER.error(e, "Unable to decode realm public key: {0} .", realmKeyPem);
            throw new AuthenticationException(APIMessageCode.AuthenticationError, Response.Status.UNAUTHORIZED, "Authorization required.");
        }

        String realmUrlInfo = formRealmUrlInfo();
        LOGGER.debug("Creating the auth web server URL: " + realmUrlInfo);

        try {
            // A blank token throws BadRequestException, which the VerificationException handler
            // below does not catch, so the caller sees a bad request, not an authorization error.
            if (StringUtils.isBlank(token)) {
                LOGGER.error("test: {0} .", realmKeyPem);
                throw new BadRequestException(CoreMessageCode.AccessTokenNotFound);
            }
            LOGGER.debug("Validating the access token");
            return RSATokenVerifier.verifyToken(token, realmKey, realmUrlInfo);
        } catch (VerificationException e) {
            // Both branches end in the same UNAUTHORIZED exception; the debug branch also logs the
            // exception and throws at once, while the other logs only the message and reaches the
            // final throw.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.error(e, "Unable to verify token against the realm public key {0} and realm information {1}:{2}.",
                        realmKey, realmUrlInfo, e.getMessage());
                throw new AuthenticationException(APIMessageCode.AuthenticationError,
                        Response.Status.UNAUTHORIZED, "Authorization required.");
            } else {
                LOGGER.error("Unable to verify token against the realm public key {0} and realm information {1}:{2}.",
                        realmKey, realmUrlInfo, e.getMessage());
            }
        }
        throw new AuthenticationException(APIMessageCode.AuthenticationError,
                Response.Status.UNAUTHORIZED, "Authorization required.");
    }

    @Override
    public void logout(String refreshToken) {
        // A blank refresh token is rejected with an INTERNAL_SERVER_ERROR status, and no request
        // is sent.
        if (StringUtils.isBlank(refreshToken)) {
            LOGGER.error("Refresh token is either null or empty while attempting to logout web client");
            throw new AuthenticationException(APIMessageCode.AuthenticationError,
                    Response.Status.INTERNAL_SERVER_ERROR, "Authentication Error occurred.");
        }
        MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
        formData.add("refresh_token", refreshToken);
        // The logout call uses the web client credentials, and the refresh token goes in the form
        // body under refresh_token.
        ClientResponse clientResp = KeycloakUtil.makeLogoutRequest(formLogoutUrl(), webClientId, webClientSecret, formData);
        // Only 204 No Content counts as success; any other status and its body text go to
        // FedAuthUtil.handleException tagged as Keycloak.
        if (clientResp.getClientResponseStatus() == ClientResponse.Status.NO_CONTENT) {
            LOGGER.debug("logout request for Web client was submitted successfully");
        } else {
            FedAuthUtil.handleException(clientResp.getClientResponseStatus(), clientResp.getEntity(String.class),
                    FedAuthProviderType.KEYCLOAK);
        }

    }

    /**
     * Uses the same host and port rule as the other URL builders, followed by the realm logout
     * path.
     */
    private String formLogoutUrl() {
        StringBuilder logoutUrl = new StringBuilder();
        String baseServerUrl = StringUtils.isBlank(portNo) ? String
                .format("https://%s", hostname) : String
                .format("https://%s:%s", hostname, portNo);
        logoutUrl.append(baseServerUrl);
        logoutUrl.append(String.format(logoutUrlPath, realmName));

        return logoutUrl.toString();

    }


}
