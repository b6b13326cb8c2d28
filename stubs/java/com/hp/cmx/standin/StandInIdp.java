/*
 * Stand-in for the identity providers the service signs users in through, which can't be had here:
 * a Keycloak realm and a Ping federation server, answering the calls that KeycloakAuthentication,
 * KeycloakUtil, PingFedAuthAuthentication and IDPValidator make:
 *   Keycloak  GET, POST /auth/realms/{realm}/tokens/login     login page; its post redirects with a code
 *             POST /auth/realms/{realm}/tokens/access/codes   code exchange
 *             POST /auth/realms/{realm}/tokens/refresh        refresh
 *             POST /auth/realms/{realm}/tokens/logout         logout: ends the refresh token
 *             POST /auth/realms/{realm}/protocol/openid-connect/token    password grant
 *             GET  /auth/admin/realms/{realm}/identity-provider/instances/{alias}
 *   Ping      GET, POST /as/authorization.oauth2              login page; its post redirects with a code
 *             POST /as/token.oauth2                           code, refresh and validate_bearer grants
 *             GET  /pf-ws/services/SSODirectoryService?method=getIDPList
 * Keycloak access tokens are JWTs signed with the realm's RSA key (realm-key.p8 in the folder, made on
 * first start); its public half, printed at start, is the setting keycloak.webClient.realmKeyPem. Codes,
 * refresh tokens and Ping access tokens are random and kept in memory. HTTPS on loopback with the
 * localhost certificate of StandInApiServer (same folder, same truststore.p12).
 *
 * Start: java com.hp.cmx.standin.StandInIdp <settings file> [port (8444)] [folder (target/stand-in)].
 * The settings file holds realm=<name>, client.<id>=<secret> (empty for a public client),
 * user.<federated id>=<password> (escape '=' and ':' in the id as properties files do) and
 * identityProviders=<alias>,<alias>,...
 */
package com.hp.cmx.standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.keycloak.RSATokenVerifier;
import org.keycloak.common.VerificationException;
import org.keycloak.jose.jws.JWSBuilder;
import org.keycloak.representations.AccessToken;

public final class StandInIdp implements HttpHandler {
    private static final int ACCESS_SECONDS = 300;
    private static final int REFRESH_SECONDS = 1800;
    private static final int CODE_SECONDS = 60;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ObjectMapper JSON = new ObjectMapper();

    private final Properties settings;
    private final KeyPair realmKey;
    private final HttpsServer server;
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> pingTokens = new ConcurrentHashMap<>();

    private StandInIdp(Properties settings, int port, File folder) throws Exception {
        this.settings = settings;
        server = StandInApiServer.httpsServer(port, folder);
        realmKey = realmKey(new File(folder, "realm-key.p8"));
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            settings.load(in);
        }
        StandInIdp idp = start(settings, args.length > 1 ? Integer.parseInt(args[1]) : 8444,
                new File(args.length > 2 ? args[2] : "target/stand-in"));
        System.out.println("Stand-in IdP on https://localhost:" + idp.port() + "\nkeycloak.webClient.realmKeyPem="
                + idp.realmPublicKey());
    }

    /** Serves on 127.0.0.1:port (0 for any free port) with the settings, which are read on each request. */
    public static StandInIdp start(Properties settings, int port, File folder) throws Exception {
        return new StandInIdp(settings, port, folder);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The realm's public key, base64 of its X.509 encoding, as Keycloak shows it. */
    public String realmPublicKey() {
        return Base64.getEncoder().encodeToString(realmKey.getPublic().getEncoded());
    }

    public void stop() {
        server.stop(0);
    }

    private static KeyPair realmKey(File file) throws Exception {
        if (!file.isFile()) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            Files.write(file.toPath(), generator.generateKeyPair().getPrivate().getEncoded());
        }
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) rsa.generatePrivate(
                new PKCS8EncodedKeySpec(Files.readAllBytes(file.toPath())));
        return new KeyPair(rsa.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())), key);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = params(exchange);
            String path = exchange.getRequestURI().getPath();
            String realm = "/realms/" + settings.getProperty("realm");
            if (path.equals("/auth" + realm + "/tokens/login") || path.equals("/as/authorization.oauth2")) {
                login(exchange, params);
            } else if (path.equals("/auth" + realm + "/tokens/access/codes")) {
                json(exchange, 200, keycloakTokens(exchange, redeem(params, keycloakClient(exchange, params))));
            } else if (path.equals("/auth" + realm + "/tokens/refresh")) {
                String clientId = keycloakClient(exchange, params);
                json(exchange, 200, keycloakTokens(exchange, refresh(params.get("refresh_token"), clientId)));
            } else if (path.equals("/auth" + realm + "/tokens/logout")) {
                refresh(params.get("refresh_token"), keycloakClient(exchange, params));
                exchange.sendResponseHeaders(204, -1);
            } else if (path.equals("/auth" + realm + "/protocol/openid-connect/token")) {
                String clientId = keycloakClient(exchange, params);
                if (!"password".equals(params.get("grant_type"))) {
                    throw new Refusal(400, "unsupported_grant_type", "only the password grant is served here");
                }
                Grant grant = new Grant(user(params.get("username"), params.get("password")), clientId, null, 0);
                json(exchange, 200, keycloakTokens(exchange, grant));
            } else if (path.startsWith("/auth/admin" + realm + "/identity-provider/instances/")) {
                identityProvider(exchange, path.substring(path.lastIndexOf('/') + 1));
            } else if (path.equals("/as/token.oauth2")) {
                pingToken(exchange, params);
            } else if (path.equals("/pf-ws/services/SSODirectoryService") && "getIDPList".equals(params.get("method"))) {
                idpList(exchange);
            } else {
                throw new Refusal(404, "not_found", path);
            }
        } catch (Refusal refusal) {
            json(exchange, refusal.status, ImmutableMap.of("error", refusal.error, "error_description",
                    refusal.getMessage()));
        } finally {
            exchange.close();
        }
    }

    /**
     * GET shows the login form for a known client in the code flow; its POST (same URL, form fields
     * username and password) signs the user in and redirects to redirect_uri with a one-time code.
     */
    private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
        String clientId = params.get("client_id");
        String redirectUri = params.get("redirect_uri");
        if (!"code".equals(params.get("response_type")) || redirectUri == null
                || settings.getProperty("client." + clientId) == null) {
            throw new Refusal(400, "invalid_request", "unknown client, no redirect URI or not the code flow");
        }
        if ("GET".equals(exchange.getRequestMethod())) {
            send(exchange, 200, "text/html", ("<html><body><form method=\"post\">User <input name=\"username\"> "
                    + "Password <input type=\"password\" name=\"password\"> <button>Sign in</button></form></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        String code = random();
        codes.put(code, new Grant(user(params.get("username"), params.get("password")), clientId, redirectUri,
                CODE_SECONDS));
        exchange.getResponseHeaders().set("Location", redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code);
        exchange.sendResponseHeaders(302, -1);
    }

    private void pingToken(HttpExchange exchange, Map<String, String> params) throws IOException {
        String grantType = String.valueOf(params.get("grant_type"));
        if ("authorization_code".equals(grantType)) {
            pingTokens(exchange, redeem(params, client(params.get("client_id"), params.get("client_secret"))));
        } else if ("refresh_token".equals(grantType)) {
            pingTokens(exchange, refresh(params.get("refresh_token"), null));
        } else if ("urn:pingidentity.com:oauth2:grant_type:validate_bearer".equals(grantType)) {
            client(params.get("client_id"), params.get("client_secret"));
            Grant grant = pingTokens.get(String.valueOf(params.get("token")));
            if (grant == null || grant.expired()) {
                throw new Refusal(400, "invalid_grant", "token unknown or expired");
            }
            json(exchange, 200, ImmutableMap.of("token_type", "urn:pingidentity.com:oauth2:validated_token",
                    "expires_in", (grant.expires - System.currentTimeMillis()) / 1000, "client_id", grant.clientId,
                    "scope", "", "access_token", ImmutableMap.of("user_attributes", grant.user)));
        } else {
            throw new Refusal(400, "unsupported_grant_type", grantType);
        }
    }

    private void pingTokens(HttpExchange exchange, Grant grant) throws IOException {
        String accessToken = random();
        pingTokens.put(accessToken, new Grant(grant.user, grant.clientId, null, ACCESS_SECONDS));
        json(exchange, 200, tokens(accessToken, grant));
    }

    /** An access token as the realm signs it, for the user and client of the grant, with a new refresh token. */
    private Map<String, Object> keycloakTokens(HttpExchange exchange, Grant grant) {
        int now = (int) (System.currentTimeMillis() / 1000);
        AccessToken token = new AccessToken().id(random()).subject(grant.user).issuer(realmUrl(exchange))
                .type("Bearer").issuedAt(now).expiration(now + ACCESS_SECONDS).issuedFor(grant.clientId);
        token.setPreferredUsername(grant.user);
        return ImmutableMap.<String, Object>builder()
                .putAll(tokens(new JWSBuilder().jsonContent(token).rsa256(realmKey.getPrivate()), grant))
                .put("refresh_expires_in", REFRESH_SECONDS).put("not-before-policy", 0).build();
    }

    private Map<String, Object> tokens(String accessToken, Grant grant) {
        String refreshToken = random();
        refreshTokens.put(refreshToken, new Grant(grant.user, grant.clientId, null, REFRESH_SECONDS));
        return ImmutableMap.<String, Object>of("access_token", accessToken, "token_type", "bearer",
                "expires_in", ACCESS_SECONDS, "refresh_token", refreshToken);
    }

    /** Takes a code once; it must have been issued to this client for the same redirect URI. */
    private Grant redeem(Map<String, String> params, String clientId) {
        Grant grant = codes.remove(String.valueOf(params.get("code")));
        if (grant == null || grant.expired() || !grant.clientId.equals(clientId)
                || !grant.redirectUri.equals(params.get("redirect_uri"))) {
            throw new Refusal(400, "invalid_grant", "code not valid for this client and redirect URI");
        }
        return grant;
    }

    /** Takes a refresh token once; a client, when given, must be the one it was issued to. */
    private Grant refresh(String refreshToken, String clientId) {
        Grant grant = refreshTokens.remove(String.valueOf(refreshToken));
        if (grant == null || grant.expired() || clientId != null && !grant.clientId.equals(clientId)) {
            throw new Refusal(400, "invalid_grant", "refresh token not valid");
        }
        return grant;
    }

    /** The admin look-up: with a bearer token of this realm, 200 and the provider, or 404. */
    private void identityProvider(HttpExchange exchange, String alias) throws IOException {
        String header = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        try {
            RSATokenVerifier.verifyToken(header.replaceFirst("^Bearer ", ""), realmKey.getPublic(), realmUrl(exchange));
        } catch (VerificationException e) {
            throw new Refusal(401, "invalid_token", e.getMessage());
        }
        if (!identityProviders().contains(alias)) {
            throw new Refusal(404, "not_found", "Could not find identity provider");
        }
        json(exchange, 200, ImmutableMap.of("alias", alias, "providerId", "saml", "enabled", true));
    }

    /** The SSO directory's IdP list for a user given with HTTP Basic, as a SOAP response. */
    private void idpList(HttpExchange exchange) throws IOException {
        String[] basic = basic(exchange);
        user(basic[0], basic[1]);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope "
                + "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<soapenv:Body><getIDPListResponse><getIDPListReturn>");
        for (String alias : identityProviders()) {
            xml.append("<item><entityId xsi:type=\"xsd:string\">").append(alias).append("</entityId></item>");
        }
        xml.append("</getIDPListReturn></getIDPListResponse></soapenv:Body></soapenv:Envelope>");
        send(exchange, 200, "text/xml", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private java.util.List<String> identityProviders() {
        return Arrays.asList(settings.getProperty("identityProviders", "").split("\\s*,\\s*"));
    }

    /** A Keycloak client: HTTP Basic id and secret, or the client_id field of a public client. */
    private String keycloakClient(HttpExchange exchange, Map<String, String> params) {
        String[] basic = basic(exchange);
        return basic[0] != null ? client(basic[0], basic[1]) : client(params.get("client_id"), "");
    }

    private String client(String clientId, String secret) {
        String registered = settings.getProperty("client." + clientId);
        if (registered == null || !registered.equals(secret)) {
            throw new Refusal(401, "unauthorized_client", "unknown client or wrong secret");
        }
        return clientId;
    }

    private String user(String name, String password) {
        String registered = settings.getProperty("user." + name);
        if (registered == null || !registered.equals(password)) {
            throw new Refusal(401, "invalid_grant", "Invalid user credentials");
        }
        return name;
    }

    private static String[] basic(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return new String[2];
        }
        String[] idSecret = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8)
                .split(":", 2);
        return idSecret.length == 2 ? idSecret : new String[] {idSecret[0], ""};
    }

    private String realmUrl(HttpExchange exchange) {
        return "https://" + exchange.getRequestHeaders().getFirst("Host") + "/auth/realms/" + settings.getProperty("realm");
    }

    /** Query parameters and, for a form post, the form fields. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void decode(String encoded, Map<String, String> params) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], "UTF-8"),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
    }

    private static String random() {
        return new BigInteger(160, RANDOM).toString(36);
    }

    private static void json(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json", JSON.writeValueAsBytes(body));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    /** What a code or token was issued for: a user and a client (and for a code the redirect URI). */
    private static final class Grant {
        final String user;
        final String clientId;
        final String redirectUri;
        final long expires;

        Grant(String user, String clientId, String redirectUri, int seconds) {
            this.user = user;
            this.clientId = clientId;
            this.redirectUri = redirectUri;
            this.expires = System.currentTimeMillis() + seconds * 1000L;
        }

        boolean expired() {
            return System.currentTimeMillis() > expires;
        }
    }

    /** An OAuth error answer: status, error code and description. */
    private static final class Refusal extends RuntimeException {
        final int status;
        final String error;

        Refusal(int status, String error, String description) {
            super(description);
            this.status = status;
            this.error = error;
        }
    }
}
