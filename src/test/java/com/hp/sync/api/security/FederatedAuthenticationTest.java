package com.hp.sync.api.security;

import static com.hp.sync.token.TokenRepositoryTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.cmx.model.metadata.AccessPermissionType;
import com.hp.cmx.model.metadata.Device;
import com.hp.cmx.model.metadata.DeviceType;
import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.cmx.model.metadata.Token;
import com.hp.cmx.model.metadata.TokenType;
import com.hp.cmx.model.metadata.User;
import com.hp.cmx.model.metadata.UserStatus;
import com.hp.cmx.standin.StandInIdp;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.api.WebServiceTest;
import com.hp.sync.api.constants.RestConstants;
import com.hp.sync.api.security.oauth.OAuthAuthenticator;
import com.hp.sync.api.security.securityproviders.AuthProviderFactory;
import com.hp.sync.api.security.securityproviders.IFedAuthAuthentication;
import com.hp.sync.api.security.securityproviders.PingFedAuthAuthentication;
import com.hp.sync.authentication.OAuthClientStorage;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.model.ClientType;
import com.hp.sync.common.model.OAuthClient;
import com.hp.sync.common.model.OAuthClientType;
import com.hp.sync.configuration.Configuration;
import com.hp.sync.crypto.CryptoMEK;
import com.hp.sync.device.DeviceStorage;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.ConfigurationException;
import com.hp.sync.fedauth.IDPValidator;
import com.hp.sync.security.AuthenticatedUser;
import com.hp.sync.security.RequestSecurityContext;
import com.hp.sync.security.RequestSecurityContextSource;
import com.hp.sync.security.SecurityUtil;
import com.hp.sync.token.TokenRepositoryFactory;
import com.hp.sync.user.AdminRealm;
import com.hp.sync.user.UserStorage;
import com.hp.sync.util.JsonSerializer;
import com.hp.test.TestSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.sql.PreparedStatement;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.Response.Status;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.keycloak.common.util.Time;

/**
 * Request authentication and the IdP flows against the stand-in IdP of stubs/, with the
 * users of AdminRealm in PostgreSQL and slapd. Service provider 1, the installation's IdP, is pointed
 * at the stand-in, which knows the service's clients and the users' federated ids. The web service
 * of WebServiceTest authenticates the requests of ExampleResource.
 */
public class FederatedAuthenticationTest {
    /**
     * This is the redirect URI of every login. signIn() expects the IdP's 302 to point here with
     * ?code=, and nothing needs to listen because the browser does not follow it.
     */
    private static final String REDIRECT = "http://localhost:16389";
    private static final String PASSWORD = "pw-" + IdGenerator.newId();
    private static final String PARTNER_IDP = AdminRealm.unique("partner-idp");

    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();
    private static StandInIdp idp;
    private static SSLSocketFactory previousFactory;
    private static HttpClient browser;
    private static User admin;
    private static User user;
    private static String nobody = AdminRealm.unique("nobody");

    @BeforeClass
    public static void start() throws Exception {
        AdminRealm.load();
        admin = AdminRealm.admin;
        // A second user with the user role, created by the admin, serves the checks that need
        // fewer permissions than the admin has.
        user = new UserStorage().create(AdminRealm.user(AdminRealm.unique("idp"), AdminRealm.userRoleId,
                admin.getUserId()), AdminRealm.realms);
        // The upsert lets a rerun pass when the clients remain from an earlier run, replacing only
        // their secrets; stop() deletes them.
        sql("insert into oauth_client (client_id, client_secret, type) values (?, ?, ?), (?, ?, ?), (?, ?, ?) "
                + "on conflict (client_id) do update set client_secret = excluded.client_secret",
                "api-authcode", CryptoMEK.encrypt("authcode-secret"), OAuthClientType.AUTHCODE.getValue(),
                "api-implicit", CryptoMEK.encrypt("implicit-secret"), OAuthClientType.IMPLICIT.getValue(),
                "api-validation", CryptoMEK.encrypt("validation-secret"), OAuthClientType.VALIDATION.getValue());

        Properties realm = new Properties();
        realm.setProperty("realm", Configuration.getStringProperty("keycloak.webClient.realmName"));
        realm.setProperty("client." + Configuration.getStringProperty("keycloak.appClient.lynxAgent.id"),
                Configuration.getMEKEncryptedStringProperty("keycloak.appClient.lynxAgent.secret"));
        // The web client gets an empty secret and logs in as a public client.
        realm.setProperty("client." + Configuration.getStringProperty("keycloak.webClient.lynxWebClient.id"), "");
        for (OAuthClientType type : new OAuthClientType[] {OAuthClientType.AUTHCODE, OAuthClientType.IMPLICIT,
                OAuthClientType.VALIDATION}) {
            OAuthClient client = new OAuthClientStorage().retrieveByType(type);
            realm.setProperty("client." + client.getClientId(), client.getClientSecret());
        }
        // "sso" matches the sso_directory_service_id set on provider 1 below, with this same
        // password as its shared secret.
        for (String id : new String[] {admin.getFederatedUniqueId(), user.getFederatedUniqueId(), nobody, "sso"}) {
            realm.setProperty("user." + id, PASSWORD);
        }
        realm.setProperty("identityProviders", PARTNER_IDP);
        File folder = FOLDER.newFolder("stand-in");
        // Port 0 is passed, and idp.port() reads back the port in use.
        idp = StandInIdp.start(realm, 0, folder);
        String base = "https://localhost:" + idp.port();
        TestSettings.set("keycloak.server.portNo", String.valueOf(idp.port()));
        TestSettings.set("keycloak.webClient.realmKeyPem", idp.realmPublicKey());
        sql("update service_provider set external_base_url = ?, internal_base_url = ?, sso_directory_service_id = ?, "
                + "sso_directory_service_shared_secret = ? where provider_id = 1", base, base, "sso",
                CryptoMEK.encrypt(PASSWORD));

        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(folder, "truststore.p12"))) {
            trust.load(in, null);
        }
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trustManagers.getTrustManagers(), null);
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        browser = HttpClient.newBuilder().sslContext(ssl).build();
        // The web service starts last, once the IdP, its clients and the settings are in place.
        WebServiceTest.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Stops the web service before its IdP and clients go away.
        WebServiceTest.stop();
        sql("delete from oauth_client where client_id in (?, ?, ?)", "api-authcode", "api-implicit", "api-validation");
        if (idp != null) {
            idp.stop();
            HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        }
    }

    @Test
    public void keycloakTokenInHeaderOrCookieGivesTheUser() throws Exception {
        OAuthAuthenticator authenticator = new OAuthAuthenticator();
        // A token in the header yields the admin, with the customer as realm and the customer's
        // default group.
        AuthenticatedUser byHeader = authenticator.authenticateHeader("Bearer " + keycloakToken(admin.getFederatedUniqueId())
                .getAccessToken());
        assertEquals(admin.getUserId(), byHeader.getUserId());
        assertEquals(AdminRealm.customer.getCustomerId(), byHeader.getRealmId());
        assertEquals(AdminRealm.customer.getDefaultGroup().getId(), byHeader.getUserGroupId());

        OAuthToken token = keycloakToken(user.getFederatedUniqueId());
        // The same authenticator reads the tokens out of a serialized auth cookie at
        // TOKEN_VERSION.
        AuthenticatedUser byCookie = authenticator.authenticateCookie(new Cookie("auth", AuthCookieValue.serialize(
                new AuthCookieValue.Builder().accessToken(token.getAccessToken()).refreshToken(token.getRefreshToken())
                        .version(AuthCookieValue.TOKEN_VERSION).build())));
        assertEquals(user.getUserId(), byCookie.getUserId());
        // Expects the user role to grant three access permissions.
        assertEquals(3, byCookie.getAccessPermissions().size());
    }

    @Test
    public void securityUtilChecksRealmsAndPermissionsOfTheAuthenticatedUser() throws Exception {
        try {
            // Sets the admin's context on this thread; the SecurityUtil checks below read it.
            signedIn(admin);
            assertTrue(SecurityUtil.isRequestAuthorizedToRealm(AdminRealm.customer.getCustomerId()));
            assertFalse(SecurityUtil.isRequestAuthorizedToRealm(AdminRealm.TOP_PARTNER));
            // This asks about another user, the one the admin created.
            assertTrue(SecurityUtil.isUserAuthorizedToRealm(user.getUserId(), UserStatus.ACTIVE));
            assertTrue(SecurityUtil.getApplicableRealmIds().contains(AdminRealm.customer.getCustomerId()));
            // the admin role: every permission of its template, at realm scope
            assertTrue(SecurityUtil.doesUserHavePermissionForRealm(AccessPermissionType.MANAGE_USERS));

            // the user role: its permissions at self scope, MANAGE_DEVICES through the customer's BACKUP feature
            signedIn(user);
            assertTrue(SecurityUtil.doesUserHavePermission(AccessPermissionType.MANAGE_DEVICES));
            assertFalse(SecurityUtil.doesUserHavePermissionForUnowned(AccessPermissionType.MANAGE_DEVICES));
            assertFalse(SecurityUtil.doesUserHavePermission(AccessPermissionType.MANAGE_USERS));
        } finally {
            // Clears the thread's context, so later tests on this thread start unauthenticated.
            RequestSecurityContextSource.set(null);
        }
    }

    /** This thread's request context, as the AuthenticationFilter sets it for the user's bearer token. */
    private static void signedIn(User who) throws Exception {
        // Only the authenticated user is given; the other three context values stay null.
        RequestSecurityContextSource.set(new RequestSecurityContext(new OAuthAuthenticator().authenticateHeader(
                "Bearer " + keycloakToken(who.getFederatedUniqueId()).getAccessToken()), null, null, null));
    }

    @Test
    public void expiredForgedUnknownUserOrMalformedTokensAreRefused() throws Exception {
        OAuthAuthenticator authenticator = new OAuthAuthenticator();
        String token = keycloakToken(admin.getFederatedUniqueId()).getAccessToken();
        // Moves Keycloak's clock an hour ahead so the fresh token counts as expired; finally
        // resets it for the tokens made later.
        Time.setOffset(3600);
        try {
            refused(authenticator, token, Status.UNAUTHORIZED);
        } finally {
            Time.setOffset(0);
        }
        // the payload made to name another user: the realm's signature no longer fits
        String[] parts = token.split("\\.");
        // A token is header.payload.signature in base64url; the payload is decoded, the admin's id
        // is swapped for the user's, and the result is encoded again without padding.
        String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)
                .replace(admin.getFederatedUniqueId(), user.getFederatedUniqueId());
        // The original header and signature wrap the changed payload.
        refused(authenticator, parts[0] + "." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + "." + parts[2], Status.UNAUTHORIZED);
        // A valid signature for a user the service does not have gives 403, not 401.
        refused(authenticator, keycloakToken(nobody).getAccessToken(), Status.FORBIDDEN);
        try {
            // This is the bare token, without the Bearer prefix.
            authenticator.authenticateHeader(token);
            fail("a header without the Bearer scheme is accepted");
        } catch (AuthenticationException e) {
            assertEquals(Status.UNAUTHORIZED, e.getHttpStatus());
        }
    }

    @Test
    public void keycloakLoginCodeRefreshAndLogout() throws Exception {
        IFedAuthAuthentication keycloak = AuthProviderFactory.getAuthProvider();
        // The null redirect still yields REDIRECT in the expected URL, and the unknown third
        // argument adds no parameter.
        String login = keycloak.getIdpLogin("code", null, AdminRealm.unique("no-such-suffix"));
        assertEquals("https://localhost:" + idp.port() + "/auth/realms/cmx/tokens/login?client_id=cmx-agent"
                + "&redirect_uri=http%3A%2F%2Flocalhost%3A16389&response_type=code&scope=offline_access", login);
        String code = signIn(login, admin.getFederatedUniqueId());
        OAuthToken token = keycloak.getToken("authorization_code", code, null, REDIRECT, ClientType.DEVICE);
        // A code works once, so the second exchange is refused.
        authenticationFails(() -> keycloak.getToken("authorization_code", code, null, REDIRECT, ClientType.DEVICE));

        // Refreshing gives a new access token for the same user and retires the old refresh token,
        // which is refused on its next use.
        OAuthToken refreshed = keycloak.getToken("refresh_token", null, token.getRefreshToken(), null, ClientType.DEVICE);
        assertNotEquals(token.getAccessToken(), refreshed.getAccessToken());
        assertEquals(admin.getUserId(), new OAuthAuthenticator().authenticateHeader("Bearer "
                + refreshed.getAccessToken()).getUserId());
        authenticationFails(() -> keycloak.getToken("refresh_token", null, token.getRefreshToken(), null,
                ClientType.DEVICE));

        // the web client is public: no secret; logout ends its refresh token
        OAuthToken web = keycloak.getToken("authorization_code", signIn(keycloak.getIdpLogin("token", REDIRECT, "vendor"),
                user.getFederatedUniqueId()), null, REDIRECT, ClientType.WEB);
        keycloak.logout(web.getRefreshToken());
        authenticationFails(() -> keycloak.getToken("refresh_token", null, web.getRefreshToken(), null, ClientType.WEB));
        try {
            // Provider names match only in their exact case: "keycloak" is refused, while "PING"
            // works in the next test.
            AuthProviderFactory.getAuthProvider("keycloak");
            fail("a provider name in other case is accepted");
        } catch (ConfigurationException expected) {
        }
    }

    @Test
    public void pingLoginCodeRefreshAndTokenValidation() throws Exception {
        // This names the provider explicitly instead of using the configured default.
        IFedAuthAuthentication ping = AuthProviderFactory.getAuthProvider("PING");
        assertTrue(ping instanceof PingFedAuthAuthentication);
        String login = ping.getIdpLogin("code", REDIRECT, "vendor");
        // The login names the api-authcode client and the DevInternalIDP partner IdP.
        assertEquals("https://localhost:" + idp.port() + "/as/authorization.oauth2?response_type=code&client_id="
                + "api-authcode&redirect_uri=http%3A%2F%2Flocalhost%3A16389&PartnerIdpId=DevInternalIDP", login);
        OAuthToken token = ping.getToken("authorization_code", signIn(login, user.getFederatedUniqueId()), null,
                REDIRECT, ClientType.DEVICE);
        // The provider turns an access token back into the federated id of the user who signed in.
        assertEquals(user.getFederatedUniqueId(), ping.getFederatedUniqueIdFromToken(token.getAccessToken()));

        OAuthToken refreshed = ping.getToken("refresh_token", null, token.getRefreshToken(), REDIRECT, ClientType.DEVICE);
        assertEquals(user.getFederatedUniqueId(), ping.getFederatedUniqueIdFromToken(refreshed.getAccessToken()));
        authenticationFails(() -> ping.getToken("refresh_token", null, token.getRefreshToken(), REDIRECT,
                ClientType.DEVICE));
        // An unknown token is refused just like a spent grant.
        authenticationFails(() -> ping.getFederatedUniqueIdFromToken("unknown0token"));
    }

    @Test
    public void idpValidatorFindsThePartnerIdpInKeycloakOrPing() {
        IDPValidator validator = new IDPValidator();
        assertTrue(validator.isValid(PARTNER_IDP));
        try {
            validator.isValid("unknown-idp");
            fail("an unknown IdP is valid");
        } catch (BadRequestException expected) {
            // Keycloak answers 404 for an IdP it does not have
        }
        // With PING as the default provider, an unknown IdP gives false instead of an exception;
        // finally restores the previous value.
        String previous = TestSettings.set(AuthProviderFactory.DEFAULT_AUTH_PROVIDER, "PING");
        try {
            assertTrue(validator.isValid(PARTNER_IDP));
            assertFalse(validator.isValid("unknown-idp"));
        } finally {
            TestSettings.set(AuthProviderFactory.DEFAULT_AUTH_PROVIDER, previous);
        }
    }

    @Test
    public void serviceAnswersMarkedMethodsOnlyWithTheBearerOrCookieOfAnActiveUser() throws Exception {
        // me() has no @Unauthenticated, so a request without credentials gets 401.
        WebServiceTest.assertError(WebServiceTest.send("GET", "v2/examples/me", null), 401, "UNAUTHORIZED",
                "AuthenticationError");
        // the @Unauthenticated methods of the class stay open
        assertEquals(200, WebServiceTest.send("GET", "v2/examples?name=acme", null).statusCode());
        // A bearer header makes me() answer with the admin's id.
        HttpResponse<String> r = WebServiceTest.send("GET", "v2/examples/me", null, "Authorization",
                "Bearer " + keycloakToken(admin.getFederatedUniqueId()).getAccessToken());
        assertEquals(r.body(), 200, r.statusCode());
        assertEquals(admin.getUserId().toString(), WebServiceTest.payload(r).get("userId"));

        OAuthToken token = keycloakToken(user.getFederatedUniqueId());
        // The cookie carries both tokens with no version set and still authenticates the user.
        r = WebServiceTest.send("GET", "v2/examples/me", null, "Cookie", RestConstants.AUTH_COOKIE + "="
                + AuthCookieValue.serialize(new AuthCookieValue.Builder().accessToken(token.getAccessToken())
                        .refreshToken(token.getRefreshToken()).build()));
        assertEquals(r.body(), 200, r.statusCode());
        assertEquals(user.getUserId().toString(), WebServiceTest.payload(r).get("userId"));
        // the authenticator's own refusal: a known token of a user the service doesn't have
        WebServiceTest.assertError(WebServiceTest.send("GET", "v2/examples/me", null, "Authorization",
                "Bearer " + keycloakToken(nobody).getAccessToken()), 403, "FORBIDDEN", "AuthenticationError");
    }

    @Test
    public void permissionsAreCheckedAndTheUsersDeviceShapesListAnswers() throws Exception {
        String bearer = "Bearer " + keycloakToken(user.getFederatedUniqueId()).getAccessToken();
        // the user role lacks MANAGE_USERS, one of the two that users needs
        WebServiceTest.assertError(WebServiceTest.send("GET", "v2/examples/users", null, "Authorization", bearer), 403,
                "FORBIDDEN", "NotAuthorized");
        HttpResponse<String> r = WebServiceTest.send("GET", "v2/examples/users", null, "Authorization",
                "Bearer " + keycloakToken(admin.getFederatedUniqueId()).getAccessToken());
        assertEquals(r.body(), 200, r.statusCode());

        DeviceStorage devices = new DeviceStorage();
        // Two devices of the user, differing only in type.
        Device pc = devices.create(device(DeviceType.PC), user.getUserId(), user.getUserId());
        Device browserDevice = devices.create(device(DeviceType.BROWSER), user.getUserId(), user.getUserId());
        // The Device header names the request's device; for the PC, the list answers as a plain
        // JSON array.
        r = WebServiceTest.send("GET", "v2/examples/permissions", null, "Authorization", bearer, "Device",
                pc.getDeviceId().toString());
        assertEquals(r.body(), 200, r.statusCode());
        assertTrue(r.body(), r.body().startsWith("[") && r.body().contains("\"MANAGE_DEVICES\""));
        // For the browser device, the same list gets JsonSerializer.PREFIX in front.
        assertEquals(JsonSerializer.PREFIX + r.body(), WebServiceTest.send("GET", "v2/examples/permissions", null,
                "Authorization", bearer, "Device", browserDevice.getDeviceId().toString()).body());
    }

    @Test
    public void tokenOfTheMarkedTypeOpensTheMethodAsItsTokenUser() throws Exception {
        // A NONCE token valid for five minutes, sent as the token query parameter.
        Token nonce = TokenRepositoryFactory.get().createToken(token(TokenType.NONCE)
                .expireAfter(TimeUnit.MINUTES, 5).build());
        HttpResponse<String> r = WebServiceTest.send("GET", "v2/examples/shared?token=" + nonce.getTokenAsString(), null);
        assertEquals(r.body(), 200, r.statusCode());
        assertEquals(nonce.getTokenId().toString(), WebServiceTest.payload(r).get("tokenId"));

        // One token expired a second ago and the other is a SHARE token of the wrong type; both
        // get 401.
        Token expired = TokenRepositoryFactory.get().createToken(token(TokenType.NONCE)
                .expiryDate(new Date(System.currentTimeMillis() - 1000)).build());
        Token share = TokenRepositoryFactory.get().createToken(token(TokenType.SHARE)
                .expireAfter(TimeUnit.MINUTES, 5).build());
        for (Token refused : new Token[] {expired, share}) {
            WebServiceTest.assertError(WebServiceTest.send("GET", "v2/examples/shared?token="
                    + refused.getTokenAsString(), null), 401, "UNAUTHORIZED", "AuthenticationError");
        }
    }

    private static Device device(DeviceType type) {
        // A unique name per call keeps the devices of different runs apart.
        return new Device.Builder().name(AdminRealm.unique(type.name())).operatingSystemName("Windows")
                .operatingSystemVersion("10").deviceType(type).platformType("WINDOWS").agentVersion("1.2.3").build();
    }

    /** A Keycloak token for a device, through the login page and the code exchange. */
    private static OAuthToken keycloakToken(String federatedId) throws Exception {
        // The default provider runs the "code" login with the vendor argument, then exchanges the
        // code for a DEVICE client.
        IFedAuthAuthentication keycloak = AuthProviderFactory.getAuthProvider();
        return keycloak.getToken("authorization_code", signIn(keycloak.getIdpLogin("code", REDIRECT, "vendor"),
                federatedId), null, REDIRECT, ClientType.DEVICE);
    }

    /** What the browser does: opens the login page, posts the user's credentials, gets the code from the redirect. */
    private static String signIn(String loginUrl, String federatedId) throws Exception {
        // The login page must answer 200 before the form is posted to the same URL.
        HttpRequest page = HttpRequest.newBuilder(URI.create(loginUrl)).build();
        assertEquals(200, browser.send(page, HttpResponse.BodyHandlers.discarding()).statusCode());
        HttpResponse<Void> redirect = browser.send(HttpRequest.newBuilder(URI.create(loginUrl))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("username=" + URLEncoder.encode(federatedId, "UTF-8")
                        + "&password=" + PASSWORD)).build(), HttpResponse.BodyHandlers.discarding());
        assertEquals(302, redirect.statusCode());
        String location = redirect.headers().firstValue("Location").get();
        assertTrue(location, location.startsWith(REDIRECT + "?code="));
        return location.substring(location.indexOf("code=") + 5);
    }

    private static void refused(OAuthAuthenticator authenticator, String token, Status status) {
        try {
            authenticator.authenticateHeader("Bearer " + token);
            fail("token accepted");
        } catch (AuthenticationException e) {
            // Fails unless the authenticator throws with exactly the expected status.
            assertEquals(status, e.getHttpStatus());
        }
    }

    /** A refused grant is a 401 that carries the IdP's own error text. */
    private static void authenticationFails(Runnable call) {
        try {
            // The lambdas compile as Runnable, so the calls passed here throw no checked
            // exception, and AuthenticationException is unchecked.
            call.run();
            fail("refused grant accepted");
        } catch (AuthenticationException expected) {
            assertEquals(Status.UNAUTHORIZED, expected.getHttpStatus());
            // The details must differ from the generic text, which shows the IdP's own error came
            // through.
            assertNotEquals("Authentication Error Occured.", expected.getErrorDetails());
        }
    }

    private static void sql(String sql, Object... values) throws Exception {
        // Binds each value in order from parameter 1 and runs one update; the returned count is
        // not used.
        DataAccessor.executeAndClose(AdminDbContextBuilder.buildDbContext(), (context, connection) -> {
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                for (int i = 0; i < values.length; i++) {
                    statement.setObject(i + 1, values[i]);
                }
                return statement.executeUpdate();
            }
        });
    }
}
