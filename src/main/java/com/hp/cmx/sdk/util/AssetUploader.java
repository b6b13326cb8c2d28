/*
 * Uploads an asset in blocks. chunkedUpload opens an upload on the server, then uploadBlocks pulls
 * one block at a time through readBlock, where each block becomes an AssetBlockProcessor that
 * signs, compresses and encrypts it under a per-block key wrapped with the asset key. Each block's
 * metadata is sent first, and its encrypted body goes up only when the server answers SENDBASE. A
 * manifest covering blocks 0 to blockCount-1 is then committed, and the server's reply is parsed
 * as the asset's new metadata. Block size and count come from the asset metadata, and the running
 * counters make each instance good for a single upload.
 */
package com.hp.cmx.sdk.util;

import com.hp.cmx.api.model.APIAssetMetadata;
import com.hp.cmx.model.metadata.BlockManifestMetadata;
import com.hp.cmx.model.metadata.BlockRange;
import com.hp.cmx.model.metadata.BlockUploadType;
import com.hp.cmx.model.metadata.Device;
import com.hp.cmx.model.metadata.SendType;
import com.hp.cmx.model.metadata.UploadManifest;
import com.hp.cmx.model.metadata.UploadMetadata;
import com.hp.cmx.model.metadata.User;
import com.hp.cmx.sdk.api.ResourceHelper;
import com.hp.sync.common.model.CompressionType;
import com.hp.sync.common.model.ContentSignatureType;
import com.hp.sync.crypto.CryptoInputStream;
import com.hp.sync.crypto.CryptoKey;
import com.hp.sync.crypto.CryptoSignature;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.util.CompressionUtil;
import com.hp.sync.util.JsonSerializer;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class AssetUploader {

    public static final int DEFAULT_BLOCK_SIZE = 1024 * 1024;

    /**
     * Does all its work in the constructor, in a fixed order: SHA-1 of the plaintext, a block key
     * computed from the plaintext and wrapped with the asset key, ZLIB compression, encryption of
     * the compressed bytes, and SHA-1 of the encrypted result. The raw signature therefore covers
     * the original bytes, and the block signature covers exactly the bytes that are uploaded.
     */
    private static final class AssetBlockProcessor {

        private int blockNumber;
        private byte[] block;
        private CryptoKey blockKey;
        private WrappedKey wrappedBlockKey;
        private long rawDataSize;
        private String rawSignatureString;
        private byte[] compressedBytes;
        private byte[] encryptedBlock;
        private final String blockSignatureString;

        private AssetBlockProcessor(int blockNumber, byte[] blockBytes,
                int rawDataSize, CryptoKey assetKey) throws IOException {

            this.blockNumber = blockNumber;
            this.block = blockBytes;
            this.rawDataSize = rawDataSize;
            this.rawSignatureString = getSignatureString(blockBytes);

            // The block key is computed from the uncompressed plaintext bytes. Only its wrapped
            // form goes into the manifest metadata.
            blockKey = CryptoKey.computeBlockKey(this.block);
            wrappedBlockKey = blockKey.wrapWith(assetKey);

            ByteArrayOutputStream compressedStream = new ByteArrayOutputStream();
            CompressionUtil.compress(blockBytes, compressedStream);
            compressedBytes = compressedStream.toByteArray();

            encryptedBlock = encryptCompressedBlock(compressedBytes, blockKey);

            blockSignatureString = getSignatureString(encryptedBlock);
        }

        /**
         * The signature types and compression type are fixed to SHA1 and ZLIB to match what the
         * constructor applied. dataSize is the compressed length.
         */
        private BlockManifestMetadata getBlockManifestMetadata()
                throws IOException {
            return new BlockManifestMetadata.Builder()
                    .blockKey(wrappedBlockKey).blockNumber(blockNumber)
                    .rawDataSize(rawDataSize).rawSignature(rawSignatureString)
                    .rawSignatureType(ContentSignatureType.SHA1)
                    .dataSize(compressedBytes.length)
                    .blockSignatureType(ContentSignatureType.SHA1)
                    .blockSignature(blockSignatureString)
                    .compressionType(CompressionType.ZLIB).build();
        }

        /**
         * Pulls the compressed bytes through a CryptoInputStream in 4096-byte reads and gathers
         * the output. Null or empty input returns null without creating a stream.
         */
        private byte[] encryptCompressedBlock(byte[] blockBytes,
                CryptoKey blockKey) throws IOException {
            if (blockBytes == null || blockBytes.length == 0) {
                return null;
            }

            ByteArrayOutputStream encryptedStream = null;

            CryptoInputStream cs = null;

            try {

                InputStream inputStream = new ByteArrayInputStream(blockBytes);

                cs = new CryptoInputStream(inputStream, blockKey);

                byte[] buffer = new byte[4096];

                encryptedStream = new ByteArrayOutputStream();

                for (int n = cs.read(buffer); n != -1; n = cs.read(buffer)) {
                    encryptedStream.write(buffer, 0, n);
                }

                encryptedStream.flush();

            } finally {
                // Closing the crypto stream in finally releases it even when a read throws.
                IOUtils.closeQuietly(cs);
            }

            return encryptedStream.toByteArray();

        }

        /**
         * Uses a fresh SHA1 signature on each call, so nothing carries over between the raw and
         * encrypted digests or between blocks.
         */
        private String getSignatureString(byte[] blockBytes) {
            CryptoSignature cs = new CryptoSignature(
                    ContentSignatureType.SHA1);
            cs.update(blockBytes);
            return cs.digest();
        }

    }

    private ResourceHelper resource = null;
    private InputStream assetInputStream;
    private APIAssetMetadata assetMetadata;
    private CryptoKey assetKey = null;
    private final ContentSignatureType contentSignatureType = ContentSignatureType.SHA1;
    private final CryptoSignature contentSignature = new CryptoSignature(
            contentSignatureType);
    /**
     * blockCount counts the blocks actually read and sets the commit range; contentSignature and
     * assetSize accumulate across all blocks of this upload.
     */
    private int blockCount = 0;
    private long assetSize;

    /**
     * chunkedUpload closes the given stream when it finishes, whether it succeeds or fails.
     */
    public AssetUploader(ResourceHelper resource, InputStream assetInputStream,
            APIAssetMetadata assetMetadata, CryptoKey assetKey) {

        this.resource = resource;
        this.assetInputStream = assetInputStream;
        this.assetMetadata = assetMetadata;
        this.assetKey = assetKey;
    }

    /**
     * Opens the file at construction; the stream is closed only by chunkedUpload.
     */
    public AssetUploader(ResourceHelper resource, File file,
            APIAssetMetadata assetMetadata, CryptoKey assetKey)
            throws IOException {

        this.resource = resource;
        this.assetMetadata = assetMetadata;
        this.assetInputStream = new FileInputStream(file);
        this.assetKey = assetKey;
    }

    public APIAssetMetadata getAssetMetadata() {
        return assetMetadata;
    }

    /**
     * The order of calls matters: the upload must be initiated to get an id, every block must be
     * sent under that id, and only then can the manifest be committed. The input stream is closed
     * in finally on every path.
     */
    public APIAssetMetadata chunkedUpload(User user, Device device)
            throws IOException, UniformInterfaceException {

        try {

            UploadMetadata upload = this.resource.uploadInitiate(
                    this.assetMetadata, user, device);

            uploadBlocks(upload.getUploadId().toString(), device,
                    this.assetInputStream);

            ArrayList<BlockRange> blockRanges = new ArrayList<BlockRange>();

            // With zero blocks read, the manifest carries an empty range list rather than a range
            // from 0 to -1.
            if (this.blockCount > 0) {
                blockRanges.add(new BlockRange.Builder().startRange(0)
                        .endRange(this.blockCount - 1).build());
            }

            UploadManifest uploadManifest = new UploadManifest.Builder()
                    .blocks(blockRanges).clientContext("ClientContext")
                    .contentKey(assetMetadata.getContentKey())
                    .uploadId(upload.getUploadId()).build();

            ClientResponse uploadResponse = this.resource.uploadCommit(
                    uploadManifest, device);

            // Any status other than 201 Created is raised as a UniformInterfaceException carrying
            // the response.
            if (uploadResponse.getClientResponseStatus() != ClientResponse.Status.CREATED) {
                throw new UniformInterfaceException(uploadResponse);
            }

            return JsonSerializer.deserialize(
                    uploadResponse.getEntity(String.class),
                    APIAssetMetadata.class);
        } finally {
            IOUtils.closeQuietly(assetInputStream);
        }
    }

    /**
     * Block numbers start at 0 and rise by one per block read, which matches the contiguous range
     * committed afterwards. A null stream sends nothing.
     */
    private void uploadBlocks(String uploadId, Device device, InputStream in)
            throws IOException, UniformInterfaceException {
        if (in == null) {
            return;
        }
        int blockNumber = 0;

        AssetBlockProcessor abp;
        while ((abp = readBlock(in, blockNumber)) != null) {
            BlockManifestMetadata currentBlockMetadata = abp
                    .getBlockManifestMetadata();
            List<BlockUploadType> uploadTypes = this.resource
                    .uploadBlockMetadata(uploadId,
                            Collections.singletonList(currentBlockMetadata));

            // Only the first answer is checked, since each call sends metadata for exactly one
            // block. For any answer other than SENDBASE, the encrypted body is not uploaded.
            if (SendType.SENDBASE == uploadTypes.get(0).getUploadType()) {
                this.resource.uploadBlock(uploadId, abp.encryptedBlock,
                        currentBlockMetadata, blockNumber, device);
            }
            ++blockNumber;
        }

    }

    /**
     * Ends the upload at the block count given in the asset metadata, or earlier if the stream
     * runs dry. The block length is whatever remains of the declared size, capped at the block
     * size.
     */
    private AssetBlockProcessor readBlock(InputStream in, int blockNumber)
            throws IOException {

        if (in == null) {
            return null;
        }

        //
        // If we have pulled the last block we are done
        //

        if (blockNumber >= this.assetMetadata.getNumberOfBlocks().intValue()) {
            return null;
        }

        // For example, with a size of 2621440 and a block size of 1048576, block 2 has 2621440 -
        // 2097152 = 524288 bytes left, which is below the cap, so its length is 524288. Blocks 0
        // and 1 each get the full 1048576.
        int blockLength = (this.assetMetadata.getSize().longValue()
                - (long) blockNumber
                * this.assetMetadata.getBlockSize().longValue()) > this.assetMetadata
                .getBlockSize().intValue() ? this.assetMetadata.getBlockSize()
                .intValue()
                : (int) (this.assetMetadata.getSize().longValue() - (long) blockNumber
                        * this.assetMetadata.getBlockSize().longValue());

        byte[] currentBlockBytes = new byte[blockLength];

        // Read the block (pulling in all bytes into the byte array for us to
        // process).

        int blockSize = 0;
        int pos = 0;
        int len = currentBlockBytes.length;
        boolean empty = true;
        int bytesRead;

        // InputStream.read may return fewer bytes than asked for, so this loops until the array is
        // full or the stream ends.
        while (len > pos && (bytesRead = in.read(currentBlockBytes, pos, len - pos)) != -1) {
            blockSize += bytesRead;
            pos += bytesRead;
            empty = false;
        }

        // If the stream ends before this block yields a single byte, null stops the upload loop.
        if (empty) {
            return null;
        }

        // Only the bytes actually read feed the running signature and the size total.
        this.contentSignature.update(currentBlockBytes, blockSize);

        this.assetSize += blockSize;

        ++this.blockCount;

        // A short final read trims the array, so the processor signs, compresses and encrypts only
        // real data.
        if (blockSize < currentBlockBytes.length) {
            currentBlockBytes = Arrays.copyOf(currentBlockBytes, blockSize);
        }

        return new AssetBlockProcessor(blockNumber, currentBlockBytes,
                blockSize, this.assetKey);
    }

    public int getBlockCount() {
        return this.blockCount;
    }

}
