package com.hp.cmx.sdk.api;

import com.hp.cmx.api.model.APIUserPermissionList;
import com.hp.cmx.api.model.ApiDevicesWorkspaces;
import com.hp.cmx.model.metadata.CurrentUser;
import com.hp.cmx.model.metadata.Device;
import com.hp.cmx.model.metadata.DeviceConfiguration;
import com.hp.cmx.model.metadata.DeviceType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.User;
import com.hp.cmx.model.metadata.Workspace;
import com.hp.cmx.model.metadata.WorkspaceType;
import com.hp.sync.crypto.CryptoKeyStack;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.util.JsonSerializer;
import com.sun.jersey.api.client.ClientResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps ResourceHelper calls for devices, users, device configuration and workspace keys. Some
 * methods return null on failure, others let exceptions through.
 */
public class AdminApi {

    private ResourceHelper resource;
    private ApiContext apiContext;

    public AdminApi(ApiContext apiContext) {

        this.apiContext = apiContext;
        this.resource = apiContext.getResource();
    }

    /**
     * create a device
     *
     * @param deviceMetadata as json string
     * @return device
     */
    public Device createDevice(String deviceMetadata) {
        // Any failure, including a bad response body, becomes null. Callers cannot tell why it
        // failed.
        try {
            ClientResponse response = resource.createDevice(deviceMetadata);
            return response.getEntity(Device.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * generate device metadata
     *
     * @param deviceName the nick name of the device
     * @param agentVersion the agent version on the device
     * @param deviceManufacturer the device manufacturer
     * @param deviceModel the device Model
     * @param nativeIdentifier the unique identifier
     * @param platformType the type of the platform
     * @param deviceType the type of the device
     * @param operatingSystemName the name of the operating system
     * @param operatingSystemVersion the operating system version
     * @return device metadata as json string
     */
    public String createDeviceMetadata(String deviceName, String agentVersion, String deviceManufacturer,
            String deviceModel, String nativeIdentifier, String platformType, String deviceType, String operatingSystemName,
            String operatingSystemVersion) {
        // Java concatenation turns a null argument into the text null inside quotes, not a JSON
        // null. conflictDetectionType is always "4", whatever the arguments.
        return "{\"name\":\"" + escapeJson(deviceName) + "\","
                + "\"agentVersion\":\"" + escapeJson(agentVersion) + "\","
                + "\"deviceManufacturer\":\"" + escapeJson(deviceManufacturer) + "\","
                + "\"deviceModel\":\"" + escapeJson(deviceModel) + "\","
                + "\"nativeIdentifier\":\"" + escapeJson(nativeIdentifier) + "\","
                + "\"platformType\":\"" + escapeJson(platformType) + "\","
                + "\"deviceType\":\"" + escapeJson(deviceType) + "\","
                + "\"operatingSystemName\":\"" + escapeJson(operatingSystemName) + "\","
                + "\"operatingSystemVersion\":\"" + escapeJson(operatingSystemVersion) + "\" ,"
                + "\"conflictDetectionType\":\"4\"}";
    }

    static String escapeJson(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * get the current logged in user
     *
     * @return the current user
     */
    public User getCurrentUser() {
        try {
            ClientResponse response;
            // A missing device id is sent as null instead of calling toString on null, so this
            // works before a device is set in the context.
            response = resource.getCurrentUser(apiContext.getDeviceId() == null ? null : apiContext.getDeviceId().toString());
            CurrentUser authUser = response.getEntity(CurrentUser.class);
            // A null entity makes this throw, and the catch turns that into null. loginName comes
            // from CurrentUser.getName.
            return new User.Builder().userId(authUser.getUserId()).roleId(authUser.getRoleId()).realmId(authUser.getRealmId())
                    .realmType(authUser.getRealmType()).firstName(authUser.getFirstName()).lastName(authUser.getLastName())
                    .loginName(authUser.getName()).build();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * get current device configuration with the given status
     *
     * @param status the configuration status to request
     * @return the current deviceConfiguration, or null if the request fails
     */
    public DeviceConfiguration getCurrentDeviceConfig(String status) {
        try {
            ClientResponse response;
            // Needs a device in the context. Without one the NullPointerException is caught and
            // null is returned.
            response = resource.getCurrentDeviceConfig(apiContext.getDevice().getDeviceId().toString(), status);
            // A non-OK status returns null before the body is read as a DeviceConfiguration.
            if (response.getStatus() != ClientResponse.Status.OK.getStatusCode()) {
                response.close();
                return null;
            }
            return response.getEntity(DeviceConfiguration.class);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * get current device configuration when the device status is active
     *
     * @return the current deviceConfiguration
     */
    public DeviceConfiguration getCurrentDeviceConfig() {
        // Shorthand for the configuration with status "ACTIVE".
        return getCurrentDeviceConfig("ACTIVE");
    }

    /**
     * get device configuration and then get the key of the workspace with the
     * given id
     *
     * @param workspaceId id of the workspace
     * @return workspace key
     */
    public WrappedKey getWorkspaceKey(Id workspaceId) {

        // A configuration cached in the context is preferred. Otherwise one is fetched, but it is
        // not stored back, so later calls fetch it again.
        DeviceConfiguration config = apiContext.getCurrentDeviceConfig() == null ? getCurrentDeviceConfig() : apiContext
                .getCurrentDeviceConfig();
        if (config != null && config.getWorkspaces() != null) {
            for (Workspace w : config.getWorkspaces()) {
                // The first workspace whose id matches wins. Every workspace in the list needs a
                // non-null id.
                if (w.getWsId().equals(workspaceId)) {
                    CryptoKeyStack keyStack = apiContext.getKeyStack();
                    // The user key from the context's key stack unwraps the workspace key. The
                    // stack is set by ApiContext.setCurrentDeviceConfig.
                    WrappedKey userKey = keyStack.peekKey();
                    // Side effect: the unwrapped key is stored in the context, replacing any
                    // workspace key stored earlier, and that stored value is what gets returned.
                    apiContext.setWorkspaceKey(w.getWsKey().unwrapWith(userKey));
                    return apiContext.getWorkspaceKey();
                }
            }
        }
        // Null covers three cases: no configuration, no workspace list, or no workspace with this
        // id.
        return null;
    }

    /**
     * get device configuration and then get backup workspace key of the
     * current device
     *
     * @return backup workspace key
     */
    public WrappedKey getBackUpWorkspaceKey() {

        // Unlike getWorkspaceKey, this reads only the cached configuration and never fetches one.
        // It returns null until setCurrentDeviceConfig has run.
        DeviceConfiguration config = apiContext.getCurrentDeviceConfig();
        if (config != null && config.getWorkspaces() != null) {
            for (Workspace w : config.getWorkspaces()) {
                // Only the first BACKUP workspace is used. Any later ones are ignored.
                if (w.getWsType().equals(WorkspaceType.BACKUP)) {
                    CryptoKeyStack keyStack = apiContext.getKeyStack();
                    WrappedKey userKey = keyStack.peekKey();
                    apiContext.setWorkspaceKey(w.getWsKey().unwrapWith(userKey));
                    return apiContext.getWorkspaceKey();
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * get device configuration and then get sync workspace key of the current
     * device
     *
     * @return sync workspace key
     */
    public WrappedKey getSyncWorkspaceKey() {

        // Reads only the cached configuration, like getBackUpWorkspaceKey. Without one it returns
        // null and fetches nothing.
        DeviceConfiguration config = apiContext.getCurrentDeviceConfig();
        if (config != null && config.getWorkspaces() != null) {
            for (Workspace w : config.getWorkspaces()) {
                // Only the first SYNC workspace is used.
                if (w.getWsType().equals(WorkspaceType.SYNC)) {
                    CryptoKeyStack keyStack = apiContext.getKeyStack();
                    WrappedKey userKey = keyStack.peekKey();
                    apiContext.setWorkspaceKey(w.getWsKey().unwrapWith(userKey));
                    return apiContext.getWorkspaceKey();
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * get the device with the given name in the current logged in user
     *
     * @param deviceName
     * @return the matching device, or null if none is found
     * @throws Exception
     */
    public Device getUserDeviceByName(String deviceName) throws Exception {
        // get a list of current user's devices
        ClientResponse clientResp = resource.getDevices(apiContext.getUserId().toString());
        // get the response as string
        String json = JsonSerializer.stripPrefix(clientResp.getEntity(String.class));
        // get a list of devices
        List<Device> devices = JsonSerializer.deserializeToList(
                json.getBytes("UTF-8"), Device.class);

        // An empty list gives null, the same as a list with no matching name.
        if (devices.isEmpty()) {
            return null;
        }
        // find the desired device
        for (Device device : devices) {
            // Matching ignores case and returns the first hit. A device with a null name ahead of
            // the match would throw.
            if (device.getName().equalsIgnoreCase(deviceName)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Get PC devices registered by user
     *
     * @param userId user to get devices
     * @return PC devices list
     * @throws Exception
     */
    public List<Device> getUserPCDevices(String userId) throws Exception {
        // get a list of the user's devices
        ClientResponse response = resource.getDevices(userId);
        // get the response as string
        String json = JsonSerializer.stripPrefix(response.getEntity(String.class));
        // get a list of devices
        List<Device> devices = JsonSerializer.deserializeToList(json.getBytes("UTF-8"), Device.class);
        ArrayList<Device> pcDevices = new ArrayList<>();
        for (Device device : devices) {
            // Returns a new list, which may be empty. Every device needs a non-null type.
            if (device.getDeviceType().equals(DeviceType.PC)) {
                pcDevices.add(device);
            }
        }
        return pcDevices;
    }

    /**
     * Get devices with workspaces for the given user
     *
     * @param userId
     * @return ApiDevicesWorkspaces
     * @throws Exception
     */
    public ApiDevicesWorkspaces getUserDevicesWorkspaces(String userId) throws Exception {
        ClientResponse response = resource.getDevicesWorkspaces(userId);
        // The body goes through JsonSerializer.stripPrefix before parsing, as in the device list
        // calls.
        String json = JsonSerializer.stripPrefix(response.getEntity(String.class));
        return JsonSerializer.deserialize(json.getBytes("UTF-8"), ApiDevicesWorkspaces.class);
    }

    /**
     * Get the permissions of the current user, logging in again if the first
     * request fails
     *
     * @return APIUserPermissionList
     * @throws Exception
     */
    public APIUserPermissionList getCurrentUserPermissions() throws Exception {
        ClientResponse response = resource.getCurrentUserPermissions();
        // Any non-200 status triggers one login and one retry. The second response is parsed
        // whatever its status.
        if (response.getStatus() != 200) {
            response.close();
            ResourceHelper.login();
            response = resource.getCurrentUserPermissions();
        }
        String json = JsonSerializer.stripPrefix(response.getEntity(String.class));
        return JsonSerializer.deserialize(json.getBytes("UTF-8"), APIUserPermissionList.class);
    }

    /**
     * Bulk get the user directory entries
     *
     * @param emailId
     * @return List<com.hp.cmx.model.metadata.User>
     * @throws Exception
     */
    public List<User> searchUser(String emailId) throws Exception {
        // Shorthand for a search with status "ACTIVE".
        return searchUser(emailId, "ACTIVE");
    }

    /**
     * Bulk get the user directory entries
     *
     * @param emailId
     * @param status
     * @return List<com.hp.cmx.model.metadata.User>
     * @throws Exception
     */
    public List<User> searchUser(String emailId, String status) throws Exception {
        return resource.searchUser(emailId, status);
    }
}
