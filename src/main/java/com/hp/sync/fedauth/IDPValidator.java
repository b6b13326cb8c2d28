package com.hp.sync.fedauth;

import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.hp.sync.authentication.ServiceProviderStorage;
import com.hp.sync.common.api.exceptions.APIMessageCode;
import com.hp.sync.common.model.ServiceProvider;
import com.hp.sync.configuration.Configuration;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.net.UnknownHostException;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONObject;

/**
 * Does the IDP validation for partner creation.
 * Get the list of IDP visible to SSODSP reference and validates if partner id[IDP]
 * is listed among them or not.
 */
public class IDPValidator {
    /**
     *  API to get the IdP list.
     */
    private static final String SSODIRECTORYSERVICE = "/pf-ws/services/SSODirectoryService?";

    /**
     * Method name to be called to get the idp list
     */
    private static final String GETIDPLIST = "method=getIDPList";
    /**
     * Logger
     */
    private static final ISyncLogger LOGGER = LogManager.getLogger(IDPValidator.class);

    /**
     * Supplier to make a http client request. This is the one time creation 
     * of a util wrapper for making the request. N.B. the properties in the default client configuration
     * are not used in this instance.
     */
    private static Supplier<Client> httpClient = Suppliers.memoize(new Supplier<Client>() {
        @Override
        public Client get() {
            // Runs once: Suppliers.memoize caches the first Client, so every call in this class,
            // on every instance, shares that one Client.
            DefaultClientConfig configuration = new DefaultClientConfig();
            configuration.getClasses().add(JacksonJsonProvider.class);
            // you must have client singleton
            Client client = Client.create(new DefaultClientConfig());
            return client;
        }
    });
    private final ServiceProviderStorage serviceProviderStorage = new ServiceProviderStorage();

    /**
     * Check the partner id in the IDP list.
     * @param idpListXML
     *            to parse and verify the partner id
     * @param partnerId
     *            to search in the idp list XML
     * @return true|false
     */

    private boolean checkPartnerIdExistence(String idpListXML, String partnerId) {
        // A plain substring scan, not XML parsing. Only entityId elements written with exactly
        // this xsi:type attribute are seen, and the comparison is exact and case-sensitive. For
        // <entityId xsi:type="xsd:string">abc</entityId> the extracted id is abc.
        boolean found = false;
        String searchStartString = "<entityId xsi:type=\"xsd:string\">";
        String searchEndString = "</entityId>";

        String entityId = null;

        Integer startIndex = 0;
        Integer endIndex = null;

        // Ends when indexOf finds no further opening tag. A null partnerId never matches, since
        // StringUtils.equals treats null as unequal to any string.
        while ((startIndex = idpListXML.indexOf(searchStartString, startIndex)) > 0) {
            endIndex = idpListXML.indexOf(searchEndString, startIndex);
            entityId = idpListXML.substring(startIndex + searchStartString.length(), endIndex);
            if (StringUtils.equals(entityId, partnerId)) {
                found = true;
                break;
            }
            // The next search starts at the previous closing tag, so each element is read once.
            startIndex = endIndex;
        }
        return found;
    }

    /**
     * Get the list of IDP using REST API.
     * 
     * @param postUrlStr
     *            - Service Provider URL
     * @param username
     *            - targeted service provider's user name.
     * @param password
     *            - targeted service provider's password
     * @return - the list of IDP
     */
    private String getIDPList(String postUrlStr, String username, String password) {
        // Any client failure becomes a BadRequestException. An unknown host gets its own code, so
        // a bad base URL can be told apart from failed authentication.
        String response = "";
        ClientResponse clientResp;

        try {
            Client client = httpClient.get();
            WebResource r = client.resource(postUrlStr);
            r.addFilter(new HTTPBasicAuthFilter(username, password));
            clientResp = r.type(MediaType.TEXT_XML)
                .accept(MediaType.APPLICATION_XML_TYPE, MediaType.TEXT_XML_TYPE).get(ClientResponse.class);
        } catch (ClientHandlerException e) {
            // Jersey reports connection failures as ClientHandlerException, with the underlying
            // cause attached.
            if (e.getCause() instanceof UnknownHostException) {
                throw new BadRequestException(APIMessageCode.UnknownHostException);
            }
            throw new BadRequestException(APIMessageCode.BadAuthRequest);
        } catch (Exception e) {
            throw new BadRequestException(APIMessageCode.BadAuthRequest);
        }

        // Only 200 counts as success. Any other status, including other 2xx codes, is reported
        // with the response body as the message argument.
        if (clientResp.getClientResponseStatus() == ClientResponse.Status.OK) {
            response = clientResp.getEntity(String.class);
            return response;
        } else {
            String errorResponse = clientResp.getEntity(String.class);
            LOGGER.error("Error occured while getting the idp list." + errorResponse);
            throw new BadRequestException(APIMessageCode.ValidationError, new String[] { errorResponse });
        }
    }

    /**
     * Get Idp list from keycloak
     * @param postUrlStr
     *            the identity provider instance URL
     * @param token
     *            the bearer access token
     * @return the response body
     */
    private String getIDPListKeycloak(String postUrlStr, String token) {
        String response = "";
        ClientResponse clientResp;

        try {
            Client client = httpClient.get();
            WebResource r = client.resource(postUrlStr);
            // The token goes in a Bearer Authorization header. The status rule is the same as in
            // getIDPList.
            clientResp = r.accept(MediaType.APPLICATION_JSON_TYPE)
                .header("Authorization", "Bearer " + token).get(ClientResponse.class);
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            throw new BadRequestException(APIMessageCode.BadAuthRequest);
        }

        if (clientResp.getClientResponseStatus() == ClientResponse.Status.OK) {
            response = clientResp.getEntity(String.class);
            return response;
        } else {
            String errorResponse = clientResp.getEntity(String.class);
            LOGGER.error("Error occured while getting the idp list." + errorResponse);
            throw new BadRequestException(APIMessageCode.ValidationError, new String[] { errorResponse });
        }
    }

    /**
     * Create token.
     * @param baseUrl
     *            the URL of Service provider
     * @param username
     *            the user name for the password grant
     * @param password
     *            the password for the password grant
     * @return the access token
     */
    private String createToken(String baseUrl, String username, String password) {
        // Password grant against the realm's OpenID Connect token endpoint. The app client id and
        // secret go in Basic auth, and the user credentials go in the form body. With realm "demo"
        // the URL is baseUrl + "/auth/realms/demo/protocol/openid-connect/token".
        String tokenEndPt = "/auth/realms/%s/protocol/openid-connect/token";
        String realmName = Configuration.getStringProperty("keycloak.webClient.realmName");
        String cmxAppClientId =
            Configuration.getStringProperty("keycloak.appClient.lynxAgent.id");
        String cmxAppClientSecret =
            Configuration.getMEKEncryptedStringProperty("keycloak.appClient.lynxAgent.secret");
        String postUrl = baseUrl.concat(String.format(tokenEndPt, realmName));
        String accessToken = null;
        try {
            Client client = httpClient.get();
            MultivaluedMap formData = new MultivaluedMapImpl();
            formData.add("grant_type", "password");
            formData.add("username", username);
            formData.add("password", password);
            WebResource r = client.resource(postUrl);
            r.addFilter(new HTTPBasicAuthFilter(cmxAppClientId, cmxAppClientSecret));
            ClientResponse clientResp = r.type(MediaType.APPLICATION_FORM_URLENCODED)
                .accept(MediaType.APPLICATION_JSON).post(ClientResponse.class, formData);
            if (clientResp.getClientResponseStatus() != ClientResponse.Status.OK) {
                String errorResponse = clientResp.getEntity(String.class);
                LOGGER.error("Error occured while getting the token for validation."
                    + errorResponse);
                throw new BadRequestException(APIMessageCode.ValidationError, new String[] {
                    errorResponse
                });

            }
            String response = clientResp.getEntity(String.class);
            JSONObject jsonObj = new JSONObject(response);
            // A body without access_token makes getString throw, which the catch below turns into
            // BadAuthRequest.
            accessToken = jsonObj.getString("access_token");
            return accessToken;
        } catch (BadRequestException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            throw new BadRequestException(APIMessageCode.BadAuthRequest);
        }
    }

    /**
     * Validates the partnerId
     * 
     * @param partnerId
     *            the partner id to look up among the identity providers
     * @return the status of IDP that it exists or not.
     */
    public boolean isValid(String partnerId) {
        // Always uses the service provider stored under id "1"; its base URL and SSO directory
        // credentials serve both branches.
        ServiceProvider serviceProvider =
            serviceProviderStorage.retrieveByServiceProviderId("1");
        String baseUrl = serviceProvider.getInternalBaseUrl();
        String realmName = Configuration.getStringProperty("keycloak.webClient.realmName");
        String idpListUrl = "/auth/admin/realms/%s/identity-provider/instances/%s";
        String idp =
            Configuration.getStringProperty("authentication.serviceprovider.name");
        // This check is a substring search for "alias":"<partnerId>", so it relies on the JSON
        // being written without spaces around the colon.
        String aliasIdpString = String.format("\"alias\":\"%s\"", partnerId);
        String ssoDirectoryServiceId = serviceProvider.getSsoDirectoryServiceId();
        String ssoDirectoryServiceSharedSecret =
            serviceProvider.getSsoDirectoryServiceSharedSecret();
        // Matched case-insensitively; any other value falls to the SSO directory branch.
        if ("KEYCLOAK".equalsIgnoreCase(idp)) {
            // Realm r and partner p give baseUrl +
            // "/auth/admin/realms/r/identity-provider/instances/p".
            String endpointUrl =
                baseUrl.concat(String.format(idpListUrl, realmName, partnerId));
            // The SSO directory id and shared secret double as username and password for the
            // password grant.
            String token =
                createToken(baseUrl, ssoDirectoryServiceId, ssoDirectoryServiceSharedSecret);
            String response = getIDPListKeycloak(endpointUrl.toString(), token);
            return response.contains(aliasIdpString);
        } else {
            StringBuilder endpointUrl =
                new StringBuilder(baseUrl).append(SSODIRECTORYSERVICE).append(GETIDPLIST);
            // Get the entity list.
            // Let us call the API to get the list of IDPs and check for partner id in the response
            String idpListXML =
                getIDPList(endpointUrl.toString(), ssoDirectoryServiceId,
                    ssoDirectoryServiceSharedSecret);
            return checkPartnerIdExistence(idpListXML, partnerId);
        }
    }

}
