/*
 * Holds the session state that AdminApi and AssetApi share. That state is the resource helper, the
 * current user and device, the device configuration with its key stack, and the last unwrapped
 * workspace key. The user, device and configuration setters each also fill a field derived from
 * their argument.
 */
package com.hp.cmx.sdk.api;

import com.hp.cmx.model.metadata.Device;
import com.hp.cmx.model.metadata.DeviceConfiguration;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.User;
import com.hp.sync.crypto.CryptoKeyStack;
import com.hp.sync.crypto.WrappedKey;

public class ApiContext {

    /**
     * Default block size - 1 MB
     */
    public static final int DEFAULT_BLOCK_SIZE = 1024 * 1024;
    private ResourceHelper resource;
    private User user;
    /**
     * AdminApi's workspace key lookups overwrite this on each match.
     */
    private WrappedKey workspaceKey;
    private Id userId;
    private Id deviceId;
    private Device device;
    private DeviceConfiguration deviceConfiguration;
    private CryptoKeyStack keyStack;

    public ApiContext(ResourceHelper resource) {
        this.resource = resource;
        this.user = null;
        this.userId = null;
        this.device = null;
    }

    public Boolean setUserId(String userEmail) {
        // not implemented; always reports success
        return true;
    }

    public Id getUserId() {
        return userId;
    }

    public void setUser(User user) {
        this.user = user;
        // The id is read from the user, so a null user throws NullPointerException.
        this.userId = user.getUserId();
    }

    public User getUser() {
        return this.user;
    }

    public void setWorkspaceKey(WrappedKey workspaceKey) {
        this.workspaceKey = workspaceKey;
    }

    public WrappedKey getWorkspaceKey() {
        return this.workspaceKey;
    }

    /**
     * This sets only the id. AdminApi.getCurrentUser reads the id alone, but
     * getCurrentDeviceConfig needs the full Device.
     */
    public void setDeviceId(Id deviceId) {
        this.deviceId = deviceId;
    }

    public Id getDeviceId() {
        return deviceId;
    }

    public void setDevice(Device device) {
        this.device = device;
        this.deviceId = device.getDeviceId();
    }

    public Device getDevice() {
        return device;
    }

    public void setCurrentDeviceConfig(DeviceConfiguration deviceConfig) {
        this.deviceConfiguration = deviceConfig;
        // The key lookups peek this stack, so a configuration must be set before they run.
        this.keyStack = deviceConfig.getKeyStack();
    }

    public DeviceConfiguration getCurrentDeviceConfig() {
        return deviceConfiguration;
    }
    
    public CryptoKeyStack getKeyStack() {
        return keyStack;
    }
    
    public ResourceHelper getResource() {
        return resource;
    }
}
