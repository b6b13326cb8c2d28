/*
 * Uploads one file into a root folder that ResourceHelper looks up for the user and device, then
 * downloads it and compares it with the uploaded bytes. The content is read from the
 * FileInputStream when that constructor was used; otherwise it is generated as fileSize bytes. The
 * root folder is registered with AssetCleaner before the upload. A null folder, a null upload
 * result or any exception sets the status to WARNING; otherwise it stays GOOD.
 */
package com.hp.cmx.tools.synthetic;

import com.hp.cmx.api.model.APIAssetMetadata;
import com.hp.cmx.model.metadata.Device;
import com.hp.cmx.model.metadata.User;
import com.hp.cmx.sdk.api.AssetApi;
import com.hp.cmx.sdk.api.ResourceHelper;
import com.hp.sync.crypto.WrappedKey;

import java.io.FileInputStream;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.RandomStringUtils;

public class UploadBackupScenario implements Scenario {
    private ResourceHelper resourceHelper;
    /**
     * Null when the fileSize constructor is used, and run() takes that null as the signal to
     * generate content.
     */
    private FileInputStream fileInputStream;
    private Device device;
    private User user;
    private WrappedKey workspacekey;
    private long fileSize;
    private Status status;
    private AssetApi assetApi;

    public UploadBackupScenario(ResourceHelper resourceHelper, User user, WrappedKey workspacekey, Device device, long fileSize, AssetApi assetApi) {
        this.status = Status.GOOD;
        this.resourceHelper = resourceHelper;
        this.device = device;
        this.user = user;
        this.workspacekey = workspacekey;
        this.fileSize = fileSize;
        this.assetApi = assetApi;
    }

    /**
     * This constructor leaves fileSize at 0 until run() reads the size from the stream's channel.
     */
    public UploadBackupScenario(ResourceHelper resourceHelper, User user, WrappedKey workspacekey,
                                Device device, FileInputStream fileInputStream, AssetApi assetApi) {
        this.status = Status.GOOD;
        this.resourceHelper = resourceHelper;
        this.device = device;
        this.user = user;
        this.workspacekey = workspacekey;
        this.fileInputStream = fileInputStream;
        this.assetApi = assetApi;
    }

    public String getName() {
        return "Upload Backup";
    }

    public Status getStatus() {
        return status;
    }

    public void run() {
        try {
            APIAssetMetadata rootFolder = resourceHelper.getRootFolder("Synthetic Transaction Tool", user, this.device);
            byte[] content;
            if (rootFolder == null) {
                status = Status.WARNING;
                return;
            }
            // Registered before the upload, so the folder is recorded even if the upload or the
            // check fails.
            AssetCleaner.add(rootFolder.getScopedAssetId().toString(), this.device.getDeviceId().toString());
            APIAssetMetadata firstAssetMetadata;

            if (this.fileInputStream != null) {
                // The channel size sets both the buffer length and the size sent with the upload;
                // readFully either fills the whole buffer or throws if the stream ends early.
                this.fileSize = this.fileInputStream.getChannel().size();    //Find file size
                content = new byte[(int) this.fileSize];
                IOUtils.readFully(this.fileInputStream, content);
            } else {
                content = ContentGenerator.generate(fileSize);
            }
            // A random 20-character name gives each upload a fresh file, and both timestamps are
            // the current time.
            firstAssetMetadata = assetApi.uploadAsset(content, RandomStringUtils.randomAlphanumeric(20) + ".txt",
                    this.fileSize, new Date(), new Date(), "FILE", rootFolder.getWorkspaceType(),
                    workspacekey, rootFolder.getScopedAssetId().toString());

            if (firstAssetMetadata == null) {
                status = Status.WARNING;
                return;
            }

            // The copy and the original bytes are passed to the download check, which compares the
            // downloaded content with what was sent.
            APIAssetMetadata apiAssetMetadata = new APIAssetMetadata(firstAssetMetadata);
            Assert.downloadAssetAndCheckAsset(resourceHelper, apiAssetMetadata, content, this.workspacekey, device.getDeviceId().toString());

        } catch (Exception e) {
            App.syntheticTransLogger.error("Error in " + getName(), e);
            status = Status.WARNING;
        }
    }
}
