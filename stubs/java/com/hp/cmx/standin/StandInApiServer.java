/*
 * Stand-in for the service's REST API, which the repository does not hold: the calls the synthetic
 * transaction tool (com.hp.cmx.tools.synthetic.App), the SDK (com.hp.cmx.sdk) and the token login
 * (com.hp.cmx.tokengeneration) make, with the service's login page. HTTPS on loopback with a
 * self-signed certificate for localhost that keytool makes at the first start; users, devices,
 * workspace keys, uploads, blocks and tokens are kept in memory while it runs.
 *
 * Start: java com.hp.cmx.standin.StandInApiServer [port (8443)] [folder for keystore.p12 and
 * truststore.p12 (target/stand-in)]; clients run with -Djavax.net.ssl.trustStore=<folder>/truststore.p12.
 */
package com.hp.cmx.standin;

import com.google.common.collect.ImmutableMap;
import com.hp.cmx.api.model.APIAssetMetadata;
import com.hp.cmx.api.model.APISearchHit;
import com.hp.cmx.api.model.APISearchHits;
import com.hp.cmx.api.model.APIUserPermissionList;
import com.hp.cmx.api.model.ApiDevicesWorkspaces;
import com.hp.cmx.api.search.QueryUtil;
import com.hp.cmx.model.metadata.AccessPermission;
import com.hp.cmx.model.metadata.AccessPermissionType;
import com.hp.cmx.model.metadata.AccessScopeType;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.BlockManifestMetadata;
import com.hp.cmx.model.metadata.BlockRange;
import com.hp.cmx.model.metadata.BlockUploadType;
import com.hp.cmx.model.metadata.CurrentUser;
import com.hp.cmx.model.metadata.Device;
import com.hp.cmx.model.metadata.DeviceConfiguration;
import com.hp.cmx.model.metadata.DeviceStatus;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.metadata.SendType;
import com.hp.cmx.model.metadata.UploadId;
import com.hp.cmx.model.metadata.UploadManifest;
import com.hp.cmx.model.metadata.UploadMetadata;
import com.hp.cmx.model.metadata.User;
import com.hp.cmx.model.metadata.UserStatus;
import com.hp.cmx.model.metadata.Workspace;
import com.hp.cmx.model.metadata.WorkspaceType;
import com.hp.cmx.sdk.model.AssetMetadataSummary;
import com.hp.cmx.sdk.model.AssetMetadataSummaryList;
import com.hp.cmx.sdk.model.BlockUploadTypes;
import com.hp.cmx.sdk.model.ContentBlockMetadata;
import com.hp.sync.common.model.MetadataSignatureType;
import com.hp.sync.crypto.CryptoAlgorithm;
import com.hp.sync.crypto.CryptoKeyStack;
import com.hp.sync.crypto.CryptoSignature;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.util.JsonSerializer;
import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.multipart.FormDataMultiPart;
import com.sun.jersey.multipart.MultiPart;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

@Path("/")
public class StandInApiServer {

    /** The redirect URI registered for the tool's OAuth client: its local listener. */
    static final String REDIRECT_URI = "http://localhost:16389";
    private static final String SYNC_FOLDER = "Connected Files";
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();

    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();      // by email
    private static final Map<String, Account> CLIENTS = new ConcurrentHashMap<>();       // by url suffix
    private static final Map<String, Account> CODES = new ConcurrentHashMap<>();
    private static final Map<String, Account> ACCESS_TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, Account> REFRESH_TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, Asset> ASSETS = new ConcurrentHashMap<>();          // by scoped asset id
    private static final Map<String, Upload> UPLOADS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File folder = new File(args.length > 1 ? args[1] : "target/stand-in");
        start(port, folder);
        System.out.println("Stand-in API server on https://localhost:" + port + "/api; trust store "
                + new File(folder, "truststore.p12").getAbsolutePath());
    }

    /**
     * Serves the API under /api on 127.0.0.1:port. The certificate is made in folder on first use.
     */
    public static HttpsServer start(int port, File folder) throws Exception {
        HttpsServer server = httpsServer(port, folder);
        DefaultResourceConfig resources = new DefaultResourceConfig(StandInApiServer.class);
        resources.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
        server.createContext("/api", ContainerFactory.createContainer(HttpHandler.class, resources));
        // long polls hold their thread, so every exchange gets its own
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /** An HTTPS server (not started) on 127.0.0.1:port; shared with the other stand-ins of this package. */
    static HttpsServer httpsServer(int port, File folder) throws Exception {
        File keystore = new File(folder, "keystore.p12");
        if (!keystore.isFile()) {
            makeCertificate(folder, keystore);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return server;
    }

    /** A key pair for CN=localhost in keystore.p12 and its certificate alone in truststore.p12. */
    private static void makeCertificate(File folder, File keystore) throws IOException, InterruptedException {
        folder.mkdirs();
        String pass = new String(STORE_PASSWORD);
        File cert = new File(folder, "localhost.pem");
        keytool("-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", pass);
        keytool("-exportcert", "-rfc", "-alias", "localhost", "-keystore", keystore.getPath(), "-storepass", pass,
                "-file", cert.getPath());
        // no password protection on the trust store, so clients need only javax.net.ssl.trustStore
        keytool("-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE", "-J-Dkeystore.pkcs12.macAlgorithm=NONE",
                "-importcert", "-noprompt", "-alias", "localhost", "-file", cert.getPath(), "-storetype", "PKCS12",
                "-keystore", new File(folder, "truststore.p12").getPath(), "-storepass", pass);
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        for (String arg : args) {
            command.add(arg);
        }
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + command);
        }
    }

    // ---- token login: access lookup, login page, code and refresh grants ----

    @GET
    @Path("v2/access")
    public Response access(@QueryParam("emailAddress") String emailAddress) throws IOException {
        if (emailAddress == null || emailAddress.isEmpty()) {
            throw error(Status.BAD_REQUEST, "emailAddress is required");
        }
        return json(Status.OK, ImmutableMap.of("urlSuffix", account(emailAddress).urlSuffix), false);
    }

    @GET
    @Path("v2/oauth2/authorize/")
    public Response authorize(@QueryParam("response_type") String responseType, @QueryParam("client_id") String clientId,
                              @Context UriInfo uriInfo) throws IOException {
        if (!"code".equals(responseType) || clientId == null || !CLIENTS.containsKey(clientId)) {
            throw error(Status.BAD_REQUEST, "unknown client or response type");
        }
        URI loginPage = uriInfo.getBaseUriBuilder().path("v2/oauth2/login").queryParam("client_id", clientId).build();
        return json(Status.OK, loginPage.toString(), false);
    }

    /**
     * The login page. This stand-in asks for no password: it signs in the user the client id was
     * issued to and redirects to the client's registered redirect URI with a one-time code.
     */
    @GET
    @Path("v2/oauth2/login")
    public Response loginPage(@QueryParam("client_id") String clientId) {
        Account account = clientId == null ? null : CLIENTS.get(clientId);
        if (account == null) {
            throw error(Status.BAD_REQUEST, "unknown client");
        }
        String code = UUID.randomUUID().toString();
        CODES.put(code, account);
        return Response.status(302).location(URI.create(REDIRECT_URI + "/?code=" + code)).build();
    }

    @GET
    @Path("v2/oauth2/token/")
    public Response token(@QueryParam("grant_type") String grantType, @QueryParam("redirect_uri") String redirectUri,
                          @QueryParam("code") String code, @QueryParam("refresh_token") String refreshToken)
            throws IOException {
        if (!REDIRECT_URI.equals(redirectUri)) {
            throw error(Status.BAD_REQUEST, "redirect_uri does not match");
        }
        Account account = null;
        if ("authorization_code".equals(grantType) && code != null) {
            account = CODES.remove(code);
        } else if ("refresh_token".equals(grantType) && refreshToken != null) {
            account = REFRESH_TOKENS.remove(refreshToken);
        }
        if (account == null) {
            throw error(Status.UNAUTHORIZED, "invalid grant");
        }
        String accessToken = UUID.randomUUID().toString();
        String newRefreshToken = UUID.randomUUID().toString();
        ACCESS_TOKENS.put(accessToken, account);
        REFRESH_TOKENS.put(newRefreshToken, account);
        return json(Status.OK, ImmutableMap.of("access_token", accessToken, "refresh_token", newRefreshToken), false);
    }

    // ---- users and devices ----

    @GET
    @Path("{version: v[23]}/users/current/")
    public Response currentUser(@HeaderParam("Authorization") String authorization) throws IOException {
        Account account = authorized(authorization);
        CurrentUser user = new CurrentUser.Builder().userId(account.userId).roleId(account.roleId)
                .realmId(account.realmId).realmType(EntityType.CUSTOMER).firstName("Synthetic").lastName("User")
                .loginName(account.email).userKey(account.userKey).build();
        return json(Status.OK, user, false);
    }

    @GET
    @Path("v2/users/{userId}/devices/")
    public Response devices(@HeaderParam("Authorization") String authorization, @PathParam("userId") String userId)
            throws IOException {
        Account account = authorized(authorization);
        if (!account.userId.toString().equals(userId)) {
            throw error(Status.FORBIDDEN, "not the current user");
        }
        return json(Status.OK, account.devices, true);
    }

    /** The user's devices with the workspaces of each, as its device config has them. */
    @GET
    @Path("v3/users/{userId}/mobileworkspaces")
    public Response devicesWorkspaces(@HeaderParam("Authorization") String authorization, @PathParam("userId") String userId)
            throws IOException {
        Account account = authorized(authorization);
        if (!account.userId.toString().equals(userId)) {
            throw error(Status.FORBIDDEN, "not the current user");
        }
        List<Workspace> workspaces = new ArrayList<>();
        for (Device device : account.devices) {
            workspaces.add(new Workspace.Builder().wsId(account.syncWorkspaceId).wsType(WorkspaceType.SYNC)
                    .wsKey(account.syncWorkspaceKey).deviceId(device.getDeviceId()).build());
            workspaces.add(account.backupWorkspaces.get(device.getDeviceId()));
        }
        return json(Status.OK, new ApiDevicesWorkspaces.Builder().devices(account.devices).workspaces(workspaces).build(), true);
    }

    @GET
    @Path("v3/users/current/permissions/")
    public Response permissions(@HeaderParam("Authorization") String authorization) throws IOException {
        return json(Status.OK, new APIUserPermissionList.Builder().permissions(authorized(authorization).permissions).build(), true);
    }

    /** Users of the caller's realm whose login name matches {loginname:...} and whose status is in [...]. */
    @GET
    @Path("v2/users/")
    public Response searchUsers(@HeaderParam("Authorization") String authorization, @QueryParam("query") String query,
                                @DefaultValue("[ACTIVE]") @QueryParam("status") String status) throws IOException {
        Account account = authorized(authorization);
        Pattern loginName = pattern(query, "loginname");
        List<String> statuses = Arrays.asList(status.replaceAll("[\\[\\]\\s]", "").split(","));
        List<User> users = new ArrayList<>();
        for (Account other : ACCOUNTS.values()) {
            if (other.realmId.equals(account.realmId) && statuses.contains(other.status.name())
                    && loginName.matcher(other.email).matches()) {
                users.add(new User.Builder().userId(other.userId).roleId(other.roleId).realmId(other.realmId)
                        .realmType(EntityType.CUSTOMER).localityId(other.localityId).firstName("Synthetic")
                        .lastName("User").loginName(other.email).status(other.status).build());
            }
        }
        return json(Status.OK, users, true);
    }

    @POST
    @Path("v2/devices/")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response createDevice(@HeaderParam("Authorization") String authorization, String body) throws IOException {
        Account account = authorized(authorization);
        Device device = new Device.Builder(JsonSerializer.deserialize(body, Device.class)).deviceId(IdGenerator.newId())
                .userId(account.userId).status(DeviceStatus.ACTIVE).sysCreatedWhen(new Date()).build();
        account.backupWorkspaces.put(device.getDeviceId(), new Workspace.Builder().wsId(IdGenerator.newId())
                .wsType(WorkspaceType.BACKUP).deviceId(device.getDeviceId()).wsKey(account.newWorkspaceKey()).build());
        account.devices.add(device);
        return json(Status.CREATED, device, false);
    }

    /** The device's BACKUP workspace and the user's SYNC workspace, keys wrapped with the user key. */
    @GET
    @Path("v3/devices/current/config")
    public Response deviceConfig(@HeaderParam("Authorization") String authorization, @HeaderParam("Device") String device)
            throws IOException {
        Account account = authorized(authorization);
        Workspace backup = account.backupWorkspace(device);
        List<Workspace> workspaces = new ArrayList<>();
        workspaces.add(new Workspace.Builder().wsId(account.syncWorkspaceId).wsType(WorkspaceType.SYNC)
                .wsKey(account.syncWorkspaceKey).deviceId(backup.getDeviceId()).build());
        workspaces.add(backup);
        CryptoKeyStack keyStack = new CryptoKeyStack.Builder().mekId("1").addKey(account.userKey).build();
        return json(Status.OK, new DeviceConfiguration.Builder().workspaces(workspaces).keyStack(keyStack).build(), false);
    }

    // ---- assets: listing, upload, commit, metadata, blocks, delete, search ----

    @GET
    @Path("v3/assets")
    public Response topLevelAssets(@HeaderParam("Authorization") String authorization,
                                   @QueryParam("deviceId") String deviceId,
                                   @QueryParam("workspaceTypes") String workspaceTypes) throws IOException {
        Account account = authorized(authorization);
        Id device = deviceId == null ? null : account.backupWorkspace(deviceId).getDeviceId();
        List<AssetMetadataSummary> entries = new ArrayList<>();
        for (Asset asset : account.assets()) {
            APIAssetMetadata md = asset.metadata;
            if (md.getScopedParentId() == null
                    && (device == null || device.equals(asset.deviceId))
                    && (workspaceTypes == null || workspaceTypes.toUpperCase().contains(md.getWorkspaceType().name()))) {
                entries.add(new AssetMetadataSummary.Builder().scopedassetId(md.getScopedAssetId().toString())
                        .name(md.getName()).revId(md.getRevId().toString()).type(md.getType())
                        .status(md.getStatus().name()).metadataSignatureType(md.getMetadataSignatureType())
                        .metadataSignature(md.getMetadataSignature()).createdWhen(md.getCreatedWhen())
                        .modifiedWhen(md.getModifiedWhen()).size(md.getSize()).blockSize(md.getBlockSize())
                        .workspaceType(md.getWorkspaceType().name()).build());
            }
        }
        return json(Status.OK, new AssetMetadataSummaryList.Builder().entries(entries).count(entries.size()).build(), false);
    }

    @POST
    @Path("v3/assets/uploads/")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response initiateUpload(@HeaderParam("Authorization") String authorization, @HeaderParam("Device") String device,
                                   String body) throws IOException {
        Account account = authorized(authorization);
        APIAssetMetadata md = JsonSerializer.deserialize(body, APIAssetMetadata.class);
        try {
            md.validateMetadataSignature();
        } catch (BadRequestException e) {
            throw error(Status.BAD_REQUEST, "metadata signature mismatch");
        }
        Id deviceId = null;
        if (md.getWorkspaceType() == WorkspaceType.BACKUP) {
            deviceId = account.backupWorkspace(device).getDeviceId();
        } else if (md.getWorkspaceType() != WorkspaceType.SYNC) {
            throw error(Status.BAD_REQUEST, "workspaceType must be SYNC or BACKUP");
        }
        if (md.getScopedParentId() != null) {
            Asset parent = account.asset(md.getScopedParentId().toString());
            if (!"FOLDER".equals(parent.metadata.getType()) || parent.metadata.getWorkspaceType() != md.getWorkspaceType()) {
                throw error(Status.BAD_REQUEST, "parent is not a folder of this workspace");
            }
        }
        ScopedAssetId assetId = ScopedAssetId.fromParts(account.realmId, account.localityId, AssetId.generate());
        UploadId uploadId = UploadId.fromIds(account.localityId, assetId.getAssetId(), RevId.initial());
        md.setScopedAssetId(assetId);
        UPLOADS.put(uploadId.toString(), new Upload(account, deviceId, md));
        return json(Status.CREATED, new UploadMetadata.Builder().uploadId(uploadId).assetId(assetId)
                .blockSize(md.getBlockSize()).clientContext(md.getClientContext()).build(), false);
    }

    /** Every block announced is asked for in full (SENDBASE). */
    @PUT
    @Path("v3/assets/uploads/{uploadId}/blocks/metadata")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response blockMetadata(@HeaderParam("Authorization") String authorization,
                                  @PathParam("uploadId") String uploadId, String body) throws IOException {
        Upload upload = upload(authorized(authorization), uploadId);
        List<BlockUploadType> types = new ArrayList<>();
        for (BlockManifestMetadata block : JsonSerializer.deserializeToList(body.getBytes("UTF-8"), BlockManifestMetadata.class)) {
            upload.manifests.put(block.getBlockNumber(), block);
            types.add(new BlockUploadType.Builder().blockNumber(block.getBlockNumber()).uploadType(SendType.SENDBASE).build());
        }
        return json(Status.OK, new BlockUploadTypes.Builder().blockUploadTypes(types).build(), false);
    }

    @PUT
    @Path("v3/assets/uploads/{uploadId}/{blockNumber: [0-9]+}")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public Response uploadBlock(@HeaderParam("Authorization") String authorization, @PathParam("uploadId") String uploadId,
                                @PathParam("blockNumber") int blockNumber, FormDataMultiPart multipart) {
        Upload upload = upload(authorized(authorization), uploadId);
        BlockManifestMetadata manifest = upload.manifests.get(blockNumber);
        if (manifest == null || multipart.getField("content") == null) {
            throw error(Status.BAD_REQUEST, "block " + blockNumber + " has no metadata or content");
        }
        byte[] data = multipart.getField("content").getValueAs(byte[].class);
        CryptoSignature signature = new CryptoSignature(manifest.getBlockSignatureType());
        signature.update(data);
        if (!signature.digest().equals(manifest.getBlockSignature())) {
            throw error(Status.BAD_REQUEST, "block " + blockNumber + " does not match its signature");
        }
        upload.data.put(blockNumber, data);
        return Response.ok().build();
    }

    /** The committed ranges must hold every block of the asset, each received with its metadata. */
    @PUT
    @Path("v3/assets/uploads/{uploadId}/commit")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response commit(@HeaderParam("Authorization") String authorization, @PathParam("uploadId") String uploadId,
                           String body) throws IOException {
        Account account = authorized(authorization);
        Upload upload = upload(account, uploadId);
        UploadManifest manifest = JsonSerializer.deserialize(body, UploadManifest.class);
        APIAssetMetadata md = upload.metadata;
        List<Block> blocks = new ArrayList<>();
        for (BlockRange range : manifest.getBlocks()) {
            for (int n : range) {
                if (n != blocks.size() || !upload.data.containsKey(n)) {
                    throw error(Status.BAD_REQUEST, "block " + n + " is missing or out of order");
                }
                blocks.add(new Block(upload.manifests.get(n), upload.data.get(n)));
            }
        }
        int numberOfBlocks = md.getNumberOfBlocks() == null ? 0 : md.getNumberOfBlocks();
        if (blocks.size() != numberOfBlocks) {
            throw error(Status.BAD_REQUEST, blocks.size() + " blocks committed, " + numberOfBlocks + " expected");
        }
        // a name is taken once among the assets of one parent (top level: of one workspace and device)
        for (Asset sibling : account.assets()) {
            APIAssetMetadata s = sibling.metadata;
            if (s.getName().equals(md.getName()) && s.getWorkspaceType() == md.getWorkspaceType()
                    && Objects.equals(sibling.deviceId, upload.deviceId)
                    && String.valueOf(s.getScopedParentId()).equals(String.valueOf(md.getScopedParentId()))) {
                throw new WebApplicationException(Response.status(Status.CONFLICT).entity(md.getName() + " exists")
                        .type(MediaType.TEXT_PLAIN_TYPE).header("Lynx-Conflicting-AssetId", s.getScopedAssetId().toString()).build());
            }
        }
        UPLOADS.remove(uploadId);
        md.setRevId(new UploadId(uploadId).getRevId());
        md.setContentKey(manifest.getContentKey());
        md.setClientContext(manifest.getClientContext());
        md.setCreatedBy(account.userId);
        md.setModifiedBy(account.userId);
        ASSETS.put(md.getScopedAssetId().toString(), new Asset(account, upload.deviceId, md, blocks));
        if (md.getWorkspaceType() == WorkspaceType.SYNC) {
            account.changed();
        }
        return json(Status.CREATED, md, false);
    }

    @GET
    @Path("v3/assets/{assetId}")
    public Response assetMetadata(@HeaderParam("Authorization") String authorization,
                                  @PathParam("assetId") String assetId) throws IOException {
        return json(Status.OK, authorized(authorization).asset(assetId).metadata, false);
    }

    @GET
    @Path("v3/assets/{assetId}/revisions/{revId}/metadata")
    public Response revisionMetadata(@HeaderParam("Authorization") String authorization,
                                     @PathParam("assetId") String assetId, @PathParam("revId") String revId)
            throws IOException {
        return json(Status.OK, revision(authorized(authorization), assetId, revId).metadata, false);
    }

    /** Part one is the block's metadata, part two its stored (encrypted) bytes. */
    @GET
    @Path("v3/assets/{assetId}/revisions/{revId}/blocks/{blockNumber: [0-9]+}")
    @Produces(MediaType.MULTIPART_FORM_DATA)
    public Response downloadBlock(@HeaderParam("Authorization") String authorization,
                                  @PathParam("assetId") String assetId, @PathParam("revId") String revId,
                                  @PathParam("blockNumber") int blockNumber) throws IOException {
        Asset asset = revision(authorized(authorization), assetId, revId);
        if (blockNumber >= asset.blocks.size()) {
            throw error(Status.NOT_FOUND, "no block " + blockNumber);
        }
        Block block = asset.blocks.get(blockNumber);
        BlockManifestMetadata m = block.manifest;
        ContentBlockMetadata metadata = new ContentBlockMetadata.Builder().blockNumber(blockNumber)
                .blockKey(m.getBlockKey()).blockSignature(m.getBlockSignature()).blockSignatureType(m.getBlockSignatureType())
                .rawSignature(m.getRawSignature()).rawSignatureType(m.getRawSignatureType())
                .compressionType(m.getCompressionType()).rawDataSize(m.getRawDataSize()).dataSize(m.getDataSize()).build();
        MultiPart multipart = new MultiPart(MediaType.MULTIPART_FORM_DATA_TYPE)
                .bodyPart(JsonSerializer.serialize(metadata), MediaType.APPLICATION_JSON_TYPE)
                .bodyPart(block.data, MediaType.APPLICATION_OCTET_STREAM_TYPE);
        return Response.ok(multipart, MediaType.MULTIPART_FORM_DATA_TYPE).build();
    }

    @DELETE
    @Path("v3/assets/{assetId}")
    public Response delete(@HeaderParam("Authorization") String authorization, @PathParam("assetId") String assetId,
                           @QueryParam("recursive") boolean recursive) {
        Account account = authorized(authorization);
        account.asset(assetId);
        List<String> doomed = new ArrayList<>();
        doomed.add(assetId);
        // breadth first: each asset's children join the list after it
        for (int i = 0; i < doomed.size(); i++) {
            for (Asset asset : account.assets()) {
                ScopedAssetId parent = asset.metadata.getScopedParentId();
                if (parent != null && parent.toString().equals(doomed.get(i))) {
                    doomed.add(asset.metadata.getScopedAssetId().toString());
                }
            }
        }
        if (doomed.size() > 1 && !recursive) {
            throw error(Status.CONFLICT, "folder is not empty");
        }
        for (String id : doomed) {
            ASSETS.remove(id);
        }
        return Response.noContent().build();
    }

    @GET
    @Path("v2/assets/search")
    public Response search(@HeaderParam("Authorization") String authorization, @QueryParam("query") String query)
            throws IOException {
        return json(Status.OK, new APISearchHits.Builder().hits(hits(authorized(authorization).assets(), query)).build(),
                false);
    }

    /** The data admin's search: over the assets of the caller's realm, sorted by name (sort={name}). */
    @GET
    @Path("v4/assets/search")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public Response searchRealm(@HeaderParam("Authorization") String authorization, @QueryParam("query") String query,
                                @QueryParam("sort") String sort) throws IOException {
        Account account = authorized(authorization);
        if (!"name".equals(QueryUtil.getSort(sort, "name"))) {
            throw error(Status.BAD_REQUEST, "unsupported sort " + sort);
        }
        List<Asset> realm = new ArrayList<>();
        for (Asset asset : ASSETS.values()) {
            if (asset.account.realmId.equals(account.realmId)) {
                realm.add(asset);
            }
        }
        List<APISearchHit> hits = hits(realm, query);
        Collections.sort(hits, new Comparator<APISearchHit>() {
            @Override
            public int compare(APISearchHit a, APISearchHit b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return Response.ok(JsonSerializer.serialize(hits), MediaType.APPLICATION_OCTET_STREAM_TYPE).build();
    }

    private static List<APISearchHit> hits(Collection<Asset> assets, String query) {
        Pattern name = pattern(query, "name");
        List<APISearchHit> hits = new ArrayList<>();
        for (Asset asset : assets) {
            APIAssetMetadata md = asset.metadata;
            if (name.matcher(md.getName()).matches()) {
                hits.add(new APISearchHit.Builder().scopedAssetId(md.getScopedAssetId()).revId(md.getRevId())
                        .scopedParentId(md.getScopedParentId()).type(md.getType()).name(md.getName())
                        .size(md.getSize()).workspaceType(md.getWorkspaceType()).modifiedWhen(md.getModifiedWhen())
                        .status(md.getStatus()).build());
            }
        }
        return hits;
    }

    /** Queries like {name:*.txt}: field is the one field, matched as QueryUtil reads the value. */
    private static Pattern pattern(String query, String field) {
        Pattern pattern = null;
        String terms = query == null ? "" : query.trim().replaceAll("^\\{|\\}$", "");
        for (String term : terms.split(QueryUtil.QUERY_DELIM)) {
            String[] nameValue = term.split(QueryUtil.NAME_VALUE_DELIM, 2);
            if (nameValue.length != 2 || !field.equals(nameValue[0].trim())) {
                throw error(Status.BAD_REQUEST, "unsupported query " + query);
            }
            StringBuilder regex = new StringBuilder();
            for (char c : QueryUtil.parseValue(nameValue[1]).toCharArray()) {
                regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            }
            pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
        }
        return pattern;
    }

    // ---- notifications: SYNC changes by long poll ----

    @GET
    @Path("v2/notifications/options/longpoll")
    public Response longPollOptions(@HeaderParam("Authorization") String authorization, @Context UriInfo uriInfo)
            throws IOException {
        Account account = authorized(authorization);
        long changeId;
        synchronized (account) {
            changeId = account.changeId;
        }
        // the poll URL carries the change count of this call, so a commit made between this call
        // and the first poll is not missed
        return json(Status.OK, ImmutableMap.of("url", uriInfo.getBaseUriBuilder().path("v2/notifications/longpoll")
                .path(Long.toString(changeId)).build().toString()), false);
    }

    /** Answers CHANGE as soon as a SYNC commit is counted after since ("now": the options call), else TIMEOUT. */
    @GET
    @Path("v2/notifications/longpoll/{optionsChangeId}")
    public Response longPoll(@HeaderParam("Authorization") String authorization, @QueryParam("since") String since,
                             @PathParam("optionsChangeId") long optionsChangeId,
                             @DefaultValue("30") @QueryParam("timeout") int timeoutSeconds)
            throws IOException, InterruptedException {
        Account account = authorized(authorization);
        long deadline = System.currentTimeMillis() + timeoutSeconds * 1000L;
        long lastChangeId;
        synchronized (account) {
            long from = since == null || "now".equals(since) ? optionsChangeId : Long.parseLong(since);
            for (long wait; account.changeId <= from && (wait = deadline - System.currentTimeMillis()) > 0; ) {
                account.wait(wait);
            }
            lastChangeId = account.changeId;
            if (lastChangeId <= from) {
                return json(Status.OK, ImmutableMap.of("type", "TIMEOUT"), false);
            }
        }
        return json(Status.OK, ImmutableMap.of("type", "CHANGE", "notificationType", "SYNC",
                "lastChangeId", Long.toString(lastChangeId)), false);
    }

    // ---- helpers ----

    private static Response json(Status status, Object entity, boolean prefix) throws IOException {
        return Response.status(status).entity(JsonSerializer.serialize(entity, prefix)).type(MediaType.APPLICATION_JSON_TYPE).build();
    }

    private static WebApplicationException error(Status status, String message) {
        return new WebApplicationException(Response.status(status).entity(message).type(MediaType.TEXT_PLAIN_TYPE).build());
    }

    private static Account authorized(String authorization) {
        Account account = authorization == null || !authorization.startsWith("Bearer ") ? null
                : ACCESS_TOKENS.get(authorization.substring("Bearer ".length()));
        if (account == null) {
            throw error(Status.UNAUTHORIZED, "missing or unknown bearer token");
        }
        return account;
    }

    /** Users are made on their first access lookup. */
    private static synchronized Account account(String email) {
        Account account = ACCOUNTS.get(email);
        if (account == null) {
            account = new Account(email);
            ACCOUNTS.put(email, account);
            CLIENTS.put(account.urlSuffix, account);
        }
        return account;
    }

    private static Upload upload(Account account, String uploadId) {
        Upload upload = UPLOADS.get(uploadId);
        if (upload == null || upload.account != account) {
            throw error(Status.NOT_FOUND, "no upload " + uploadId);
        }
        return upload;
    }

    private static Asset revision(Account account, String assetId, String revId) {
        Asset asset = account.asset(assetId);
        if (!asset.metadata.getRevId().toString().equals(revId)) {
            throw error(Status.NOT_FOUND, "no revision " + revId + " of " + assetId);
        }
        return asset;
    }

    private static final class Account {
        final String email;
        final String urlSuffix = UUID.randomUUID().toString().replace("-", "");
        final Id userId = IdGenerator.newId();
        final Id roleId = IdGenerator.newId();
        final Id realmId = IdGenerator.newId();
        final UserStatus status = UserStatus.ACTIVE;
        /** Its role's: the only user of its realm, it reads the realm's assets (the data admin's search). */
        final List<AccessPermission> permissions = Arrays.asList(
                new AccessPermission.Builder().permissionType(AccessPermissionType.READ_ASSETS).scopeType(AccessScopeType.REALM).build(),
                new AccessPermission.Builder().permissionType(AccessPermissionType.WRITE_ASSETS).scopeType(AccessScopeType.SELF).build(),
                new AccessPermission.Builder().permissionType(AccessPermissionType.MANAGE_DEVICES).scopeType(AccessScopeType.SELF).build());
        final LocalityId localityId = IdGenerator.newLocalityId();
        final WrappedKey userKey = new WrappedKey(CryptoAlgorithm.REV1KEY);
        final Id syncWorkspaceId = IdGenerator.newId();
        final WrappedKey syncWorkspaceKey = newWorkspaceKey();
        final List<Device> devices = new CopyOnWriteArrayList<>();
        final Map<Id, Workspace> backupWorkspaces = new ConcurrentHashMap<>();
        /** Counts SYNC commits; guarded by this account's monitor. */
        long changeId;

        Account(String email) {
            this.email = email;
            // every user has a top SYNC folder
            Date now = new Date();
            APIAssetMetadata folder = new APIAssetMetadata("FOLDER");
            folder.setScopedAssetId(ScopedAssetId.fromParts(realmId, localityId, AssetId.generate()));
            folder.setRevId(RevId.initial());
            folder.setName(SYNC_FOLDER);
            folder.setSize(0L);
            folder.setNumberOfBlocks(0);
            folder.setWorkspaceType(WorkspaceType.SYNC);
            folder.setCreatedWhen(now);
            folder.setModifiedWhen(now);
            folder.setCreatedBy(userId);
            folder.setModifiedBy(userId);
            folder.setMetadataSignatureType(MetadataSignatureType.SHA1);
            folder.setMetadataSignature(folder.computeMetadataSignature(MetadataSignatureType.SHA1, folder.getMetadataText()));
            ASSETS.put(folder.getScopedAssetId().toString(), new Asset(this, null, folder, new ArrayList<Block>()));
        }

        /** A new random workspace key, wrapped with the user key. */
        WrappedKey newWorkspaceKey() {
            return new WrappedKey(CryptoAlgorithm.REV1KEY).wrapWith(userKey);
        }

        Workspace backupWorkspace(String deviceId) {
            Workspace workspace = null;
            try {
                workspace = deviceId == null ? null : backupWorkspaces.get(Id.fromString(deviceId));
            } catch (NumberFormatException e) {
                workspace = null;
            }
            if (workspace == null) {
                throw error(Status.BAD_REQUEST, "no device " + deviceId + " of this user");
            }
            return workspace;
        }

        Collection<Asset> assets() {
            List<Asset> own = new ArrayList<>();
            for (Asset asset : ASSETS.values()) {
                if (asset.account == this) {
                    own.add(asset);
                }
            }
            return own;
        }

        Asset asset(String assetId) {
            Asset asset = ASSETS.get(assetId);
            if (asset == null || asset.account != this) {
                throw error(Status.NOT_FOUND, "no asset " + assetId);
            }
            return asset;
        }

        synchronized void changed() {
            changeId++;
            notifyAll();
        }
    }

    private static final class Upload {
        final Account account;
        final Id deviceId;
        final APIAssetMetadata metadata;
        final Map<Integer, BlockManifestMetadata> manifests = new ConcurrentHashMap<>();
        final Map<Integer, byte[]> data = new ConcurrentHashMap<>();

        Upload(Account account, Id deviceId, APIAssetMetadata metadata) {
            this.account = account;
            this.deviceId = deviceId;
            this.metadata = metadata;
        }
    }

    /** A committed asset: its one revision's metadata and blocks. */
    private static final class Asset {
        final Account account;
        final Id deviceId;
        final APIAssetMetadata metadata;
        final List<Block> blocks;

        Asset(Account account, Id deviceId, APIAssetMetadata metadata, List<Block> blocks) {
            this.account = account;
            this.deviceId = deviceId;
            this.metadata = metadata;
            this.blocks = blocks;
        }
    }

    private static final class Block {
        final BlockManifestMetadata manifest;
        final byte[] data;

        Block(BlockManifestMetadata manifest, byte[] data) {
            this.manifest = manifest;
            this.data = data;
        }
    }
}
