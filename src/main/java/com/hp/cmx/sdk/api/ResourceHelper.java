/*
 * Wraps a cloud asset REST service in blocking Jersey calls: each request URL is built as baseUrl
 * plus a per-call version from RestApiCall plus a path fragment, and most requests carry the
 * static bearer token as an Authorization header. Many higher-level methods run a request, call
 * login() when the status is 401, and repeat it once with the new token. The connection settings
 * (host, port, email, properties file, token) are static and shared by every instance, as is the
 * memoized HTTP client, so a constructor call or login affects all instances. Folders are made
 * through the upload flow (uploadInitiate then uploadCommit), and downloads fetch numbered blocks
 * in order, then decrypt and decompress each one.
 */
package com.hp.cmx.sdk.api;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Maps;
import com.hp.cmx.api.model.APIAssetMetadata;
import com.hp.cmx.api.model.APISearchHit;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.AssetMetadata;
import com.hp.cmx.model.metadata.BlockManifestMetadata;
import com.hp.cmx.model.metadata.BlockRange;
import com.hp.cmx.model.metadata.BlockUploadType;
import com.hp.cmx.model.metadata.Device;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.metadata.UploadManifest;
import com.hp.cmx.model.metadata.UploadMetadata;
import com.hp.cmx.model.metadata.User;
import com.hp.cmx.model.metadata.WorkspaceType;
import com.hp.cmx.sdk.api.rest.RestApiCall;
import com.hp.cmx.sdk.login.Login;
import com.hp.cmx.sdk.model.AssetMetadataSummary;
import com.hp.cmx.sdk.model.AssetMetadataSummaryList;
import com.hp.cmx.sdk.model.BlockUploadTypes;
import com.hp.cmx.sdk.model.ContentBlockMetadata;
import com.hp.cmx.sdk.util.MultipartStreamWrapper;
import com.hp.sync.common.model.EncodedMultivaluedMapImpl;
import com.hp.sync.common.model.MetadataSignatureType;
import com.hp.sync.crypto.CryptoKey;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.util.CompressionUtil;
import com.hp.sync.util.JsonSerializer;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.client.urlconnection.HttpURLConnectionFactory;
import com.sun.jersey.client.urlconnection.URLConnectionClientHandler;
import com.sun.jersey.multipart.FormDataBodyPart;
import com.sun.jersey.multipart.FormDataMultiPart;
import com.sun.jersey.multipart.file.StreamDataBodyPart;
import com.sun.jersey.multipart.impl.MultiPartWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ResourceHelper {

    public static final String TOP_DEVICE_FOLDER_NAME = "Synthetic Transaction Tool";
    /**
     * Text that getRootFolder and getTopLevelSyncFolder strip from list responses: only what
     * follows its first occurrence is parsed as JSON, and a body without it is parsed whole.
     */
    private static final String PREFIX = ")]}',\n";
    private static final String CURRENT_URI = "current/";
    private static final String CONFIG_URI = "config";
    /**
     * URLs are joined as baseUrl + version + fragments; baseUrl always ends in '/', so USERS_URI +
     * CURRENT_URI + PERMISSIONS_URI yields the path "/users/current/permissions/" after the
     * version.
     */
    private static final String DEVICES_URI ="/devices/";
    private static final String MOBILEWORKSPACES_URI = "/mobileworkspaces";

    private static final String USERS_URI = "/users/";
    private static final String PERMISSIONS_URI = "permissions/";
    private static final String ASSETS_URI = "/assets";
    private static final String NOTIFICATIONS_OPTIONS_URI = "/notifications/options";
    private static final String BLOCK_METADATA_URI  = "/blocks/metadata";
    private static final String ASSETS_UPLOAD_URI = "/assets/uploads/";
    private static final String ASSETS_SEARCH_URI = "/assets/search";

    /**
     * Applied to every URLConnection the client opens, and also set on the shared client by the
     * streaming downloadAsset.
     */
    private static final Integer CLIENT_CONNECT_TIMEOUT = 20000;//mSec
    private static final Integer CLIENT_READ_TIMEOUT = 20000;

    /**
     * Guava's memoize builds the Client on the first get() and hands back that same instance to
     * every later caller, across all instances of this class.
     */
    private static Supplier<Client> httpClient = Suppliers.memoize(new Supplier<Client>() {
        @Override
        public Client get() {
            // use the http.proxyHost and http.proxyPort properties to set the proxy
            final String proxyHost = System.getProperty("http.proxyHost");
            final String proxyPort = System.getProperty("http.proxyPort");
            final Proxy proxy = StringUtils.isEmpty(proxyHost)//
                                    ? null //
                                    : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort)));

            // Registers the multipart writer used by uploadBlock and the Jackson provider that
            // maps request and response entities such as APIAssetMetadata and Map to JSON.
            DefaultClientConfig configuration = new DefaultClientConfig();
            configuration.getClasses().add(MultiPartWriter.class);
            configuration.getClasses().add(FormDataMultiPart.class);
            configuration.getClasses().add(AssetMetadata.class);
            configuration.getClasses().add(JacksonJsonProvider.class);

            // Create new ClientHandler with the custom HttpURLConnectionFactory
            Client client = new Client(new URLConnectionClientHandler(new HttpURLConnectionFactory() {
                @Override
                public HttpURLConnection getHttpURLConnection(URL url) throws IOException {
                    // The proxy is picked for each URL, so each host gets its own choice.
                    Proxy p = proxy;
                    try {
                        // With no fixed proxy, the default ProxySelector is asked for this URL and
                        // its first entry is used, falling back to a direct connection when that
                        // entry is null.
                        if (p == null) {
                            List<Proxy> proxies = ProxySelector.getDefault().select(url.toURI());
                            if (proxies != null) p = proxies.get(0);
                            if (p == null) p = Proxy.NO_PROXY;
                        }

                        URLConnection urlConnection = url.openConnection(p);
                        // Both timeouts are 20 seconds per connection; a long-poll or slow block
                        // download longer than that fails with a timeout.
                        urlConnection.setConnectTimeout(CLIENT_CONNECT_TIMEOUT);
                        urlConnection.setReadTimeout(CLIENT_READ_TIMEOUT);
                        return (HttpURLConnection) urlConnection;
                    }
                    catch (URISyntaxException ex) {
                        // The factory method may only throw IOException, so a URL that cannot
                        // become a URI is wrapped rather than thrown as URISyntaxException.
                        throw new IOException(ex);
                    }
                }
            }),configuration);
            // A client-level connect timeout of 60 seconds, alongside the 20-second values the
            // factory sets on each connection it opens.
            client.setConnectTimeout(60000); // in ms
            return client;
        }
    });

    /**
     * Static and shared: every constructor call overwrites host, port and emailAddress, and the
     * static login methods read them, so the last constructed instance decides where login goes.
     */
    private static String emailAddress;
    private static String host;
    private static String port = "443";
    /**
     * Null until a login succeeds; until then String.format sends the header value "Bearer null".
     */
    private static String accessToken = null;
    private static String propertiesFileName = null;

    /**
     * Per instance and always ending in '/', so version strings are appended directly after it.
     */
    private String baseUrl = null;

    public ResourceHelper(String url, String email) throws MalformedURLException {
        URL u = new URL(url);
        host = u.getHost();
        int p = u.getPort();
        if (p != -1) {
            port = Integer.toString(p);
        }
        emailAddress = email;
        baseUrl = url + (url.endsWith("/") ? "" : "/");
    }

    /**
     * Leaves baseUrl null, so URLs built by the instance request methods begin with the text
     * "null"; the static fields keep whatever values they already hold.
     */
    public ResourceHelper() {
    }

    /**
     * Builds the header value from the current static token; loginName is not read.
     */
    public String authenticateUserThroughOAuth(String loginName) {
        return String.format("Bearer %s", accessToken);
    }

    /**
     * Parses input as a JSON object and returns the value's toString(); for a nested object that
     * is its JSON text, which getUserKey parses again. Input that is not a JSON object fails with
     * a ClassCastException.
     */
    private static String parseJson(String input, String key) throws ParseException {
        JSONParser parser = new JSONParser();
        Object obj = parser.parse(input);
        JSONObject jsonObject =  (JSONObject) obj;
        return jsonObject.get(key).toString();
    }

    /**
     * Three outcomes: true for the expected status, false for 401 so callers can log in and retry,
     * and a RuntimeException carrying the status code and body for anything else.
     */
    private static boolean isResponseValid(ClientResponse.Status status, String response, ClientResponse.Status expectedStatus) {
        if (status.equals(expectedStatus))
            return true;

        if (status.equals(ClientResponse.Status.UNAUTHORIZED))
            return false;

        String errmsg = "Failed to process the request, status: " + status.getStatusCode() + ". Response: " + response;
        throw new RuntimeException(errmsg);
    }
    /**
     * Quotes and backslashes in deviceName are escaped, so the body stays valid JSON.
     * The nativeIdentifier is 10 random letters and digits, new on each call.
     */
    public static String createDeviceMetadata(String deviceName) {
        // Only name and nativeIdentifier change between calls; every other field is a fixed
        // literal, and conflictDetectionType is sent as the string "4".
        return new StringBuilder().append("{\"name\":\"")
                .append(AdminApi.escapeJson(deviceName)).append("\",")
                .append("\"agentVersion\":\"2.0.0\",")
                .append("\"deviceManufacturer\" : \"Hewlett-Packard\",")
                .append("\"deviceModel\" : \"Synthetic Tool\",")
                .append("\"nativeIdentifier\":\"").append(RandomStringUtils.random(10, true, true)).append("\",")
                .append("\"platformType\":\"WINDOWS\",")
                .append("\"deviceType\":\"PC\",")
                .append("\"operatingSystemName\":\"Windows 7\",")
                .append("\"operatingSystemVersion\":\"1.0\" ,")
                .append("\"conflictDetectionType\":\"4\"}").toString();
    }

    /**
     * Returns the single memoized client shared by every instance.
     */
    public Client getClient()
    {
        return httpClient.get();
    }

    /**
     * Expects 200; on 401 it logs in and repeats the call once, and a second non-200 throws an
     * Exception with status and body. Any other first failure arrives as the RuntimeException from
     * isResponseValid. Every error is printed to stderr and rethrown unchanged.
     */
    public String getUserId() throws Exception {
        try {
            ClientResponse clientResp = this.getCurrentUser(null);
            // The body is read before the status check so it can go into the error message.
            String output = clientResp.getEntity(String.class);
            ClientResponse.Status status = clientResp.getClientResponseStatus();
            String userId;
            if (isResponseValid(status, output, ClientResponse.Status.OK)) {
                userId = parseJson(output, "userId");
            }
            else {
                // login() replaces the static accessToken, and getCurrentUser formats the header
                // on each call, so the retry sends the new token.
                login();

                //redo the operation
                clientResp = getCurrentUser(null);
                output = clientResp.getEntity(String.class);
                status = clientResp.getClientResponseStatus();
                if (!status.equals(ClientResponse.Status.OK)) {
                    String errmsg = "Failed to process request, status: " + status.getStatusCode() + ". Response: " + output;
                    throw new Exception(errmsg);
                }

                userId = parseJson(output, "userId");
            }
            return userId;
        }
        catch (Exception e) {
            System.err.println("Get Current User API failed: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Same login-and-retry pattern as getUserId, but success is 201 CREATED and the result is the
     * "deviceId" field of the response.
     */
    public String createUserDevice(String deviceMetadata) throws Exception {
        try {
            ClientResponse clientResp = this.createDevice(deviceMetadata);
            String output = clientResp.getEntity(String.class);
            ClientResponse.Status status = clientResp.getClientResponseStatus();
            String deviceId;
            if (isResponseValid(status, output, ClientResponse.Status.CREATED)) {
                deviceId = parseJson(output, "deviceId");
            }
            else {
                login();

                //re-do the create operation
                clientResp = createDevice(deviceMetadata);
                output = clientResp.getEntity(String.class);
                status = clientResp.getClientResponseStatus();
                if (!status.equals(ClientResponse.Status.CREATED)) {
                    String errmsg = "Failed to process request, status: " + status.getStatusCode() + ". Response: " + output;
                    throw new Exception(errmsg);
                }

                deviceId = parseJson(output, "deviceId");
            }
            return deviceId;
        }
        catch (Exception e) {
            System.err.println("Create Device API failed: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Sends the Device header so the response includes the user key. The "userKey" field is a
     * nested object, so it is parsed twice: a body of {"userKey":{"keyData":"k"}} gives
     * "{\"keyData\":\"k\"}" and then "k".
     */
    public String getUserKey(String deviceId) throws Exception {
        try {
            ClientResponse clientResp = this.getCurrentUser(deviceId);
            String output = clientResp.getEntity(String.class);
            ClientResponse.Status status = clientResp.getClientResponseStatus();
            String userKey;
            if (isResponseValid(status, output, ClientResponse.Status.OK)) {
                String userkeyjson =  parseJson(output, "userKey");
                userKey = parseJson(userkeyjson, "keyData");
            }
            else {
                login();

                //redo the get operation
                clientResp = getCurrentUser(deviceId);
                output = clientResp.getEntity(String.class);
                status = clientResp.getClientResponseStatus();
                if (!status.equals(ClientResponse.Status.OK)) {
                    String errmsg = "Failed to process request, status: " + status.getStatusCode() + ". Response: " + output;
                    throw new Exception(errmsg);
                }

                String userkeyjson =  parseJson(output, "userKey");
                userKey = parseJson(userkeyjson, "keyData");
            }

            return userKey;
        }
        catch (Exception e) {
            System.err.println("Get Current User API With device header failed: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Find-or-create by exact name among the top-level folders. With a device, the listing is
     * filtered by its deviceId and a newly created folder goes into the BACKUP workspace; with a
     * null device, the listing is unfiltered and createFolder uses SYNC.
     */
    public APIAssetMetadata getRootFolder(String folderName, User user, Device device) throws Exception {
        APIAssetMetadata rootFolder = null;

        try {
       //get details about the folders on the cloud under the root
        ClientResponse clientResp = getFolders(device);
        String foldersResponseBody = clientResp.getEntity(String.class);
        // A 401 here causes one login and one repeat of the listing; any other non-200 throws from
        // isResponseValid before the retry.
        if (!isResponseValid(clientResp.getClientResponseStatus(), foldersResponseBody, ClientResponse.Status.OK)) {
            login();

            //redo the get operation
            clientResp = getFolders(device);
            foldersResponseBody = clientResp.getEntity(String.class);
            ClientResponse.Status status = clientResp.getClientResponseStatus();
            if (!status.equals(ClientResponse.Status.OK)) {
                String errmsg = "Failed to process request, status: " + status.getStatusCode() + ". Response: " + foldersResponseBody;
                throw new Exception(errmsg);
            }

        }


            //remove javascript hijacking prefix
            int index = foldersResponseBody.indexOf(PREFIX);
            String jsonOutput = foldersResponseBody;
            // The prefix is searched anywhere in the body, and parsing starts just after its first
            // occurrence.
            if (index != -1) {
                jsonOutput = jsonOutput.substring(index + PREFIX.length());
            }

            // The body is encoded back to UTF-8 bytes because this deserialize overload takes a
            // byte array plus a TypeReference for the generic list type.
            AssetMetadataSummaryList rootFolders = JsonSerializer.deserialize(jsonOutput.getBytes("UTF-8"), new TypeReference<AssetMetadataSummaryList>() {
            });

            //use the folder if it's already there
            for (AssetMetadataSummary summary : rootFolders.getEntries()) {
                // A case-sensitive match where the first match wins, unlike getTopLevelSyncFolder,
                // which ignores case.
                if (folderName.equals(summary.getName()))
                {
                    // createdBy and modifiedBy come from the calling user, not from the listing;
                    // the signature and its type are copied from the summary unchanged.
                    rootFolder = new APIAssetMetadata();
                    rootFolder.setScopedAssetId(ScopedAssetId.fromString(summary.getScopedAssetId()));
                    rootFolder.setCreatedBy(user.getUserId());
                    rootFolder.setModifiedBy(user.getUserId());
                    rootFolder.setCreatedWhen(summary.getCreatedWhen());
                    rootFolder.setModifiedWhen(summary.getModifiedWhen());
                    rootFolder.setMetadataSignatureType(summary.getMetadataSignatureType());
                    rootFolder.setName(summary.getName());
                    rootFolder.setType(summary.getType());
                    // BACKUP is set whatever workspace the summary reports.
                    rootFolder.setWorkspaceType(WorkspaceType.BACKUP);
                    rootFolder.setMetadataSignature(summary.getMetadataSignature());
                    break;
                }
            }

            //create the folder otherwise
            if (rootFolder == null) {
                // Called with no parent, so the folder is created at the top level; its metadata
                // is read from the body of the 201 commit response.
                clientResp = createFolder(folderName, null, user, device);
                String output = clientResp.getEntity(String.class);
                if (!isResponseValid(clientResp.getClientResponseStatus(), output, ClientResponse.Status.CREATED)) {
                    login();

                    //re-do the create operation
                    clientResp = createFolder(folderName, null, user, device);
                    output = clientResp.getEntity(String.class);
                    ClientResponse.Status status = clientResp.getClientResponseStatus();
                    if (!status.equals(ClientResponse.Status.CREATED)) {
                        String errmsg = "Failed to process request, status: " + status.getStatusCode() + ". Response: " + output;
                        throw new Exception(errmsg);
                    }

                }
                rootFolder = JsonSerializer.deserialize(output, APIAssetMetadata.class);
            }

        }
        catch (Exception e) {
            System.err.println("Get Root Folder API failed: " + e.getMessage());
            throw e;
        }

        return rootFolder;
    }

    /**
     * Lists only the SYNC workspace and returns the first folder whose name matches ignoring case,
     * or null when none does; unlike getRootFolder it never creates one.
     */
    public APIAssetMetadata getTopLevelSyncFolder(String folderName, User user) throws Exception {
        APIAssetMetadata desiredFolder = null;
        try {
        //get details about the folders on the cloud under the root
        ClientResponse clientResp = getSyncFolders();
        String foldersResponseBody = clientResp.getEntity(String.class);
            if (!isResponseValid(clientResp.getClientResponseStatus(), foldersResponseBody, ClientResponse.Status.OK)) {
                login();

                //re-do the get operation
                clientResp = getSyncFolders();
                foldersResponseBody = clientResp.getEntity(String.class);
                ClientResponse.Status status = clientResp.getClientResponseStatus();
                if (!status.equals(ClientResponse.Status.OK)) {
                    String errmsg = "Failed to process request, status: " + status.getStatusCode() + ". Response: " + foldersResponseBody;
                    throw new Exception(errmsg);
                }

            }


        //remove javascript hijacking prefix
        int index = foldersResponseBody.indexOf(PREFIX);
        String jsonOutput = foldersResponseBody;
        if (index != -1) {
            jsonOutput = jsonOutput.substring(index + PREFIX.length());
        }

        // Same byte-array deserialization as in getRootFolder, after the same prefix stripping.
        AssetMetadataSummaryList rootFolders = JsonSerializer.deserialize(jsonOutput.getBytes("UTF-8"), new TypeReference<AssetMetadataSummaryList>() {
        });

        //use the folder if it's already there
        for (AssetMetadataSummary summary : rootFolders.getEntries()) {
            if (folderName.equalsIgnoreCase(summary.getName())) {
                desiredFolder = new APIAssetMetadata();
                desiredFolder.setScopedAssetId(ScopedAssetId.fromString(summary.getScopedAssetId()));
                desiredFolder.setCreatedBy(user.getUserId());
                desiredFolder.setModifiedBy(user.getUserId());
                desiredFolder.setCreatedWhen(summary.getCreatedWhen());
                desiredFolder.setModifiedWhen(summary.getModifiedWhen());
                // The signature type is forced to SHA1, and the signature is computed last from
                // getMetadataText() instead of being copied from the summary as getRootFolder
                // does.
                desiredFolder.setMetadataSignatureType(MetadataSignatureType.SHA1);
                desiredFolder.setName(summary.getName());
                desiredFolder.setSize(0L);
                desiredFolder.setType("FOLDER");
                // The workspace type is taken from the summary's string, not fixed, so a match
                // keeps its own workspace.
                desiredFolder.setWorkspaceType(WorkspaceType.fromString(summary.getWorkspaceType()));
                desiredFolder.setMetadataSignature(desiredFolder.computeMetadataSignature(desiredFolder.getMetadataSignatureType(), desiredFolder.getMetadataText()));
                break;
            }
        }
        }
        catch (Exception e) {
            System.err.println("Get Top-level Sync Folder API failed: " + e.getMessage());
            throw e;
        }
        return desiredFolder;
    }

    /**
     * Creates a folder under parentassetid, or reuses one with the same name: a 409 CONFLICT
     * response leads to fetching the existing folder's metadata instead. Either path returns the
     * server's APIAssetMetadata converted to AssetMetadata.
     */
    public AssetMetadata createBaseFolder(String folderName, String parentassetid, User user, Device device) throws Exception {
        try {
            //create the base folder, grab its assetId
            ClientResponse clientResp = createFolder(folderName, parentassetid, user, device);
            String responseBody = clientResp.getEntity(String.class);

            //re-use the folder if it already exists
            if (clientResp.getClientResponseStatus() == ClientResponse.Status.CONFLICT)
            {
                // The existing folder's id is the first value of the conflict response header.
                String baseFolderId = clientResp.getHeaders().get("Lynx-Conflicting-AssetId").get(0);

                //get the folder details
                String foldersUrl = baseUrl + RestApiCall.UploadAsset.getVersion() + "/assets/" + baseFolderId;
                Client client = httpClient.get();
                WebResource wr = client.resource(foldersUrl);

                WebResource.Builder builder = wr.accept("application/json");
                builder.header("Authorization", String.format("Bearer %s", accessToken));
                builder = builder.header("Device", device.getDeviceId().toString());

                clientResp = builder.get(ClientResponse.class);
                responseBody = clientResp.getEntity(String.class);
                // On 401, login() refreshes the token and the builder is rebuilt, so the retried
                // GET carries the new token and the same Device header.
                if (!isResponseValid(clientResp.getClientResponseStatus(), responseBody, ClientResponse.Status.OK)) {
                    login();

                    //re-do the get operation
                    builder = wr.accept("application/json");
                    builder.header("Authorization", String.format("Bearer %s", accessToken));
                    builder = builder.header("Device", device.getDeviceId().toString());

                    clientResp = builder.get(ClientResponse.class);
                    responseBody = clientResp.getEntity(String.class);
                }


            }
            else
            {
                // A non-conflict response must be 201; on 401 the whole createFolder upload is run
                // again after login.
                if (!isResponseValid(clientResp.getClientResponseStatus(), responseBody, ClientResponse.Status.CREATED)) {
                    login();

                    //re-do the create operation
                    clientResp = createFolder(folderName, parentassetid, user, device);
                    responseBody = clientResp.getEntity(String.class);
                    ClientResponse.Status status = clientResp.getClientResponseStatus();
                    if (!status.equals(ClientResponse.Status.CREATED)) {
                        String errmsg = "Failed to process request, status: " + status.getStatusCode() + ". Response: " + responseBody;
                        throw new Exception(errmsg);
                    }

                }
            }

            // Both paths end here with the body of either the created folder or the fetched
            // existing one.
            return JsonSerializer.deserialize(responseBody, APIAssetMetadata.class).toAssetMetadata();
        }
        catch (Exception e) {
            System.err.println("Create base folder failed: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Returns the raw response with no status check; the Device header is added only when deviceId
     * is non-null, which getUserKey relies on.
     */
    public ClientResponse getCurrentUser(String deviceId) throws Exception {
        Client client = httpClient.get();

        String url = baseUrl+ RestApiCall.GetCurrentUser.getVersion() + USERS_URI + CURRENT_URI;
        WebResource webResource = client.resource(url);
        WebResource.Builder builder = webResource.header("Authorization", String.format("Bearer %s", accessToken));
        if (deviceId!=null)
            builder.header("Device", deviceId);
        return builder.get(ClientResponse.class);
    }

    /**
     * Returns the raw response without a status check or retry; userIdString is placed into the
     * path as given.
     */
    public ClientResponse getDevices (String userIdString) throws Exception {
        Client client = httpClient.get();

        String url = baseUrl + RestApiCall.GetDevices.getVersion() + USERS_URI + userIdString + DEVICES_URI;
        WebResource webResource = client.resource(url);
        return webResource.header("Authorization", String.format("Bearer %s", accessToken)).get(ClientResponse.class);
    }

    /**
     * Like getDevices, but the path ends with the mobile workspaces fragment.
     */
    public ClientResponse getDevicesWorkspaces (String userIdString) throws Exception {
        Client client = httpClient.get();

        String url = baseUrl + RestApiCall.GetUserDevicesWorkspaces.getVersion() + USERS_URI + userIdString + MOBILEWORKSPACES_URI;
        WebResource webResource = client.resource(url);
        return webResource.header("Authorization", String.format("Bearer %s", accessToken)).get(ClientResponse.class);
    }

    /**
     * Raw response for the current user's permissions; no Device header and no retry.
     */
    public ClientResponse getCurrentUserPermissions() {
        Client client = httpClient.get();

        String url = baseUrl + RestApiCall.GetUserPermission.getVersion() + USERS_URI + CURRENT_URI + PERMISSIONS_URI;
        WebResource webResource = client.resource(url);
        return webResource.header("Authorization", String.format("Bearer %s", accessToken)).get(ClientResponse.class);
    }

    /**
     * status is wrapped in brackets for the userStatus parameter, e.g. "ACTIVE" becomes
     * "[ACTIVE]". The Device header is sent only when deviceId is non-null.
     */
    public ClientResponse getCurrentDeviceConfig(String deviceId, String status) throws Exception {
        MultivaluedMap<String, String> queryParams = new EncodedMultivaluedMapImpl();
        Client client = httpClient.get();

        String url = baseUrl + RestApiCall.GetCurrentDeviceConfig.getVersion() + DEVICES_URI + CURRENT_URI + CONFIG_URI;

        String statusParam="[" + status + "]";
        queryParams.add("userStatus", statusParam);

        WebResource webResource = client.resource(url).queryParams(queryParams);
        WebResource.Builder builder = webResource.type("application/json").accept(MediaType.APPLICATION_JSON_TYPE).header("Authorization", String.format("Bearer %s", accessToken));

        return (deviceId==null)? builder.get(ClientResponse.class) : builder.header("Device", deviceId).get(ClientResponse.class);

    }
    /**
     * POSTs the given JSON text, e.g. from createDeviceMetadata, and returns the raw response;
     * createUserDevice checks for 201.
     */
    public ClientResponse createDevice(String deviceMetadata) {
        Client client = httpClient.get();

        String devicesUrl = baseUrl + RestApiCall.CreateDevice.getVersion() + DEVICES_URI;
        WebResource webResource = client.resource(devicesUrl);
        WebResource.Builder builder = webResource.type("application/json").header("Authorization", String.format("Bearer %s", accessToken)).accept("application/json");
        return builder.post(ClientResponse.class, deviceMetadata);

    }


    /**
     * With a device, its id is appended as the deviceId query parameter; without one, every
     * top-level asset is listed.
     */
    private ClientResponse getFolders(Device device) {

        Client client = httpClient.get();

        String foldersUrl = baseUrl + RestApiCall.GetTopLevelAssets.getVersion() + ASSETS_URI;
        if (device != null) {
            foldersUrl = foldersUrl+"?deviceId="+device.getDeviceId().toString();
        }
        WebResource wr = client.resource(foldersUrl);

        return wr.header("Authorization", String.format("Bearer %s", accessToken)).get(ClientResponse.class);
    }

    /**
     * Lists top-level assets limited to the SYNC workspace through a query parameter.
     */
    private ClientResponse getSyncFolders() {

        Client client = httpClient.get();

        String assetsUrl = baseUrl + RestApiCall.GetTopLevelAssets.getVersion() + ASSETS_URI + "?workspaceTypes=SYNC";


        WebResource wr = client.resource(assetsUrl);

        return wr.header("Authorization", String.format("Bearer %s", accessToken)).get(ClientResponse.class);
    }

    /**
     * A folder is created as an upload with no content: uploadInitiate registers the metadata,
     * then uploadCommit sends an empty block list. A null parentAssetId gives a top-level folder.
     * The commit response is returned unchecked, while a non-201 initiate surfaces as the
     * UniformInterfaceException thrown by uploadInitiate.
     */
    private ClientResponse createFolder(String folderName, String parentAssetId, User user, Device device) throws Exception {

        Date createdDate = new Date();
        Date modifiedDate = new Date();
        APIAssetMetadata folderMetadata = new APIAssetMetadata();
        if (parentAssetId != null) {
            // ScopedAssetId.fromString parses the parent id string given by the caller.
            folderMetadata.setScopedParentId(ScopedAssetId.fromString(parentAssetId));
        }
        folderMetadata.setCreatedBy(user.getUserId());
        folderMetadata.setModifiedBy(user.getUserId());
        folderMetadata.setCreatedWhen(createdDate);
        folderMetadata.setModifiedWhen(modifiedDate);
        folderMetadata.setMetadataSignatureType(MetadataSignatureType.SHA1);
        folderMetadata.setName(folderName);
        folderMetadata.setSize(0L);
        folderMetadata.setType("FOLDER");
        // A null device means a SYNC folder; any device means BACKUP.
        folderMetadata.setWorkspaceType(device==null?WorkspaceType.SYNC:WorkspaceType.BACKUP);
        // The signature is set after every other field, from the SHA1 type and getMetadataText().
        folderMetadata.setMetadataSignature(folderMetadata.computeMetadataSignature(folderMetadata.getMetadataSignatureType(), folderMetadata.getMetadataText()));

        //do the upload initiate call
        UploadMetadata uploadMd = uploadInitiate(folderMetadata, user, device);

        //do the upload complete call
        ArrayList<BlockRange> blockRanges = new ArrayList<BlockRange>();
        // Empty block list, a fixed client context string and no content key; the uploadId ties
        // this commit to the initiate call above.
        UploadManifest uploadManifest = new UploadManifest.Builder().blocks(blockRanges).clientContext("ClientContext").uploadId(uploadMd.getUploadId()).contentKey(null).build();
        return uploadCommit(uploadManifest, device);

    }

    /**
     * Deletes the asset and, through recursive=true, its contents, sending the given deviceId as
     * the Device header. A status other than 204 only has its body read; the method still returns
     * normally.
     */
    public void deleteFolder(String assetId, String userId, String deviceId) throws Exception {
        try {
            String foldersUrl = baseUrl + RestApiCall.DeleteAsset.getVersion() + ASSETS_URI + "/" +assetId + "?recursive=true";
            Client client = httpClient.get();
            WebResource wr = client.resource(foldersUrl);
            WebResource.Builder builder = wr.type("application/json");

            //add auth header
            builder.header("Authorization", String.format("Bearer %s", accessToken));
            builder.header("Device", deviceId);

            ClientResponse response = builder.delete(ClientResponse.class);
            if (response.getClientResponseStatus() != ClientResponse.Status.NO_CONTENT)
                response.getEntity(String.class);
        }
        catch (Exception e) {
            System.err.println("Could not delete test folder while cleaning up, assetid=" + assetId + ":" + e.getMessage());
            throw e;
        }
    }

    /**
     * POSTs the metadata and expects 201. When the server returns an uploadId and the asset has a
     * compound type, the caller's assetMetadata is changed in place: its scoped id is rebuilt from
     * the user's realm and locality plus the returned asset id. Any other status throws
     * UniformInterfaceException with the response.
     */
    public UploadMetadata uploadInitiate(APIAssetMetadata assetMetadata, User user, Device device) throws UniformInterfaceException, IOException {

        Client client = httpClient.get();
        WebResource r = client.resource(baseUrl + RestApiCall.UploadInitiate.getVersion() + ASSETS_UPLOAD_URI);
        WebResource.Builder builder = r.type("application/json").accept(MediaType.APPLICATION_JSON_TYPE).header("Authorization", String.format("Bearer %s", accessToken));
        if (device!=null)
            builder.header("Device", device.getDeviceId().toString());

        ClientResponse response = builder.post(ClientResponse.class, assetMetadata);
        if (response.getClientResponseStatus() == ClientResponse.Status.CREATED) {
            UploadMetadata uploadedMetadata = JsonSerializer.deserialize(response.getEntity(String.class), UploadMetadata.class);
            if ((uploadedMetadata.getUploadId() != null) && (null != assetMetadata.getCompoundType())) {
                assetMetadata.setScopedAssetId(ScopedAssetId.fromParts(user.getRealmId(), user.getLocalityId(),
                        AssetId.fromString(uploadedMetadata.getAssetId().toString())));
            }
            return uploadedMetadata;
        }

        throw new UniformInterfaceException(response);

    }


    /**
     * Needs the uploadId from uploadInitiate. It PUTs the block manifests and, on 200, returns the
     * server's list of upload types; any other status throws UniformInterfaceException. No Device
     * header is sent.
     */
    public List<BlockUploadType> uploadBlockMetadata(String uploadId, Collection<BlockManifestMetadata> blockMetadata) throws IOException,
            UniformInterfaceException {
        Client client = httpClient.get();
        WebResource webResource = client.resource(baseUrl + RestApiCall.UploadBlockMetadata.getVersion() + ASSETS_UPLOAD_URI  + uploadId + BLOCK_METADATA_URI);

        WebResource.Builder webResourceBuilder = webResource.type("application/json")
                                                            .accept("application/json")
                                                            .header("Authorization", String.format("Bearer %s", accessToken));

        // Response
        ClientResponse response =
                webResourceBuilder.put(ClientResponse.class, blockMetadata);

        // Response status
        if (response.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
            BlockUploadTypes types = JsonSerializer.deserialize(response.getEntity(String.class),
                                                                BlockUploadTypes.class);

            return types.getBlockUploadTypes();
        }

        throw new UniformInterfaceException(response);
    }

    /**
     * PUTs one block to .../uploads/{uploadId}/{blockNumber} as two form parts: "blockmetadata" as
     * JSON and "content" as an octet stream of the already encrypted bytes under the file name
     * "File1.txt".
     */
    public void uploadBlock(String uploadId, byte[] encryptedBytes, BlockManifestMetadata blockManifestMetadata, int blockNumber, Device device) throws IOException {
        Client client = getClient();
        WebResource r = client.resource(baseUrl + RestApiCall.UploadBlock.getVersion()  + ASSETS_UPLOAD_URI+ uploadId + "/" + blockNumber);
        WebResource.Builder builder = r.type("multipart/form-data").header("Authorization", String.format("Bearer %s", accessToken)).accept(
                MediaType.APPLICATION_JSON_TYPE);
        if (device!=null)
            builder.header("Device", device.getDeviceId().toString());

        FormDataMultiPart multipart = new FormDataMultiPart();
        multipart.bodyPart(new FormDataBodyPart("blockmetadata", blockManifestMetadata,
                                                MediaType.APPLICATION_JSON_TYPE)).bodyPart(new StreamDataBodyPart("content",
        new ByteArrayInputStream(encryptedBytes), "File1.txt",
        MediaType.APPLICATION_OCTET_STREAM_TYPE));

        ClientResponse response = builder.put(ClientResponse.class, multipart);
        // getClientResponseStatus() is null for a status code missing from the enum, so that case
        // is treated as failure alongside any non-2xx status.
        if (response.getClientResponseStatus() == null || response.getClientResponseStatus().getFamily() != Response.Status.Family.SUCCESSFUL) {
            throw new UniformInterfaceException(response);
        }
        // On success the response is closed to release the connection; on failure the response
        // goes to the caller inside the exception.
        response.close();

    }

    /**
     * PUTs the manifest to .../uploads/{uploadId}/commit and returns the raw response; callers
     * such as createFolder decide which status means success.
     */
    public ClientResponse uploadCommit(UploadManifest uploadManifest, Device device) throws ClientHandlerException, UniformInterfaceException,
            IOException {
        Client client = httpClient.get();
        String url = baseUrl + RestApiCall.CommitUpload.getVersion() + ASSETS_UPLOAD_URI + uploadManifest.getUploadId().toString() +
                "/commit";
        WebResource r = client.resource(url);
        WebResource.Builder builder = r.type("application/json").accept(MediaType.APPLICATION_JSON_TYPE).header("Authorization", String.format("Bearer %s", accessToken));
        if (device!=null)
            builder.header("Device", device.getDeviceId().toString());

        return builder.put(ClientResponse.class, uploadManifest);

    }



    /**
     * Example: assetId "a1", revId 3 and include "x" give
     * ".../assets/a1/revisions/3/metadata?include=x"; a null or empty include leaves the query
     * off. Any non-200 first answer, not only 401, leads to login and one retry, and a second
     * failure throws with status and body.
     */
    public APIAssetMetadata getAssetMetadataByRevId(String assetId, long revId, String include, String deviceId) throws Exception {
        String getAssetMetadataUri = baseUrl + RestApiCall.GetAssetMetadataByRevId.getVersion();
        if (StringUtils.isEmpty(include)){
            getAssetMetadataUri = getAssetMetadataUri + String.format("%s/%s/revisions/%s/metadata", ASSETS_URI,
                                                                      assetId, revId);
        }else{
            getAssetMetadataUri = getAssetMetadataUri + String.format("%s/%s/revisions/%s/metadata?include=%s",
                                                                      ASSETS_URI, assetId, revId, include);

        }
        Client client = httpClient.get();
        WebResource r = client.resource(getAssetMetadataUri);
        WebResource.Builder builder = r.header("Authorization", String.format("Bearer %s", accessToken)).accept(MediaType.APPLICATION_JSON_TYPE);
        if (deviceId!=null)
            builder.header("Device",deviceId);

        ClientResponse response = builder.get(ClientResponse.class);
        if (response.getClientResponseStatus() == ClientResponse.Status.OK) {
            // The JSON provider maps the body straight to APIAssetMetadata.
            return response.getEntity(APIAssetMetadata.class);
        }

        login();

        //re-do the get operation
        WebResource r2 = client.resource(getAssetMetadataUri);
        WebResource.Builder builder2 = r2.header("Authorization", String.format("Bearer %s", accessToken)).accept(MediaType.APPLICATION_JSON_TYPE);
        if (deviceId!=null)
            builder2.header("Device",deviceId);

        ClientResponse response2 = builder2.get(ClientResponse.class);
        // the entity is read twice below, so keep it in memory
        response2.bufferEntity();
        String output = response2.getEntity(String.class);
        ClientResponse.Status status = response2.getClientResponseStatus();
        if (status.equals(ClientResponse.Status.OK)) {
            return response2.getEntity(APIAssetMetadata.class);
        }
        String errmsg = "Failed to process request, status: " + status.getStatusCode() + ". Response: " + output;
        throw new Exception(errmsg);

    }

    /**
     * Asks the long-poll endpoint for SYNC notifications and returns the "url" field of the reply,
     * which getNotifications then polls. A 401 returns null; other non-200 statuses throw with an
     * empty body text in the message, since the body is not read first.
     */
    public String getNotificationOptions(String deviceId){
        String url = baseUrl + RestApiCall.GetNotificationOptions.getVersion()+ NOTIFICATIONS_OPTIONS_URI + "/longpoll";
        MultivaluedMap<String, String> queryParams = new EncodedMultivaluedMapImpl();
        queryParams.add("types", "{SYNC}");
        WebResource webResource = httpClient.get().resource(url).queryParams(queryParams);
        WebResource.Builder builder = webResource.header("Authorization", String.format("Bearer %s", accessToken)).header("Device", deviceId);
        ClientResponse response = builder.get(ClientResponse.class);
        String output = "";
        if(isResponseValid(response.getClientResponseStatus(), output, ClientResponse.Status.OK)) {
            Map responseBody = response.getEntity(Map.class);
            url = (String) responseBody.get("url");
            return url;
        }

        return null;
    }

    /**
     * Polls the url from getNotificationOptions. types is wrapped in braces, e.g. "SYNC" becomes
     * "{SYNC}"; since and timeout go as query parameters. Returns the parsed JSON on 200, an empty
     * map on 401, and throws on other statuses.
     */
    public Map getNotifications(String url, String deviceId, String types, int timeout, String lastChangeId) throws IOException {

        MultivaluedMap<String, String> queryParams = new EncodedMultivaluedMapImpl();
        queryParams.add("types", "{"+types+"}");
        queryParams.add("since", lastChangeId);
        queryParams.add("timeout", Integer.toString(timeout));

        WebResource webResource = httpClient.get().resource(url).queryParams(queryParams);
        WebResource.Builder builder = webResource.header("Authorization", String.format("Bearer %s", accessToken)).header("Device", deviceId);

        ClientResponse response = builder.get(ClientResponse.class);
        String output = response.getEntity(String.class);
        if(isResponseValid(response.getClientResponseStatus(), output, ClientResponse.Status.OK)) {
            return JsonSerializer.deserialize(output.getBytes("UTF-8"), Map.class);
        }
        return Maps.newHashMap();
    }

    /**
     * Returns the search result as a generic Map on 200, an empty map on 401, and throws from
     * isResponseValid on other statuses; userId is not read.
     */
    public Map searchAllAssets(String userId, String query) throws IOException {
        Client client = httpClient.get();
        String url = baseUrl+ RestApiCall.SearchAllAssets.getVersion() + ASSETS_SEARCH_URI;

        WebResource r = client.resource(url);
        MultivaluedMap<String, String> queryParams = new EncodedMultivaluedMapImpl();
        queryParams.add("query", query);
        WebResource.Builder builder = r.queryParams(queryParams).type("application/json").accept(MediaType.APPLICATION_JSON_TYPE).header("Authorization", String.format("Bearer %s", accessToken));

        ClientResponse response = builder.get(ClientResponse.class);
        String output = response.getEntity(String.class);

        if(isResponseValid(response.getClientResponseStatus(), output, ClientResponse.Status.OK)) {
            return JsonSerializer.deserialize(output.getBytes("UTF-8"), Map.class);
        }

        return Maps.newHashMap();
    }

    /**
     * The retry paths call this. It reuses the properties file name stored by the last
     * login(String...) call, and being synchronized on the class, concurrent refreshes through it
     * run one at a time.
     */
    public static synchronized void login() throws Exception {
        login(propertiesFileName);
    }

    /**
     * Stores the file name for later login() calls and logs in with the static host, port and
     * email set by the constructor. The new token replaces accessToken for every instance.
     */
    public static String login(String toolPropertiesFileName) throws Exception {
        propertiesFileName = toolPropertiesFileName;
        Login login = new Login(host, port, emailAddress, propertiesFileName);
        accessToken = login.login(propertiesFileName);
        return accessToken;
    }
    /**
     * The host, port and email parameters are used only for this login and are not stored; only
     * the file name and the resulting token are kept.
     */
    public static String login(String host, String port, String emailAddress, String toolPropertiesFileName) throws Exception {
         propertiesFileName = toolPropertiesFileName;
        Login login = new Login(host, port, emailAddress, propertiesFileName);
        accessToken = login.login(propertiesFileName);
        return accessToken;
    }
    /**
     * Deletes the named file in the user's home directory. File.delete returns false instead of
     * throwing when the file is missing, and that result is ignored; accessToken is left as it is.
     */
    public static void logout(String propertiesFileName) {
        String home = System.getProperty("user.home");
        try {
            File file = new File(home, propertiesFileName);
            file.delete();
        }catch (Exception e) {
            throw e;
        }
    }

    /**
     * Writes the asset into the caller's stream block by block, in order 0 to
     * getNumberOfBlocks()-1, so the output is the concatenation of the decrypted blocks. Each
     * block gets one login-and-retry on 401, and any other non-200 throws. The stream is flushed
     * but not closed; the caller owns it.
     */
    public void downloadAsset(APIAssetMetadata retrievedFileMetadata, WrappedKey assetKey, String deviceId, OutputStream fos) throws Exception {
        try {
            for (int block = 0; block < retrievedFileMetadata.getNumberOfBlocks(); block++) {

                //download the block (returns a multipart object)
                String blockUrl = new StringBuilder().append(baseUrl).append(RestApiCall.DownloadBlockByAssetVersion.getVersion()).append("/assets")
                        .append("/").append(retrievedFileMetadata.getScopedAssetId().toString())
                        .append("/revisions/").append(retrievedFileMetadata.getRevId()).append("/blocks/").append(block).toString();

                Client client = httpClient.get();
                // These setters act on the shared memoized client, so they also apply to every
                // later request made through it.
                client.setConnectTimeout(CLIENT_CONNECT_TIMEOUT.intValue()); //mSec
                client.setReadTimeout(CLIENT_READ_TIMEOUT.intValue());
                WebResource downloadResource = client.resource(blockUrl);

                ClientResponse blockDownloadResponse =
                        downloadResource.accept(MediaType.MULTIPART_FORM_DATA_TYPE).header("Authorization", String.format("Bearer %s", accessToken)).
                                header("Device", deviceId).get(ClientResponse.class);

                if (blockDownloadResponse.getClientResponseStatus() != ClientResponse.Status.OK) {
                    // Only 401 gets a retry; any other failing status ends the whole download with
                    // an exception naming the block.
                    if (blockDownloadResponse.getClientResponseStatus() != ClientResponse.Status.UNAUTHORIZED)
                        throw new Exception("Block download API failed for block " + block);

                    login();
                    // The retry reuses the same resource; only the Authorization header changes,
                    // since the token is formatted again after login.
                    blockDownloadResponse =
                            downloadResource.accept(MediaType.MULTIPART_FORM_DATA_TYPE).header("Authorization", String.format("Bearer %s", accessToken)).
                                    header("Device", deviceId).get(ClientResponse.class);

                    if (blockDownloadResponse.getClientResponseStatus() != ClientResponse.Status.OK) {
                        System.err.println("Download Block API failed: " + blockDownloadResponse.getEntity(String.class));
                        throw new Exception();
                    }
                }

                try {
                //get the content stream from the API call
                InputStream is = blockDownloadResponse.getEntityInputStream();

                //create a MultipartStream wrapper which will allow us to parse the Multipart Stream
                MultipartStreamWrapper blockMultipart = new MultipartStreamWrapper(is, blockDownloadResponse.getHeaders().get("Content-Type").get(0));
                blockMultipart.init();

                //read past the part headers
                blockMultipart.getHeaders();

                //get the part content : the metadata part (part 1)
                ContentBlockMetadata blockContentMetadata = blockMultipart.getAssetMetadata();

                // A response without a second part writes nothing for this block, and the loop
                // moves to the next one.
                if (blockMultipart.nextPart() != true)
                    continue;

                //read past the part headers
                blockMultipart.getHeaders();

                //get the part content: the content part (part 2)
                try (ByteArrayOutputStream byteStream = blockMultipart.getContentPart()) {
                    byte[] downloadedBytes;
                    downloadedBytes = byteStream.toByteArray();
                    // The block is decrypted with a key unwrapped by assetKey, then decompressed,
                    // before it is written.
                    byte[] rawBlock = decryptBlock(downloadedBytes, assetKey, blockContentMetadata);

                    //write to file
                    fos.write(rawBlock);
                }
                } finally {
                    // The finally closes each block's response, including on the continue path, so
                    // connections are released block by block.
                    blockDownloadResponse.close();
                }

            }

            fos.flush();
        }
        catch (IOException e) {
            System.err.println("Download file failed: " + e.getMessage());
            System.err.println("Asset: "+retrievedFileMetadata.getName());

            throw e;
        }
    }

    /**
     * Same block loop as the streaming variant, collected into memory. Here there is no login
     * retry: any non-200 block response throws at once.
     */
    public byte[] downloadAsset(APIAssetMetadata retrievedFileMetadata, WrappedKey assetKey, String deviceId) throws Exception {
        ByteArrayOutputStream fos = null;
        try {
            fos =
                    new ByteArrayOutputStream(1024);
            for (int block = 0; block < retrievedFileMetadata.getNumberOfBlocks(); block++) {

                //download the block (returns a multipart object)
                String blockUrl = new StringBuilder().append(baseUrl).append(RestApiCall.DownloadBlockByAssetVersion.getVersion()).append("/assets")
                        .append("/").append(retrievedFileMetadata.getScopedAssetId().toString())
                        .append("/revisions/").append(retrievedFileMetadata.getRevId()).append("/blocks/").append(block).toString();

                Client client = httpClient.get();
                WebResource downloadResource = client.resource(blockUrl);

                ClientResponse blockDownloadResponse =
                        downloadResource.accept(MediaType.MULTIPART_FORM_DATA_TYPE).header("Authorization", String.format("Bearer %s", accessToken)).
                                header("Device", deviceId).get(ClientResponse.class);

                //get the content stream from the API call
                InputStream is = blockDownloadResponse.getEntityInputStream();

                if (blockDownloadResponse.getClientResponseStatus() != ClientResponse.Status.OK) {
                    blockDownloadResponse.close();
                    throw new Exception("Block download API failed for block " + block);
                }

                try {
                //create a MultipartStream wrapper which will allow us to parse the Multipart Stream
                MultipartStreamWrapper blockMultipart = new MultipartStreamWrapper(is, blockDownloadResponse.getHeaders().get("Content-Type").get(0));
                blockMultipart.init();

                //read past the part headers
                blockMultipart.getHeaders();

                //get the part content : the metadata part (part 1)
                ContentBlockMetadata blockContentMetadata = blockMultipart.getAssetMetadata();

                if (blockMultipart.nextPart() != true)
                    continue;

                //read past the part headers
                blockMultipart.getHeaders();

                //get the part content: the content part (part 2)
                try (ByteArrayOutputStream byteStream = blockMultipart.getContentPart()) {
                    byte[] downloadedBytes;
                    downloadedBytes = byteStream.toByteArray();
                    byte[] rawBlock = decryptBlock(downloadedBytes, assetKey, blockContentMetadata);

                    //write to output stream
                    fos.write(rawBlock);
                }
                } finally {
                    blockDownloadResponse.close();
                }

            }

            fos.flush();
            // The whole decrypted asset is returned as one array, so memory use grows with the
            // asset size.
            return fos.toByteArray();
        }
        catch (Exception e) {
            System.err.println("Download file failed: " + e.getMessage());
            throw e;
        }
        finally {
            if (fos != null)
                fos.close();
        }
    }

    /**
     * Returns null for a null or empty block, a null or invalid asset key, or a missing or invalid
     * block key. Otherwise the block key is unwrapped with the asset key, used to decrypt, and the
     * plaintext is decompressed into a new buffer.
     */
    public byte[] decryptBlock(byte[] encryptedBlock, WrappedKey assetKey, ContentBlockMetadata metadata) throws IOException,
            DataFormatException {
        if (null == encryptedBlock || null == encryptedBlock || 0 == encryptedBlock.length) {
            return null;
        }
        if (null == assetKey || !assetKey.validate()) {
            return null;
        }
        if (null == metadata.getBlockKey() || !metadata.getBlockKey().validate()) {
            return null;
        }
        WrappedKey unwrappedBlockKey = metadata.getBlockKey().unwrapWith(assetKey);
        CryptoKey blockKey = new CryptoKey(unwrappedBlockKey);
        blockKey.setMode((byte) 2);

        byte[] decryptedBytes = blockKey.decrypt(encryptedBlock);
        ByteArrayOutputStream outputStreamRaw = new ByteArrayOutputStream();
        // decompress writes into outputStreamRaw, whose bytes are the returned raw block.
        CompressionUtil.decompress(decryptedBytes, outputStreamRaw);
        return outputStreamRaw.toByteArray();

    }

    /**
     * Parses the body from its first '[' onward, which skips any text before the JSON array. The
     * status is not checked; a body with no '[' makes substring(-1) throw
     * StringIndexOutOfBoundsException.
     */
    public List<APISearchHit> searchAssets(String query) throws Exception {
        Client client = httpClient.get();


        String url = baseUrl+ RestApiCall.SearchAllAssets.getVersion() + ASSETS_SEARCH_URI;

        WebResource r = client.resource(url);
        MultivaluedMap<String, String> queryParams = new EncodedMultivaluedMapImpl();
        queryParams.add("query", query);
        WebResource.Builder builder = r.queryParams(queryParams).type("application/json").accept(MediaType.APPLICATION_JSON_TYPE).header("Authorization", String.format("Bearer %s", accessToken));

        try {
            ClientResponse response = builder.get(ClientResponse.class);
            String output = response.getEntity(String.class);

            int index = output.indexOf("[");
            String searches = output.substring(index);

            return JsonSerializer.deserialize(searches.getBytes("UTF-8"), new TypeReference<List<APISearchHit>>(){});
        }
        catch (Exception e) {
            throw e;
        }
    }
    /**
     * Searches with results sorted by name and asks for an octet-stream body; the raw response is
     * returned for the caller to read.
     */
    public ClientResponse searchAssetsByDataAdmin(String query) throws IOException {
        Client client = httpClient.get();


        String url = baseUrl+ RestApiCall.SearchAllAssetsByDataAdmin.getVersion() + ASSETS_SEARCH_URI;

        WebResource r = client.resource(url);
        MultivaluedMap<String, String> queryParams = new EncodedMultivaluedMapImpl();
        List<String> accessList = new ArrayList<String>();
        queryParams.add("query", query);
        queryParams.add("sort", "{name}");
        try {
            WebResource webResource = httpClient.get().resource(url).queryParams(queryParams);
            WebResource.Builder builder = webResource.header("Authorization", String.format("Bearer %s", accessToken)).accept("application/octet-stream");
            return builder.get(ClientResponse.class);
        }
        catch (Exception e) {
            System.err.println("search all assets Failed: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Example: emailId "x" and status "ACTIVE" send query "{loginname:x}" and status "[ACTIVE]".
     * Returns the parsed users on 200, null on 401, and throws on other statuses.
     */
    public List<User> searchUser(String emailId, String status) throws Exception {
        /*
        Returns the list of result of user search for specified emailId and status
        Parameters: 1)emailId : the search criteria (string to be searched)
                    2)status : the status of the user
        */
        List<User> response_users = null;
        MultivaluedMap<String, String> queryParams = new EncodedMultivaluedMapImpl();
        final String query = "{loginname:" + emailId + "}";
        String statusParam = "[" + status + "]";
        queryParams.add("query", query);
        queryParams.add("status", statusParam);
        ClientResponse response = httpClient.get().resource(baseUrl + RestApiCall.UserSearch.getVersion()+ USERS_URI).queryParams(queryParams).accept(MediaType.APPLICATION_JSON_TYPE).header("Authorization", String.format("Bearer %s", accessToken)).get(ClientResponse.class);
        String output = response.getEntity(String.class);
        if(isResponseValid(response.getClientResponseStatus(), output, ClientResponse.Status.OK)) {
            // JsonSerializer.stripPrefix is applied here, whereas getRootFolder strips PREFIX with
            // its own index search.
            String json = JsonSerializer.stripPrefix(output);
            response_users = JsonSerializer.deserialize(json.getBytes("UTF-8"), new TypeReference<List<User>>(){});
        }
        return response_users;

    }
}
