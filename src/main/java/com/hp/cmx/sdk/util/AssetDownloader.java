/*
 * Downloads one asset's content. The asset's content key is unwrapped once, in the constructor,
 * and each download call passes the metadata, the unwrapped key and a device id to ResourceHelper,
 * which either writes into a given stream or returns the bytes.
 */
package com.hp.cmx.sdk.util;

import com.hp.cmx.api.model.APIAssetMetadata;
import com.hp.cmx.sdk.api.ResourceHelper;
import com.hp.sync.common.model.ContentSignatureType;
import com.hp.sync.crypto.CryptoSignature;
import com.hp.sync.crypto.WrappedKey;

import java.io.FileOutputStream;
import java.io.IOException;

public class AssetDownloader {
	
	public static final int DEFAULT_BLOCK_SIZE = 1024 * 1024;

	private ResourceHelper resource = null;
	private APIAssetMetadata assetMetadata;
	private WrappedKey assetKey = null;
    private final ContentSignatureType contentSignatureType = ContentSignatureType.SHA1;
    private final CryptoSignature contentSignature = new CryptoSignature(contentSignatureType);
    
	/**
	 * assetMetadata must carry a content key, because it is dereferenced here and unwrapped with
	 * the workspace key before any download can run.
	 */
	public AssetDownloader(ResourceHelper resource, APIAssetMetadata assetMetadata, WrappedKey workspaceKey) throws IOException {

		this.assetMetadata = assetMetadata;
		this.resource = resource;
		this.assetKey = assetMetadata.getContentKey().unwrapWith(workspaceKey);
	}
	
	/**
	 * Streams the asset into the caller's FileOutputStream. The same unwrapped key is reused for
	 * every call on this instance.
	 */
	public void download(String deviceId,FileOutputStream fos) throws Exception {
		
		this.resource.downloadAsset(this.assetMetadata, this.assetKey,deviceId,  fos);
        
}
	
	/**
	 * Returns the whole asset as one byte array, so its full size is held in memory.
	 */
	public byte[] download(String deviceId) throws Exception {
	
		return this.resource.downloadAsset(this.assetMetadata, this.assetKey, deviceId );
        
}




}
