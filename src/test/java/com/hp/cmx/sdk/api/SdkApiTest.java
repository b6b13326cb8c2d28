/*
 * Drives the SDK's AdminApi, AssetApi, ResourceHelper and MultipartStreamWrapper against a
 * StandInApiServer that runs inside this JVM. login runs once for the class. It starts the server,
 * makes every HttpsURLConnection in the JVM trust the server's truststore, and points user.home at
 * a temporary folder. It then completes the OAuth code flow to write the token file, and builds
 * one ApiContext holding the user, the PC device and its configuration. The tests share that
 * static state, and stop puts the socket factory and user.home back afterwards.
 */
package com.hp.cmx.sdk.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.hp.cmx.api.model.APIAssetMetadata;
import com.hp.cmx.api.model.APISearchHit;
import com.hp.cmx.api.model.ApiDevicesWorkspaces;
import com.hp.cmx.model.metadata.AccessPermission;
import com.hp.cmx.model.metadata.AccessPermissionType;
import com.hp.cmx.model.metadata.AccessScopeType;
import com.hp.cmx.model.metadata.AssetMetadata;
import com.hp.cmx.model.metadata.Device;
import com.hp.cmx.model.metadata.DeviceConfiguration;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.User;
import com.hp.cmx.model.metadata.Workspace;
import com.hp.cmx.model.metadata.WorkspaceType;
import com.hp.cmx.sdk.util.MultipartStreamWrapper;
import com.hp.cmx.standin.StandInApiServer;
import com.hp.cmx.tokengeneration.RequestHelper;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.util.JsonSerializer;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.codec.binary.Base64;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SDK as the synthetic tool calls it, in this JVM, against the stand-in API server. The tokens
 * come from the stand-in's OAuth calls made with tokengeneration's RequestHelper (the browser step
 * done here) and are stored in a properties file under user.home, where ResourceHelper.login finds
 * them.
 */
public class SdkApiTest {

    /**
     * EMAIL is the account the SDK acts as, and OTHER_EMAIL is a second account on the same
     * server. Searches for OTHER_EMAIL must find nothing.
     */
    private static final String EMAIL = "sdk@example.com";
    private static final String OTHER_EMAIL = "sdk-other@example.com";
    /**
     * A bare file name, resolved against user.home. RequestHelper writes it, ResourceHelper.login
     * reads it and ResourceHelper.logout deletes it.
     */
    private static final String TOKENS = "sdk.properties";

    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    /**
     * The static fields are filled once by login and then read by every test.
     */
    private static HttpsServer server;
    /**
     * Saved before login overwrites them, so that stop can restore the JVM-wide defaults.
     */
    private static SSLSocketFactory previousFactory;
    private static String previousHome;
    private static ResourceHelper resource;
    private static ApiContext context;
    private static AdminApi adminApi;
    private static AssetApi assetApi;
    private static User user;
    private static Device pc;

    @BeforeClass
    public static void login() throws Exception {
        // StandInApiServer writes its files here, and truststore.p12 is read from this folder a
        // few lines below.
        File standIn = FOLDER.newFolder("stand-in");
        // Port 0 lets the OS choose a free port, which is then read back from the bound address.
        server = StandInApiServer.start(0, standIn);
        String port = String.valueOf(server.getAddress().getPort());
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(standIn, "truststore.p12"))) {
            trust.load(in, null);
        }
        // Trust managers built from that keystore let TLS accept the server's certificate. No key
        // managers are given to ssl.init because no client certificate is presented.
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trustManagers.getTrustManagers(), null);
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // This default covers every HttpsURLConnection created afterwards in the JVM, including
        // the login page request below.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        previousHome = System.getProperty("user.home");
        // Redirecting user.home puts the token file inside the temporary folder instead of the
        // real home directory.
        System.setProperty("user.home", FOLDER.newFolder("home").getPath());

        RequestHelper oauth = new RequestHelper("localhost", port);
        // The result is thrown away; the call is made only for its effect on the server, before
        // EMAIL's access information is requested.
        oauth.getAccessInformation(OTHER_EMAIL);
        // getCustomerLogin returns the URL wrapped in double quotes, which are stripped before the
        // URL is opened.
        String loginUrl = oauth.getCustomerLogin(oauth.getAccessInformation(EMAIL)).replace("\"", "");
        HttpURLConnection loginPage = (HttpURLConnection) new URL(loginUrl).openConnection();
        // The redirect must not be followed, so that its Location header can be read.
        // getHeaderField sends the request.
        loginPage.setInstanceFollowRedirects(false);
        String redirect = loginPage.getHeaderField("Location");
        // indexOf("code=") + 5 skips the five characters of "code=", and the rest of the string is
        // taken. For example, "...?code=xyz" gives "xyz". The code is exchanged for tokens, which
        // are written to TOKENS.
        oauth.getAccessRefreshTokensByCode(redirect.substring(redirect.indexOf("code=") + 5), TOKENS);

        resource = new ResourceHelper("https://localhost:" + port + "/api", EMAIL);
        // This must come after the code exchange above, because it reads the file that the
        // exchange wrote.
        ResourceHelper.login(TOKENS);
        context = new ApiContext(resource);
        adminApi = new AdminApi(context);
        assetApi = new AssetApi(context);
        user = adminApi.getCurrentUser();
        // The user is set on the context before the device is created, and the device before its
        // configuration is fetched. This is the order the later calls in login use.
        context.setUser(user);
        pc = adminApi.createDevice(adminApi.createDeviceMetadata("SDK PC", "2.0.0", "HP", "Test", "pc-1", "WINDOWS",
                "PC", "Windows", "10"));
        context.setDevice(pc);
        context.setCurrentDeviceConfig(adminApi.getCurrentDeviceConfig());
    }

    @AfterClass
    public static void stop() {
        // If the server never started, login stopped before saving the old defaults, so there is
        // nothing to restore.
        if (server != null) {
            server.stop(0);
            HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
            System.setProperty("user.home", previousHome);
        }
    }

    /** The user, its devices and workspaces, the workspace keys unwrapped with the user key, permissions, user search. */
    @Test
    public void userDevicesWorkspaceKeysPermissionsAndUserSearch() throws Exception {
        assertEquals(EMAIL, user.getLoginName());
        assertEquals(resource.getUserId(), user.getUserId().toString());
        Device phone = adminApi.createDevice(adminApi.createDeviceMetadata("SDK Phone", "2.0.0", "HP", "Test", "phone-1",
                "ANDROID", "MOBILE", "Android", "12"));
        // The lookup uses the lowercase "sdk pc" and still finds "SDK PC", so name matching here
        // ignores case.
        assertEquals(pc.getDeviceId(), adminApi.getUserDeviceByName("sdk pc").getDeviceId());
        // Only the PC device is returned, because the phone was registered with type MOBILE.
        List<Device> pcs = adminApi.getUserPCDevices(user.getUserId().toString());
        assertEquals(1, pcs.size());
        assertEquals(pc.getDeviceId(), pcs.get(0).getDeviceId());

        DeviceConfiguration config = context.getCurrentDeviceConfig();
        // The key on top of the context's key stack must equal the base64-decoded user key for the
        // PC device.
        assertArrayEquals(Base64.decodeBase64(resource.getUserKey(pc.getDeviceId().toString())),
                context.getKeyStack().peekKey().getKeyData());
        WrappedKey backupKey = adminApi.getBackUpWorkspaceKey();
        WrappedKey syncKey = adminApi.getSyncWorkspaceKey();
        assertTrue(backupKey.validate());
        assertTrue(syncKey.validate());
        assertNotEquals(backupKey, syncKey);
        Workspace backup = null;
        // Keeps the last BACKUP workspace in the PC configuration. If there is none, backup stays
        // null and getWsId throws.
        for (Workspace workspace : config.getWorkspaces()) {
            if (workspace.getWsType() == WorkspaceType.BACKUP) {
                backup = workspace;
            }
        }
        assertEquals(backupKey, adminApi.getWorkspaceKey(backup.getWsId()));

        ApiDevicesWorkspaces devicesWorkspaces = adminApi.getUserDevicesWorkspaces(user.getUserId().toString());
        // Comparing sets makes the order of the two devices irrelevant. get(1) throws if fewer
        // than two devices come back.
        assertEquals(new HashSet<>(Arrays.asList(pc.getDeviceId(), phone.getDeviceId())),
                new HashSet<>(Arrays.asList(devicesWorkspaces.getDevices().get(0).getDeviceId(),
                        devicesWorkspaces.getDevices().get(1).getDeviceId())));
        // A set collapses duplicate ids. One SYNC workspace plus one BACKUP workspace for each of
        // the two devices gives 3.
        Set<Id> workspaceIds = new HashSet<>();
        for (Workspace workspace : devicesWorkspaces.getWorkspaces()) {
            workspaceIds.add(workspace.getWsId());
        }
        // the one SYNC workspace and a BACKUP one per device
        assertEquals(3, workspaceIds.size());
        for (Workspace workspace : config.getWorkspaces()) {
            assertTrue(workspaceIds.contains(workspace.getWsId()));
        }

        List<AccessPermission> permissions = adminApi.getCurrentUserPermissions().getPermissions();
        // contains relies on AccessPermission equality for a permission built with the same type
        // and scope.
        assertTrue(permissions.contains(new AccessPermission.Builder().permissionType(AccessPermissionType.READ_ASSETS)
                .scopeType(AccessScopeType.REALM).build()));

        List<User> found = adminApi.searchUser("sdk@");
        assertEquals(1, found.size());
        assertEquals(user.getUserId(), found.get(0).getUserId());
        // another user's realm, and a status no user has
        assertEquals(0, adminApi.searchUser(OTHER_EMAIL).size());
        assertEquals(0, adminApi.searchUser(EMAIL, "SUSPENDED").size());

        // a name with a double quote and a backslash is registered as it is
        String quotedName = "SDK \"Tablet\" \\ 2";
        Device tablet = adminApi.createDevice(adminApi.createDeviceMetadata(quotedName, "2.0.0", "HP", "Test", "tablet-1",
                "ANDROID", "MOBILE", "Android", "12"));
        assertEquals(quotedName, tablet.getName());
    }

    /**
     * Folders (a base folder made twice gives the existing one through the 409), an upload of two
     * blocks read back by revision and downloaded equal, and both searches.
     */
    @Test
    public void foldersUploadDownloadAndSearch() throws Exception {
        APIAssetMetadata root = resource.getRootFolder(ResourceHelper.TOP_DEVICE_FOLDER_NAME, user, pc);
        // Both calls use the same name and parent, and the second must return the folder the first
        // one created.
        AssetMetadata base = resource.createBaseFolder("Base", root.getScopedAssetId().toString(), user, pc);
        AssetMetadata again = resource.createBaseFolder("Base", root.getScopedAssetId().toString(), user, pc);
        assertEquals(base.getScopedAssetId(), again.getScopedAssetId());
        assertEquals("Base", again.getName());
        APIAssetMetadata folder = assetApi.createFolder("Reports", base.getScopedAssetId().toString());
        // The folder is created under the PC's root, and it reports the BACKUP workspace type.
        assertEquals(WorkspaceType.BACKUP, folder.getWorkspaceType());

        // One full default block plus 1000 more bytes gives the two blocks checked below.
        byte[] content = new byte[ApiContext.DEFAULT_BLOCK_SIZE + 1000];
        new SecureRandom().nextBytes(content);
        // The same backup workspace key is used both to upload and to download the content.
        WrappedKey workspaceKey = adminApi.getBackUpWorkspaceKey();
        APIAssetMetadata uploaded = assetApi.uploadAsset(content, "report.bin", content.length, new Date(), new Date(),
                "FILE", WorkspaceType.BACKUP, workspaceKey, folder.getScopedAssetId().toString());
        APIAssetMetadata metadata = assetApi.getAssetMetadataByRevId(uploaded.getScopedAssetId(), uploaded.getRevId(), null);
        assertEquals("report.bin", metadata.getName());
        assertEquals(Integer.valueOf(2), metadata.getNumberOfBlocks());
        assertEquals(folder.getScopedAssetId(), metadata.getScopedParentId());
        File downloaded = FOLDER.newFile();
        // try-with-resources closes the stream before the file is read back for comparison.
        try (FileOutputStream out = new FileOutputStream(downloaded)) {
            assertTrue(assetApi.downloadAsset(metadata, workspaceKey, out));
        }
        assertArrayEquals(content, Files.readAllBytes(downloaded.toPath()));

        List<APISearchHit> hits = assetApi.searchAssets("{name:*.bin}");
        // Only report.bin ends in .bin, so exactly one hit is expected.
        assertEquals(1, hits.size());
        assertEquals(uploaded.getScopedAssetId(), hits.get(0).getScopedAssetId());
        Map all = resource.searchAllAssets(user.getUserId().toString(), "{name:*.bin}");
        // assertEquals(Object, Object) passes only if count deserializes as an Integer equal to 1.
        assertEquals(1, all.get("count"));
        assertEquals("report.bin", ((Map) ((List) all.get("hits")).get(0)).get("name"));
        // This call returns the raw ClientResponse. Its body is read as bytes and deserialized
        // into search hits by hand.
        ClientResponse response = assetApi.searchAssetsByDataAdmin("{name:*}");
        assertEquals(200, response.getStatus());
        List<String> names = new ArrayList<>();
        for (APISearchHit hit : JsonSerializer.deserialize(response.getEntity(byte[].class),
                new TypeReference<List<APISearchHit>>() { })) {
            names.add(hit.getName());
        }
        List<String> sorted = new ArrayList<>(names);
        // Hits must arrive sorted without regard to case. For example, "report.bin" comes before
        // "Reports" because '.' sorts before 's'.
        Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, names);
        assertTrue(names.containsAll(Arrays.asList("Base", "Connected Files", "report.bin", "Reports",
                ResourceHelper.TOP_DEVICE_FOLDER_NAME)));
    }

    /** A block response whose boundary is quoted and followed by another parameter. */
    @Test
    public void blockPartsAreReadWithAQuotedBoundary() throws Exception {
        // One part whose content is "block", followed by the closing --abc-- delimiter.
        byte[] body = "--abc\r\nContent-Type: application/octet-stream\r\n\r\nblock\r\n--abc--\r\n".getBytes("UTF-8");
        // The boundary parameter is quoted and followed by a charset parameter, and the wrapper
        // must still find the "--abc" delimiter.
        MultipartStreamWrapper parts = new MultipartStreamWrapper(new ByteArrayInputStream(body),
                "multipart/mixed; boundary=\"abc\"; charset=UTF-8");
        // init comes first, then getHeaders consumes the part headers, and only then does
        // getContentPart return the body without its trailing CRLF.
        parts.init();
        parts.getHeaders();
        assertArrayEquals("block".getBytes("UTF-8"), parts.getContentPart().toByteArray());
    }

    @Test
    public void logoutRemovesTheStoredTokens() throws Exception {
        // The token file written during login must still be present.
        File tokens = new File(System.getProperty("user.home"), TOKENS);
        assertTrue(tokens.isFile());
        // Only the file is checked; the ApiContext that login built is left as it is.
        ResourceHelper.logout(TOKENS);
        assertFalse(tokens.exists());
    }
}
