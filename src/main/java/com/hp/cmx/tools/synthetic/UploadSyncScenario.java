/*
 * Uploads generated content of fileSize bytes into the user's top-level "Connected Files" sync
 * folder and registers the new asset with AssetCleaner under device1's id. A missing folder, a
 * null upload result or any exception sets the status to WARNING; otherwise it stays GOOD.
 * Subclasses run this upload through super.run() and read the status afterwards.
 */
package com.hp.cmx.tools.synthetic;

import com.hp.cmx.api.model.APIAssetMetadata;
import com.hp.cmx.model.metadata.Device;
import com.hp.cmx.model.metadata.User;
import com.hp.cmx.sdk.api.AssetApi;
import com.hp.cmx.sdk.api.ResourceHelper;
import com.hp.sync.crypto.WrappedKey;

import java.util.Date;

import org.apache.commons.lang.RandomStringUtils;

public class UploadSyncScenario implements Scenario {
    private ResourceHelper resourceHelper;
    private Device device1;
    private Device device2;
    private User user;
    private WrappedKey workspaceKey;
    private long fileSize;
    private Status status;
    private AssetApi assetApi;

    public UploadSyncScenario(ResourceHelper resourceHelper, User user, WrappedKey workspaceKey, Device device1, Device device2, long fileSize, AssetApi assetApi) {
        this.status = Status.GOOD;
        this.resourceHelper = resourceHelper;
        this.device1 = device1;
        this.device2 = device2;
        this.user = user;
        this.workspaceKey = workspaceKey;
        this.fileSize = fileSize;
        this.assetApi = assetApi;
    }

    public String getName() {
        return "Upload Sync";
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Protected so that a subclass can mark the same status object WARNING after its own checks.
     */
    protected void setStatus(Status status) {
        this.status = status;
    }

    public void run() {
        try {
            APIAssetMetadata topLevelSyncFolder = resourceHelper.getTopLevelSyncFolder("Connected Files", this.user);
            if (topLevelSyncFolder == null) {
                App.syntheticTransLogger.error("topLevel sync folder not found.");
                status = Status.WARNING;
                return;
            }

            // A random 20-character name keeps each upload distinct in the shared sync folder.
            String fileName = RandomStringUtils.randomAlphanumeric(20) + ".txt";

            byte[] content = ContentGenerator.generate(this.fileSize);
            APIAssetMetadata asset = assetApi.uploadAsset(content, fileName, this.fileSize, new Date(), new Date(),
                    "FILE", topLevelSyncFolder.getWorkspaceType(), this.workspaceKey, topLevelSyncFolder.getScopedAssetId().toString());
            if (asset == null) {
                status = Status.WARNING;
                return;
            }

            // Only a successful upload reaches this point; unlike the backup scenario, the asset
            // itself is registered rather than its folder.
            AssetCleaner.add(asset.getScopedAssetId().toString(), this.device1.getDeviceId().toString());
        } catch (Exception e) {
            App.syntheticTransLogger.error("Error in " + getName(), e);
            status = Status.WARNING;
            return;
        }
    }
}
