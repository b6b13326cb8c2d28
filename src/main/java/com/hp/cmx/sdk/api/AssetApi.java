package com.hp.cmx.sdk.api;

import com.hp.cmx.api.model.APIAssetMetadata;
import com.hp.cmx.api.model.APISearchHit;
import com.hp.cmx.model.metadata.BlockRange;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.metadata.UploadManifest;
import com.hp.cmx.model.metadata.UploadMetadata;
import com.hp.cmx.model.metadata.WorkspaceType;
import com.hp.cmx.sdk.util.AssetDownloader;
import com.hp.cmx.sdk.util.AssetUploader;
import com.hp.sync.common.model.MetadataSignatureType;
import com.hp.sync.crypto.CryptoAlgorithm;
import com.hp.sync.crypto.CryptoKey;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.crypto.exceptions.CryptoException;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.sun.jersey.api.client.ClientResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Folder creation, asset metadata, upload, download and search. Each upload makes a fresh asset
 * key and wraps it with the given workspace key.
 */
public class AssetApi {

  private ResourceHelper resource;
  private ApiContext apiContext;

  public AssetApi(ApiContext apiContext) {
    this.apiContext = apiContext;
    this.resource = apiContext.getResource();
  }

  /**
   * Create Folder in CMX
   *
   * @param folderName name of the folder
   * @param parentAssetId the parentFolder for which this folder will be
   * created, or null for a top level folder
   * @return APIAssetMetadata folder Metadata of newly created folder
   * @throws Exception
   */
  public APIAssetMetadata createFolder(String folderName, String parentAssetId) throws Exception {
    // Get the date to be used
    Date createdDate = new Date();
    // The two dates come from separate calls and can differ by a millisecond.
    Date modifiedDate = new Date();
    APIAssetMetadata folderMetadata = new APIAssetMetadata();
    // A null parent leaves the parent id unset, which makes a top level folder.
    if (parentAssetId != null) {
      folderMetadata.setScopedParentId(ScopedAssetId.fromString(parentAssetId));
    }
    folderMetadata.setCreatedBy(apiContext.getUserId());
    folderMetadata.setModifiedBy(apiContext.getUserId());
    folderMetadata.setCreatedWhen(createdDate);
    folderMetadata.setModifiedWhen(modifiedDate);
    // The signature type must be set before the signature is computed below, because it is read
    // back from the metadata.
    folderMetadata.setMetadataSignatureType(MetadataSignatureType.SHA1);
    folderMetadata.setName(folderName);
    folderMetadata.setSize(0L);
    folderMetadata.setType("FOLDER");
    // If the device is defined create a backup folder, otherwise a sync
    // folder
    folderMetadata.setWorkspaceType(apiContext.getDevice() == null ? WorkspaceType.SYNC
            : WorkspaceType.BACKUP);
    // Compute and set appropriate metadata signature.
    folderMetadata.setMetadataSignature(folderMetadata.computeMetadataSignature(
            folderMetadata.getMetadataSignatureType(),
            folderMetadata.getMetadataText()));
    // Create the folder
    UploadMetadata uploadMd = resource.uploadInitiate(folderMetadata, apiContext.getUser(), apiContext.getDevice());
    // create the upload manifest.
    ArrayList<BlockRange> blockRanges = new ArrayList<BlockRange>();
    // A folder goes through the same initiate and commit steps as a file, with an empty block list
    // and no content key.
    UploadManifest uploadManifest = new UploadManifest.Builder().blocks(blockRanges).clientContext("ClientContext").
            uploadId(uploadMd.getUploadId()).contentKey(null).build();
    ClientResponse response = resource.uploadCommit(uploadManifest, apiContext.getDevice());
    return response.getEntity(APIAssetMetadata.class);
  }

  /**
   * Create Top Level Folder in CMX
   *
   * @param folderName name of the folder
   * @return APIAssetMetadata folder Metadata of newly created folder
   * @throws Exception
   */
  public APIAssetMetadata createTopLevelFolder(String folderName) throws Exception {
    return createFolder(folderName, null);
  }

  /**
   * Get Asset Metadata by rev id
   *
   * @param assetId
   * @param revId
   * @param include
   * @return APIAssetMetadata metadata of the asset
   * @throws Exception
   */
  public APIAssetMetadata getAssetMetadataByRevId(ScopedAssetId assetId, RevId revId, String include) throws Exception {
    String deviceId = apiContext.getDeviceId().toString();
    // A device id of "0" counts as no device and is sent as null. getDeviceId must not be null.
    if ("0".equals(deviceId)) {
      deviceId = null;
    }
    return resource.getAssetMetadataByRevId(assetId.toString(), revId.value(), include, deviceId);
  }

  /**
   * Download asset from sync service and store at the given destination
   *
   * @param assetMetadata
   * @param workspaceKey
   * @param fos
   * @return True or false depending on whether the download attempt was
   * successful or not.
   */
  public Boolean downloadAsset(APIAssetMetadata assetMetadata, WrappedKey workspaceKey, FileOutputStream fos) {
    try {
      AssetDownloader downloader = new AssetDownloader(resource, assetMetadata, workspaceKey);
      String deviceId = apiContext.getDeviceId().toString();
      // Same "0" rule as getAssetMetadataByRevId. Any exception, including a null device id,
      // returns false.
      if ("0".equals(deviceId)) {
        deviceId = null;
      }
      downloader.download(deviceId, fos);
    } catch (Exception ex) {
      return false;
    }
    return true;
  }

  /**
   * Upload asset to sync service
   *
   * @param file
   * @param assetType
   * @param workspaceType
   * @param workspaceKey
   * @param parentAssetId
   * @return APIAssetMetadata Metadata of uploaded asset
   */
  public APIAssetMetadata uploadAsset(File file, String assetType, WorkspaceType workspaceType,
          WrappedKey workspaceKey, @Nullable String parentAssetId) throws Exception {
    // create an encryption key for the asset
    CryptoKey assetKey = new CryptoKey(CryptoAlgorithm.REV1KEY);
    // wrap it with workspace key
    WrappedKey wrappedAssetKey = assetKey.wrapWith(workspaceKey);
    // create assetMetadata to be uploaded.
    APIAssetMetadata assetMetadata = makeAssetMetadata(file, assetType, workspaceType, wrappedAssetKey, parentAssetId);
    if (assetMetadata == null) {
      throw new IOException("Cannot read file attributes: " + file);
    }
    // Prepare for uploading the asset
    AssetUploader uploader = new AssetUploader(resource, file, assetMetadata, assetKey);
    // upload the asset and return metadata
    return uploader.chunkedUpload(apiContext.getUser(), apiContext.getDevice());
  }

  /**
   * Upload asset to sync service
   *
   * @param inputStream
   * @param assetMetadata
   * @param workspaceKey
   * @return APIAssetMetadata Metadata of uploaded asset
   */
  public APIAssetMetadata uploadAsset(InputStream inputStream, APIAssetMetadata assetMetadata,
          WrappedKey workspaceKey) throws Exception {
    // create an encryption key for the asset
    CryptoKey assetKey = new CryptoKey(CryptoAlgorithm.REV1KEY);
    // wrap it with workspace key
    WrappedKey wrappedAssetKey = assetKey.wrapWith(workspaceKey);
    // set the content key with assetMetadata
    assetMetadata.setContentKey(wrappedAssetKey);
    // upload the asset and return metadata
    AssetUploader uploader;
    // The wrapped key is now in the caller's metadata object, which is changed in place. The
    // uploader gets the unwrapped key.
    uploader = new AssetUploader(resource, inputStream, assetMetadata, assetKey);
    return uploader.chunkedUpload(apiContext.getUser(), apiContext.getDevice());
  }

  /**
   * Upload asset to sync service
   *
   * @param content
   * @param name
   * @param size
   * @param created
   * @param modified
   * @param assetType
   * @param workspaceType
   * @param workspaceKey
   * @param parentAssetId
   * @return APIAssetMetadata Metadata of uploaded asset
   */
  public APIAssetMetadata uploadAsset(byte[] content, String name, long size, Date created, Date modified,
          String assetType, WorkspaceType workspaceType, WrappedKey workspaceKey, String parentAssetId) {
    // create an encryption key for the asset
    CryptoKey assetKey = new CryptoKey(CryptoAlgorithm.REV1KEY);
    // wrap it with workspace key
    WrappedKey wrappedAssetKey = assetKey.wrapWith(workspaceKey);
    // create assetMetadata to be uploaded.
    APIAssetMetadata assetMetadata = makeAssetMetadata(name, size, created, modified, assetType, workspaceType, wrappedAssetKey,
            parentAssetId);
    AssetUploader uploader;
    try {
      // The size argument, not content.length, sets numberOfBlocks in the metadata. The two must
      // agree.
      uploader = new AssetUploader(resource, new ByteArrayInputStream(content), assetMetadata, assetKey);
      return uploader.chunkedUpload(apiContext.getUser(), apiContext.getDevice());
    } catch (IOException ex) {
      // Both catch branches return null, so this overload never throws for upload failures. The
      // other overloads let exceptions through.
      return null;
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Create a metadata for asset to be uploaded
   *
   * @param name
   * @param size
   * @param created
   * @param modified
   * @param assetType
   * @param workspaceType
   * @param wrappedAssetKey
   * @param parentAssetId
   * @return APIAssetMetadata
   */
  public APIAssetMetadata makeAssetMetadata(String name, long size, Date created, Date modified,
          String assetType, WorkspaceType workspaceType, WrappedKey wrappedAssetKey, String parentAssetId) {
    APIAssetMetadata assetMetadata = new APIAssetMetadata();
    assetMetadata.setWorkspaceType(workspaceType);
    assetMetadata.setContentKey(wrappedAssetKey);
    assetMetadata.setMetadataSignatureType(MetadataSignatureType.SHA1);
    assetMetadata.setCreatedWhen(created);
    assetMetadata.setModifiedWhen(modified);
    assetMetadata.setName(name);
    assetMetadata.setSize(size);
    // Ceiling division into 1 MB blocks: size 0 gives 0, 1 gives 1, 1048576 gives 1, and 1048577
    // gives 2.
    assetMetadata.setNumberOfBlocks(
            (int) ((size + ApiContext.DEFAULT_BLOCK_SIZE - 1) / ApiContext.DEFAULT_BLOCK_SIZE));
    assetMetadata.setType(assetType);
        String metadataSignature = computeMetadataSignature(MetadataSignatureType.SHA1, assetMetadata.getMetadataText());
        assetMetadata.setMetadataSignature(metadataSignature);
        assetMetadata.setScopedParentId(ScopedAssetId.fromString(parentAssetId));
        return assetMetadata;
    }

    /**
     * Create a metadata for asset to be uploaded
     *
     * @param file
     * @param assetType
     * @param workspaceType
     * @param wrappedAssetKey
     * @param parentAssetId
     * @return APIAssetMetadata, or null if the file attributes cannot be read
     */
    public APIAssetMetadata makeAssetMetadata(File file, String assetType, WorkspaceType workspaceType,
            WrappedKey wrappedAssetKey, String parentAssetId) {
        FileTime createdDate;
        FileTime modifiedDate;
        try {
            BasicFileAttributes fileAttributes = Files.getFileAttributeView
                    (file.toPath(), BasicFileAttributeView.class)
                    .readAttributes();
            createdDate = fileAttributes.creationTime();
            modifiedDate = fileAttributes.lastModifiedTime();
        } catch (IOException ex) {
            // Returns null when the attributes cannot be read. No metadata is built in that case.
            return null;
        }
        String ext = FilenameUtils.getExtension(file.getName());
        APIAssetMetadata assetMetadata = new APIAssetMetadata();
        assetMetadata.setWorkspaceType(workspaceType);
        assetMetadata.setContentKey(wrappedAssetKey);
        assetMetadata.setMetadataSignatureType(MetadataSignatureType.SHA1);
        assetMetadata.setCreatedWhen(new Date(createdDate.toMillis()));
        assetMetadata.setModifiedWhen(new Date(modifiedDate.toMillis()));
        assetMetadata.setName(file.getName());
        // Extension is set only when non-empty: "a.txt" gives "txt", while "README" sets none.
        if (!StringUtils.isEmpty(ext)) {
            assetMetadata.setExtension(ext);
        }
        // File.length() is 0 for a missing file, which gives size 0 and 0 blocks.
        assetMetadata.setSize(file.length());
        assetMetadata.setNumberOfBlocks(
                (int) ((file.length() + ApiContext.DEFAULT_BLOCK_SIZE - 1) / ApiContext.DEFAULT_BLOCK_SIZE));
        assetMetadata.setType(assetType);
        String metadataSignature = computeMetadataSignature(MetadataSignatureType.SHA1, assetMetadata.getMetadataText());
        assetMetadata.setMetadataSignature(metadataSignature);
        assetMetadata.setScopedParentId(ScopedAssetId.fromString(parentAssetId));
        return assetMetadata;
    }

    public String computeMetadataSignature(MetadataSignatureType signatureType, String metadataText) {
        String signatureDigest;
        MessageDigest digester;

        try {
            // The digest name comes from the signature type. An algorithm the JVM lacks becomes a
            // CryptoException.
            digester = MessageDigest.getInstance(MetadataSignatureType.getSignatureString(signatureType));
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(CoreMessageCode.CryptoInvalidAlgorithmParameter, e);
        }

        byte[] metadataBytes;
        try {
            // Every Java platform supports UTF-8, so this catch is not expected to run.
            metadataBytes = metadataText.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new CoreException(CoreMessageCode.UTF8undefined, e);
        }
        digester.update(metadataBytes, 0, metadataBytes.length);
        byte[] metadataSignatureBytes = digester.digest();
        // A 20-byte SHA-1 digest encodes to 28 Base64 characters.
        signatureDigest = Base64.encodeBase64String(metadataSignatureBytes);
        return signatureDigest;
    }

    /**
     * Search API of the given Asset
     *
     * @param query
     * @return List<APISearchHit>
     * @throws Exception
     */
    public List<APISearchHit> searchAssets(String query)
            throws Exception {
        return resource.searchAssets(query);
    }

    /**
     * Search API of the given Asset by dataAdmin
     *
     * @param query
     * @return Response object
     * @throws IOException
     */
    public ClientResponse searchAssetsByDataAdmin(String query)
            throws IOException {

        return resource.searchAssetsByDataAdmin(query);
    }
}
