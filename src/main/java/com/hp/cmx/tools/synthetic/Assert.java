package com.hp.cmx.tools.synthetic;

import com.hp.cmx.api.model.APIAssetMetadata;
import com.hp.cmx.sdk.api.ResourceHelper;
import com.hp.cmx.sdk.util.AssetDownloader;
import com.hp.sync.crypto.WrappedKey;

import java.util.Arrays;

/**
 * Assert methods.
 */
public final class Assert {

    /** Disable constructor. */
    private Assert() {
    }

    /**
     * Download using an AssetDownloader, check returned metadata against
     * an input metadata, and check the contents of the downloads matches
     * expected content.
     * @param resourceHelper ResourceHelper
     * @param expectedAssetMetadata expected metadata
     * @param expectedContent expected content
     * @param workspacekey workspace key
     * @param deviceId device ID of downloader
     * @throws Exception fail
     */
    public static void downloadAssetAndCheckAsset(
            final ResourceHelper resourceHelper,
            final APIAssetMetadata expectedAssetMetadata,
            final byte[] expectedContent,
            final WrappedKey workspacekey,
            final String deviceId
            ) throws Exception {

        // download asset content
        AssetDownloader assetDownloader = new AssetDownloader(
                resourceHelper, expectedAssetMetadata, workspacekey);

        // Metadata is fetched again by revision id, separately from the downloader. It must match
        // the expected asset id, revision id and size, or a RuntimeException is thrown.
        APIAssetMetadata actualAssetMetadata = resourceHelper.getAssetMetadataByRevId(
                expectedAssetMetadata.getScopedAssetId().toString(),
                expectedAssetMetadata.getRevId().value(),
                null,
                deviceId);

        if (!actualAssetMetadata.getScopedAssetId().equals(
                expectedAssetMetadata.getScopedAssetId())) {
            throw new RuntimeException("metadata mismatch:assetId");
        }
        if (!actualAssetMetadata.getRevId().equals(
                expectedAssetMetadata.getRevId())) {
            throw new RuntimeException("metadata mismatch:assetId");
        }
        if (!actualAssetMetadata.getSize().equals(
                expectedAssetMetadata.getSize())) {
            throw new RuntimeException("metadata mismatch:assetId");
        }

        // Content is downloaded only after all three metadata fields match.
        byte[] actualContent = assetDownloader.download(deviceId);

        // The length check gives truncated or padded downloads their own message. Arrays.equals
        // then compares the bytes.
        if (actualContent.length != expectedContent.length) {
            throw new RuntimeException("content length mismatch");
        }

        if (!Arrays.equals(expectedContent, actualContent)) {
            throw new RuntimeException("content mismatch");
        }
    }

}
