/*
 * Holds shared string constants for the Keycloak setup. Most are dotted names shaped like
 * configuration keys for the server, realm and client credentials, while the agent redirect URI
 * and the refresh token name hold literal values rather than key names.
 */
package com.hp.sync.api.security.keycloak;

public final class KeycloakConstants {
    public static final String KEYCLOAK_SERVER_HOSTNAME= "keycloak.server.hostname";
    public static final String KEYCLOAK_SERVER_PORT_NUMBER= "keycloak.server.portNo";
    public static final String WEB_CLIENT_REALM_NAME = "keycloak.webClient.realmName";
    public static final String WEB_CLIENT_REALM_PUBLIC_KEY= "keycloak.webClient.realmKeyPem";
    public static final String WEB_CLIENT_ID= "keycloak.webClient.lynxWebClient.id";
    public static final String WEB_CLIENT_SECRET= "keycloak.webClient.lynxWebClient.secret";
    public static final String AGENT_CLIENT_ID= "keycloak.appClient.lynxAgent.id";
    public static final String AGENT_CLIENT_SECRET = "keycloak.appClient.lynxAgent.secret";
    public static final String AGENT_REDIRECT_URI = "http://localhost:16389";
    public static final String DEFAULT_PARTNER_URL_SUFFIX = "admin.default.partner.urlSuffix";
    public static final String REFRESH_TOKEN_KEY = "refresh_token";

    /**
     * Private so the class cannot be instantiated; it exists only for its static fields.
     */
    private KeycloakConstants(){
        //never used
    }
}
