package com.hp.sync.metadata.connector.hbase;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.hp.cmx.metadata.model.BlockRanges;
import com.hp.cmx.metadata.model.BlockRangesBuilder;
import com.hp.cmx.metadata.model.ExtendedAttributesMetadata;
import com.hp.cmx.metadata.model.MissingBlockRangeCalculator;
import com.hp.cmx.metadata.util.HBaseBytesUtil;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.AssetMetadata;
import com.hp.cmx.model.metadata.BlockManifestMetadata;
import com.hp.cmx.model.metadata.BlockRange;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.metadata.StorageDeviceId;
import com.hp.sync.common.hbase.HBaseAssetManifestTable;
import com.hp.sync.common.model.UploadBlockStatus;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.util.JsonSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.filter.FuzzyRowFilter;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.hbase.util.Pair;

/**
 * Data access layer for low level asset manifest information in HBase.
 */
public final class HBaseAssetManifestDao {
    /**
     * Holds only static methods, so no instances are created.
     */
    private HBaseAssetManifestDao() {
    }
    
    /**
     * Puts an asset block manifest entry in HBase store.
     *
     * @param conn An HBase connection with pool
     * @param scopedAssetId The asset to save block metadata for
     * @param storageDeviceId The storage device requesting this.
     * @param revId The asset revision number
     * @param blockMetadata The block manifest metadata to save
     * @throws IOException on failure to access HBase
     */
    public static void addAssetBlockMetadata(HConnection conn, ScopedAssetId scopedAssetId,
                                             StorageDeviceId storageDeviceId, long revId,
                                             BlockManifestMetadata blockMetadata) throws IOException {
        final LocalityId localityId = scopedAssetId.getLocalityId();
        final Id customerId = scopedAssetId.getCustomerId();
        final AssetId assetId = scopedAssetId.getAssetId();
        // The table handle is closed by try-with-resources on every path, including when the put
        // throws.
        try (final HTableInterface assetManifestTable = conn
                .getTable("asset_manifest_v2")) {
            // The row key takes the block number from the metadata itself, not from a separate
            // argument. A second put for the same block and revision writes to the same row and
            // column, and reads here use setMaxVersions(1), so the newest write is what they see.
            final byte[] rK = HBaseAssetManifestTable.createRowKey(localityId, customerId,
                    assetId, storageDeviceId, blockMetadata.getBlockNumber(), revId);
            Put putRequest = new Put(rK);
            putRequest.add(HBaseAssetManifestTable.FAMILY_ASSET_MANIFEST_BYTE,
                    HBaseAssetManifestTable.COLUMN_ASSET_BLOCK_BYTE,
                    JsonSerializer.serialize(blockMetadata));
            assetManifestTable.put(putRequest);
        }
    }
    
    /**
     * Deletes a manifest block row.
     *
     * @param conn An HBase connection with pool
     * @param scopedAssetId The asset to delete block metadata for
     * @param storageDeviceId The storage device requesting this.
     * @param blockNumber The block number to delete metadata for
     * @param revId The revision ID (deletes a specific asset rev manifest)
     * @return Always null
     * @throws IOException on failure to access HBase
     */
    public static Void removeAssetManifestBlockRow(HConnection conn, ScopedAssetId scopedAssetId,
                                                   StorageDeviceId storageDeviceId, int blockNumber,
                                                   RevId revId) throws IOException {
        final LocalityId localityId = scopedAssetId.getLocalityId();
        final Id customerId = scopedAssetId.getCustomerId();
        final AssetId assetId = scopedAssetId.getAssetId();
        try (final HTableInterface assetManifestTable = conn
                .getTable("asset_manifest_v2")) {
            final byte[] rK = HBaseAssetManifestTable.createRowKey(localityId, customerId,
                    assetId, storageDeviceId, blockNumber, revId.value());
            Delete deleteRequest = new Delete(rK);
            assetManifestTable.delete(deleteRequest);
        }
        // The return type is Void, and this method always returns null.
        return null;
    }
    
    /**
     * Gets the first asset block manifest entry in HBase store, scanning from
     * the given revision up to the block's maximum boundary row.
     *
     * @param conn An HBase connection with pool
     * @param scopedAssetId The asset to get block metadata for
     * @param storageDeviceId The storage device requesting this.
     * @param blockNumber The block number to retrieve metadata for
     * @param revId The revision timestamp to start scanning from
     * @return A block manifest entry if found
     * @throws JsonParseException on failure to deserialize record from HBase
     * @throws IOException on failure to access HBase
     * @throws JsonMappingException on failure to map record from HBase
     */
    public static BlockManifestMetadata
            getAssetBlockMetadata(HConnection conn, ScopedAssetId scopedAssetId,
                                  StorageDeviceId storageDeviceId, int blockNumber, long revId)
                           throws JsonParseException, JsonMappingException, IOException {
        final LocalityId localityId = scopedAssetId.getLocalityId();
        final Id customerId = scopedAssetId.getCustomerId();
        final AssetId assetId = scopedAssetId.getAssetId();
        try (final HTableInterface assetManifestTable = conn
                .getTable("asset_manifest_v2")) {
            // The scan starts at this block's row for revId, and the stop row is this block's
            // maximum boundary key. The first row returned is therefore an exact match for revId
            // if one exists. Otherwise it is the next row in key order for the same block, or null
            // when there is none.
            final byte[] sR = HBaseAssetManifestTable.createRowKey(localityId, customerId,
                    assetId, storageDeviceId, blockNumber, revId);
            final byte[] eR = HBaseAssetManifestTable.createMaxBoundaryRowKey(
                    localityId, customerId, assetId, storageDeviceId, blockNumber);
            Scan scan = new Scan();
            scan.addColumn(HBaseAssetManifestTable.FAMILY_ASSET_MANIFEST_BYTE,
                    HBaseAssetManifestTable.COLUMN_ASSET_BLOCK_BYTE);
            scan.setStartRow(sR);
            scan.setStopRow(eR);
            scan.setMaxVersions(1);
            try (final ResultScanner rs = assetManifestTable.getScanner(scan)) {
                // Only the first row is read. Closing the scanner drops the rest.
                final Result r = rs.next();
                if (r == null || r.isEmpty()) {
                    return null;
                }
                return JsonSerializer.deserialize(r.getValue(HBaseAssetManifestTable.FAMILY_ASSET_MANIFEST_BYTE,
                                HBaseAssetManifestTable.COLUMN_ASSET_BLOCK_BYTE),
                        BlockManifestMetadata.class);
            }
        }
    }
    
    /**
     * Get blockManifestMetadata based on a certain timestamp.
     *
     * @param conn An HBase connection with pool
     * @param scopedAssetId The asset to get block metadata for
     * @param storageDeviceId The storage device requesting this.
     * @param blockNumber The block number to retrieve metadata for
     * @param timestamp The revision timestamp to retrieve metadata for
     * @return - BlockManifestMetadata- block with a specific timestamp.
     * @throws JsonParseException on failure to deserialize record from HBase
     * @throws IOException on failure to access HBase
     * @throws JsonMappingException on failure to map record from HBase
     */
    
    public static BlockManifestMetadata
            getAssetBlockManifestMetadataSpecificTimestamp(final HConnection conn,
                                                           final ScopedAssetId scopedAssetId,
                                                           final StorageDeviceId storageDeviceId,
                                                           final int blockNumber,
                                                           final long timestamp)
                           throws JsonParseException, JsonMappingException, IOException {
        
        final LocalityId localityId = scopedAssetId.getLocalityId();
        final Id customerId = scopedAssetId.getCustomerId();
        final AssetId assetId = scopedAssetId.getAssetId();
        try (final HTableInterface assetManifestTable = conn
                .getTable("asset_manifest_v2")) {
            
            final byte[] rK = HBaseAssetManifestTable.createRowKey(localityId, customerId,
                    assetId, storageDeviceId, blockNumber, timestamp);
            
            // This is a point lookup on the exact key, so unlike getAssetBlockMetadata it never
            // falls back to another revision.
            Get getBlock = new Get(rK);
            getBlock.addColumn(HBaseAssetManifestTable.FAMILY_ASSET_MANIFEST_BYTE,
                    HBaseAssetManifestTable.COLUMN_ASSET_BLOCK_BYTE);
            getBlock.setMaxVersions(1);
            Result result = assetManifestTable.get(getBlock);
            if (result == null || result.isEmpty()) {
                return null;
            } else {
                return JsonSerializer.deserialize(result.getValue(HBaseAssetManifestTable.FAMILY_ASSET_MANIFEST_BYTE,
                                HBaseAssetManifestTable.COLUMN_ASSET_BLOCK_BYTE),
                        BlockManifestMetadata.class);
            }
        }
        
    }
    
    /**
     * Validates the block metadata trying to be sent for an asset against
     * blocks that have already been validated.
     *
     * @param conn An HBase connection with pool
     * @param revId - revision whose stored blocks are checked
     * @param sentBlockRanges The block ranges sent for the asset
     * @param assetMetadata - asset metadata for the asset we are validating
     *            blocks for
     * @param storageDeviceId - definitive storage device for which metadata
     *            has been validated
     * @return A list of missing block ranges
     * @throws JsonParseException on failure to deserialize record from HBase
     * @throws IOException on failure to access HBase
     */
    public static List<BlockRange>
            validateBlockMetadataSentForRev(HConnection conn, RevId revId,
                                            BlockRanges sentBlockRanges,
                                            AssetMetadata assetMetadata,
                                            StorageDeviceId storageDeviceId) 
                           throws JsonParseException, JsonMappingException, IOException {
        
        // Blocks are reported into the calculator as the scan runs. Whatever it still lacks at the
        // end comes back as missing ranges.
        final MissingBlockRangeCalculator mbc = new MissingBlockRangeCalculator(sentBlockRanges);
        
        try (final HTableInterface assetManifestTable = conn
                .getTable("asset_manifest_v2")) {
            
            try (final ResultScanner rs = returnResultScannerForBlocksInRevision(assetManifestTable,
                            assetMetadata.getScopedAssetId(), revId, storageDeviceId)) {
                
                while (true) {
                    final Result result = rs.next();
                    // A scan with no rows returns the calculator's result with nothing reported.
                    if (result == null || result.isEmpty()) {
                        return mbc.generateMissingBlocks();
                    }
                    final BlockManifestMetadata validBlock = JsonSerializer.deserialize(
                            result.getValue(HBaseAssetManifestTable.FAMILY_ASSET_MANIFEST_BYTE,
                                    HBaseAssetManifestTable.COLUMN_ASSET_BLOCK_BYTE),
                            BlockManifestMetadata.class);
                    // A block larger than getBlockSize() is always rejected. A smaller block is
                    // allowed only when it is the extended-attributes block or its number is at
                    // least getNumberOfBlocks() - 1. For example, with 10 blocks, a short block 9
                    // passes and a short block 8 is rejected. This check runs first, so an
                    // oversized block with an out-of-range number raises InvalidRawDataSize.
                    if (validBlock.getRawDataSize() > assetMetadata.getBlockSize()
                            || (validBlock.getRawDataSize() < assetMetadata.getBlockSize()
                                    && validBlock.getBlockNumber() != ExtendedAttributesMetadata
                                            .getBlockNumber()
                                    && validBlock.getBlockNumber() < assetMetadata
                                            .getNumberOfBlocks() - 1)) {
                        // The exception ends the scan. Blocks already reported are discarded, and
                        // the scanner and table are closed.
                        throw new BadRequestException(CoreMessageCode.InvalidRawDataSize,
                                assetMetadata.getBlockSize().toString(), Integer.toString(validBlock.getBlockNumber()));
                    } else if (validBlock.getBlockNumber() >= assetMetadata.getNumberOfBlocks()) {
                        throw new BadRequestException(CoreMessageCode.BlockOutOfRange,
                                Integer.toString(validBlock.getBlockNumber()));
                    } else {
                        mbc.reportBlock(validBlock.getBlockNumber(), validBlock.getStatus());
                    }
                }
            }
        }
    }
    
    /**
     * Returns a list of BlockRanges for a specific asset ID Rev.
     *
     * @param conn the HConnection
     * @param persistedAssetId the unique asset ID
     * @param revId the timestamp
     * @param storageDeviceId the storage device id
     * @return a list of BlockRanges
     * @throws JsonParseException on failure to deserialize record from HBase
     * @throws JsonMappingException on failure to map record from HBase
     * @throws IOException on failure to access HBase
     */
    public static List<BlockRange> getBlockRangesByAssetIdRev(HConnection conn,
                                                              ScopedAssetId persistedAssetId,
                                                              RevId revId,
                                                              StorageDeviceId storageDeviceId)
                           throws JsonParseException, JsonMappingException, IOException {
        try (final HTableInterface assetManifestTable = conn
                .getTable("asset_manifest_v2")) {
            try (final ResultScanner rs = returnResultScannerForBlocksInRevision(assetManifestTable,
                    persistedAssetId, revId, storageDeviceId)) {
                final BlockRangesBuilder brb = new BlockRangesBuilder();
                while (true) {
                    final Result result = rs.next();
                    if (result == null || result.isEmpty()) {
                        break;
                    }
                    final BlockManifestMetadata validBlock = JsonSerializer.deserialize(
                            result.getValue(HBaseAssetManifestTable.FAMILY_ASSET_MANIFEST_BYTE,
                                    HBaseAssetManifestTable.COLUMN_ASSET_BLOCK_BYTE),
                            BlockManifestMetadata.class);
                    // Only AVAILABLE blocks count towards the ranges. Blocks in any other status
                    // are read and skipped.
                    if (UploadBlockStatus.AVAILABLE == validBlock.getStatus()) {
                        brb.reportBlock(validBlock.getBlockNumber());
                    }
                }
                return brb.generateBlockRanges();
            }
        }
    }
    
    /**
     * Returns the block manifest entries for a specific asset ID Rev.
     *
     * @param conn the HConnection
     * @param persistedAssetId the unique asset ID
     * @param revId the timestamp
     * @param storageDeviceId the storage device id
     * @return a list of block manifest entries
     * @throws JsonParseException on failure to deserialize record from HBase
     * @throws JsonMappingException on failure to map record from HBase
     * @throws IOException on failure to access HBase
     */
    public static List<BlockManifestMetadata>
            getBlockManifestByAssetIdRev(HConnection conn,
                                         ScopedAssetId persistedAssetId,
                                         RevId revId,
                                         StorageDeviceId storageDeviceId)
                           throws JsonParseException, JsonMappingException, IOException {
        try (final HTableInterface assetManifestTable = conn
                .getTable("asset_manifest_v2")) {
            try (final ResultScanner rs = returnResultScannerForBlocksInRevision(assetManifestTable,
                    persistedAssetId, revId, storageDeviceId)) {
                
                // Entries are kept in scan order, which is row-key order, whatever their status.
                final List<BlockManifestMetadata> bmmArray = new ArrayList<>();
                while (true) {
                    final Result result = rs.next();
                    if (result == null || result.isEmpty()) {
                        break;
                    }
                    final BlockManifestMetadata validBlock = JsonSerializer.deserialize(
                            result.getValue(HBaseAssetManifestTable.FAMILY_ASSET_MANIFEST_BYTE,
                                    HBaseAssetManifestTable.COLUMN_ASSET_BLOCK_BYTE),
                            BlockManifestMetadata.class);
                    bmmArray.add(validBlock);
                }
                return bmmArray;
            }
        }
    }
    
    /**
     * Return ResultScanner for BlocksInRevision.
     *
     * @param assetManifestTable the HTableInterface
     * @param scopedAssetId the unique asset ID
     * @param revId the revision to scan blocks for
     * @param storageDeviceId the storage device id
     * @return ResultScanner
     * @throws JsonParseException on failure to deserialize record from HBase
     * @throws JsonMappingException on failure to map record from HBase
     * @throws IOException on failure to access HBase
     */
    private static ResultScanner
            returnResultScannerForBlocksInRevision(HTableInterface assetManifestTable,
                                                   ScopedAssetId scopedAssetId, RevId revId,
                                                   StorageDeviceId storageDeviceId)
                           throws JsonParseException, JsonMappingException, IOException {
        
        final long timestamp = revId.value();
        final LocalityId localityId = scopedAssetId.getLocalityId();
        final Id customerId = scopedAssetId.getCustomerId();
        final AssetId assetId = scopedAssetId.getAssetId();
        
        // The range covers block 0 through Integer.MAX_VALUE for this revision. The block number
        // sits before the revision in the key, so rows of other revisions fall between these
        // bounds. The fuzzy filter below removes them.
        final byte[] sR = HBaseAssetManifestTable.createRowKey(localityId, customerId, assetId,
                storageDeviceId, 0, timestamp);
        // The stop row is exclusive. Padding one zero byte onto the Integer.MAX_VALUE key makes
        // that key itself fall inside the range.
        final byte[] eR = Bytes.padTail(HBaseAssetManifestTable.createRowKey(localityId, customerId,
                assetId, storageDeviceId, Integer.MAX_VALUE, timestamp), 1);
        
        // The 4-byte block number position is the wildcard part of the fuzzy key
        byte[][] expandedArray = new byte[6][];
        // These parts must be laid out exactly as createRowKey lays them out, or the fuzzy filter
        // matches nothing.
        expandedArray[0] = localityId.toByteArray();
        expandedArray[1] = Bytes.toBytes(customerId.value());
        expandedArray[2] = assetId.toByteArray();
        expandedArray[3] = Bytes.toBytes(storageDeviceId.value());
        // The four ASCII bytes only keep the block-number slot at 4 bytes. The mask marks those
        // positions as wildcards, so their values are never compared.
        expandedArray[4] = Bytes.toBytes("????");
        // The revision is stored as Long.MAX_VALUE - timestamp. For example, timestamp 1000 gives
        // 9223372036854774807. This must match how createRowKey encodes the revision.
        expandedArray[5] = Bytes.toBytes(Long.MAX_VALUE - timestamp);
        byte[] expandedByteArray = HBaseBytesUtil.add(expandedArray);
        // The mask is 60 bytes and matches expandedByteArray byte for byte. A 0 means the row byte
        // must equal the key byte, and a 1 means any value is accepted. The ones at offsets 48–51
        // free the block number. The first 48 bytes must therefore be the four prefix parts, and
        // the last 8 bytes the revision long. If any key part changes length, this mask has to
        // change with it.
        byte[] fuzzyInfo = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0,
                0, 0, 0, 0
        };
        final Scan scan = new Scan();
        scan.addColumn(HBaseAssetManifestTable.FAMILY_ASSET_MANIFEST_BYTE,
                HBaseAssetManifestTable.COLUMN_ASSET_BLOCK_BYTE);
        scan.setStartRow(sR);
        scan.setStopRow(eR);
        // Only the newest cell version of each row is returned.
        scan.setMaxVersions(1);
        // This might be a large amount of records - reframe from default HTable caching setting
        scan.setCaching(100);
        @SuppressWarnings({ "unchecked", "deprecation" })
        FuzzyRowFilter frf = new FuzzyRowFilter(Arrays.asList(new Pair<>(expandedByteArray, fuzzyInfo)));
        
        scan.setFilter(frf);
        // Return closeable resultscaner

        return assetManifestTable.getScanner(scan);
    }


}
