/*
 * Builds login and token URLs for an OAuth authorization server and exchanges them for tokens
 * through FedAuthUtil. The getIdpLogin overloads pick an identity provider by web URL suffix,
 * falling back to the configured default partner suffix, and return a browser authorization URL on
 * that provider's external base URL. The getToken overloads and the token validation path build
 * query strings on the internal base URL of service provider "1". They POST these through
 * FedAuthUtil.makeHTTPrequest and deserialize the JSON reply. Storage objects created in the
 * constructor serve every call on the instance.
 */
package com.hp.sync.api.security.securityproviders;

import com.hp.cmx.model.metadata.User;
import com.hp.sync.api.security.AuthenticationException;
import com.hp.sync.api.security.OAuthAccessTokenResponse;
import com.hp.sync.api.security.OAuthToken;
import com.hp.sync.api.security.oauth.FedAuthProviderType;
import com.hp.sync.api.security.oauth.TokenAttributes;
import com.hp.sync.api.util.FedAuthUtil;
import com.hp.sync.authentication.IdentityProviderStorage;
import com.hp.sync.authentication.OAuthClientStorage;
import com.hp.sync.authentication.ServiceProviderStorage;
import com.hp.sync.common.api.exceptions.APIMessageCode;
import com.hp.sync.common.model.AuthenticationProvider;
import com.hp.sync.common.model.ClientType;
import com.hp.sync.common.model.OAuthClient;
import com.hp.sync.common.model.OAuthClientType;
import com.hp.sync.common.model.ServiceProvider;
import com.hp.sync.common.model.WebUrlSuffix;
import com.hp.sync.configuration.Configuration;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.user.UserStorage;
import com.hp.sync.weburlsuffix.storage.WebUrlSuffixStorage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

import javax.ws.rs.core.Response;

public class PingFedAuthAuthentication implements IFedAuthAuthentication {
    private static final String GRANTTYPE = "grant_type=";
    private static final String RESPONSETYPE = "response_type=";
    private static final String CLIENTID = "client_id=";
    private static final String CLIENTSECRET = "client_secret=";
    private static final String TOKEN = "token=";
    private static final String REFRESHTOKEN = "refresh_token=";
    private static final String REDIRECTURL = "redirect_uri=";
    private static final String PARTNERIDP = "PartnerIdpId=";
    private static final String LOGINHINT = "login_hint=";
    private static final String CODE = "code=";
    private static final String VALIDATIONGRANTTYPE = "urn:pingidentity.com:oauth2:grant_type:validate_bearer";
    private static final String CODEGRANTTYPE = "authorization_code";
    private static final String REFRESHTOKENGRANTTYPE = "refresh_token";
    private static final String CODERESPONSETYPE = "code";
    private static final String TOKENRESPONSETYPE = "token";
    private static final String TOKENENDPOINT = "/as/token.oauth2?";
    private static final String AUTHENDPOINT = "/as/authorization.oauth2?";
    private static final String AMPERSAND = "&";
    private final IdentityProviderStorage identityProviderStorage;
    private final OAuthClientStorage oauthClientStorage;
    private final ServiceProviderStorage serviceProviderStorage;
    private final UserStorage userStorage;
    private final WebUrlSuffixStorage webUrlSuffixStorage;
    /**
     * The storage objects are created here, not passed in, and live as long as this instance.
     */
    public PingFedAuthAuthentication() {
        this.identityProviderStorage = new IdentityProviderStorage();
        this.oauthClientStorage = new OAuthClientStorage();
        this.serviceProviderStorage = new ServiceProviderStorage();
        this.userStorage = new UserStorage();
        this.webUrlSuffixStorage = new WebUrlSuffixStorage();
    }

    @Override
    public String getIdpLogin(String responsetype, String redirecturl, String clientname) {
        AuthenticationProvider authProvider;
        try {
            // clientname is used as a web URL suffix; an unknown suffix raises
            // ObjectNotFoundException and the catch retries with the configured default partner
            // suffix.
            authProvider = this.identityProviderStorage.retrieveByWebUrlSuffix(clientname);
        }
        catch (ObjectNotFoundException e) {
            // This lookup runs outside the try, so if the default suffix is also missing its
            // exception leaves the method.
            authProvider = this.identityProviderStorage.retrieveByWebUrlSuffix(Configuration.getStringProperty("admin.default.partner.urlSuffix"));
        }

        OAuthClient oauthClient;
        // Only the exact strings "code" and "token" are accepted: "code" selects the AUTHCODE
        // client, "token" the IMPLICIT client, anything else throws IllegalArgumentException, and
        // a null value makes the string switch throw NullPointerException.
        switch(responsetype) {
            case "code":
                oauthClient = this.oauthClientStorage.retrieveByType(OAuthClientType.AUTHCODE);
                break;
            case "token":
                oauthClient = this.oauthClientStorage.retrieveByType(OAuthClientType.IMPLICIT);
                break;
            default:
                throw new IllegalArgumentException();
        }

        String providerUrl = authProvider.getProviderUrl();
        String endPointUrl = authProvider.getExternalBaseUrl();
        String url = endPointUrl + "/as/authorization.oauth2?" + "response_type=" + "%s" + "&" + "client_id=" + "%s" + "&" + "redirect_uri=" + "%s" + "&" + "PartnerIdpId=" + "%s";
        return String.format(url, "code", encode(oauthClient.getClientId()), encode(redirecturl), providerUrl);
    }

    @Override
    public String getIdpLogin(String responsetype, String redirecturl, String clientId, String emailAddress) {
        AuthenticationProvider authProvider;
        // urlSuffix starts as the default partner suffix. It is replaced only after the user and
        // the realm's WebUrlSuffix have both been found. The catch retries with the default partner
        // suffix.
        String urlSuffix = Configuration.getStringProperty("admin.default.partner.urlSuffix");
        try {
            User user = this.userStorage.retrieveByEmailId(emailAddress);
            if (user != null) {
                WebUrlSuffix webUrlSuffix = this.webUrlSuffixStorage.retrieveById(user.getRealmId());
                urlSuffix = webUrlSuffix.getSuffix();
            }
            // The provider lookup sits inside the try, so a suffix with no identity provider also
            // falls back to the default.
            authProvider = this.identityProviderStorage.retrieveByWebUrlSuffix(urlSuffix);
        }
        catch (ObjectNotFoundException e) {
            authProvider = this.identityProviderStorage.retrieveByWebUrlSuffix(Configuration.getStringProperty("admin.default.partner.urlSuffix"));
        }

        String providerUrl = authProvider.getProviderUrl();
        String endPointUrl = authProvider.getExternalBaseUrl();
        String url = endPointUrl + "/as/authorization.oauth2?" + "response_type=" + "%s" + "&" + "client_id=" + "%s" + "&" + "redirect_uri=" + "%s" + "&" + "PartnerIdpId=" + "%s" + "&" + "login_hint=" + "%s";
        return String.format(url, encode(responsetype), encode(clientId), encode(redirecturl), providerUrl, encode(emailAddress));
    }

    @Override
    public OAuthToken getToken(String granttype, String authcode, String refreshtoken, String redirecturl, ClientType ctype) {
        // Every parameter rides in the query string; makeHTTPrequest POSTs it with an empty body
        // and throws AuthenticationException on a non-200 reply, and getToken maps the JSON body
        // to OAuthToken.
        String postUrl = this.formTokenEndPointUrl(granttype, authcode, refreshtoken, redirecturl, ctype);
        String json = FedAuthUtil.makeHTTPrequest(postUrl, FedAuthProviderType.PING);
        return FedAuthUtil.getToken(json);
    }

    @Override
    public OAuthToken getToken(String granttype, String authcode, String refreshtoken, String redirecturl, String clientid, String clientSecret) {
        // Same flow as the overload above, but with caller-supplied client credentials instead of
        // ones looked up by client type.
        String postUrl = this.formTokenEndPointUrl(granttype, authcode, refreshtoken, redirecturl, clientid, clientSecret);
        String json = FedAuthUtil.makeHTTPrequest(postUrl, FedAuthProviderType.PING);
        return FedAuthUtil.getToken(json);
    }

    @Override
    public void logout(String refreshtoken) {
    }

    private String formTokenEndPointUrl(String granttype, String authcode, String refreshtoken, String redirecturl, ClientType ctype) {
        ServiceProvider serviceProvider = this.serviceProviderStorage.retrieveByServiceProviderId("1");
        // Token calls go to the service provider's internal base URL, whereas login URLs use the
        // identity provider's external base URL.
        String endPointUrl = serviceProvider.getInternalBaseUrl();
        String tokenendpointurl = "";
        OAuthClient oauthClient;
        // compareToIgnoreCase returning 0 is a case-insensitive match, so "AUTHORIZATION_CODE"
        // also enters here and is sent as typed.
        if (granttype.compareToIgnoreCase("authorization_code")==0) {
            // WEB clients use the IMPLICIT-type client's id and secret and DEVICE clients the
            // AUTHCODE-type client's; any other client type throws IllegalArgumentException.
            if (ctype.getValue() == ClientType.WEB.getValue()) {
                oauthClient = this.oauthClientStorage.retrieveByType(OAuthClientType.IMPLICIT);
            } else {
                if (ctype.getValue() != ClientType.DEVICE.getValue()) {
                    throw new IllegalArgumentException();
                }

                oauthClient = this.oauthClientStorage.retrieveByType(OAuthClientType.AUTHCODE);
            }

            String url = endPointUrl + "/as/token.oauth2?" + "grant_type=" + "%s" + "&" + "client_id=" + "%s" + "&" + "client_secret=" + "%s" + "&" + "redirect_uri=" + "%s" + "&" + "code=" + "%s";
            tokenendpointurl = String.format(url, encode(granttype), encode(oauthClient.getClientId()), encode(oauthClient.getClientSecret()), encode(redirecturl), encode(authcode));
        }

        // The refresh request carries no client id or secret, only grant type, redirect URI and
        // refresh token.
        if (granttype.compareToIgnoreCase("refresh_token")==0) {
            String url = endPointUrl + "/as/token.oauth2?" + "grant_type=" + "%s" + "&" + "redirect_uri=" + "%s" + "&" + "refresh_token=" + "%s";
            tokenendpointurl = String.format(url, encode(granttype), encode(redirecturl), encode(refreshtoken));
        }

        // The two checks cannot both match; a grant type other than these two leaves the URL as
        // the empty string.
        return tokenendpointurl;
    }

    private String formTokenEndPointUrl(String granttype, String authcode, String refreshtoken, String redirecturl, String clientid, String clientSecret) {
        ServiceProvider serviceProvider = this.serviceProviderStorage.retrieveByServiceProviderId("1");
        String endPointUrl = serviceProvider.getInternalBaseUrl();
        String tokenendpointurl = "";
        // Same two grant types as above, but the authorization code request uses the caller's
        // clientid and clientSecret.
        if (granttype.compareToIgnoreCase("authorization_code")==0) {
            String url = endPointUrl + "/as/token.oauth2?" + "grant_type=" + "%s" + "&" + "client_id=" + "%s" + "&" + "client_secret=" + "%s" + "&" + "redirect_uri=" + "%s" + "&" + "code=" + "%s";
            tokenendpointurl = String.format(url, encode(granttype), encode(clientid), encode(clientSecret), encode(redirecturl), encode(authcode));
        }

        if (granttype.compareToIgnoreCase("refresh_token")==0) {
            String url = endPointUrl + "/as/token.oauth2?" + "grant_type=" + "%s" + "&" + "redirect_uri=" + "%s" + "&" + "refresh_token=" + "%s";
            tokenendpointurl = String.format(url, encode(granttype), encode(redirecturl), encode(refreshtoken));
        }

        return tokenendpointurl;
    }

    /**
     * Applies form URL encoding with UTF-8, e.g. "a b&c" becomes "a+b%26c". A null input returns
     * null, which String.format writes as the text "null". Every Java platform must support UTF-8,
     * so the catch only satisfies the checked exception.
     */
    static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private String formTokenValidationUrl(String accessToken) {
        ServiceProvider serviceProvider = this.serviceProviderStorage.retrieveByServiceProviderId("1");
        String endPointUrl = serviceProvider.getInternalBaseUrl();
        OAuthClient oauthClient = this.oauthClientStorage.retrieveByType(OAuthClientType.VALIDATION);
        // The validation grant type is a constant placed into the URL unencoded; only client id,
        // client secret and the token go through encode.
        String url = endPointUrl + "/as/token.oauth2?" + "grant_type=" + "urn:pingidentity.com:oauth2:grant_type:validate_bearer" + "&" + "client_id=" + "%s" + "&" + "client_secret=" + "%s" + "&" + "token=" + "%s";
        return String.format(url, encode(oauthClient.getClientId()), encode(oauthClient.getClientSecret()), encode(accessToken));
    }

    private OAuthAccessTokenResponse getSessionToken(String token) throws AuthenticationException {
        // A non-200 reply throws inside makeHTTPrequest, so only a successful validation body
        // reaches the deserializer.
        String response = FedAuthUtil.makeHTTPrequest(this.formTokenValidationUrl(token), FedAuthProviderType.PING);
        return FedAuthUtil.getAccessTokenResponse(response);
    }

    @Override
    public TokenAttributes getTokenAttributes(String token) {
        OAuthAccessTokenResponse responseToken = this.getSessionToken(token);
        // The user attributes value is itself JSON and is parsed a second time into
        // TokenAttributes; a parse failure becomes a 500 AuthenticationException.
        return FedAuthUtil.getTokenAttributes(responseToken.getUserAttributes());
    }

    @Override
    public String getFederatedUniqueIdFromToken(String token) {
        String regex = "[0-9A-Za-z]*";
        // Only letters and digits pass before any network call: "abc123" is validated and
        // "abc.def" is rejected with 401. An empty token also matches, since * allows zero
        // characters.
        if (token.matches(regex)) {
            OAuthAccessTokenResponse responseToken = this.getSessionToken(token);
            // The raw user attributes string from the validation reply is returned as the
            // federated id without further parsing.
            String ldapUid = responseToken.getUserAttributes();
            return ldapUid;
        } else {
            throw new AuthenticationException(APIMessageCode.AuthenticationError, Response.Status.UNAUTHORIZED, MessageFormat.format("User token:{0} not valid", token));
        }
    }
}
