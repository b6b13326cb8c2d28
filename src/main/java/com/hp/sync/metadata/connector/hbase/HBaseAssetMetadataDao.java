/*
 * Stores and reads asset metadata revisions in the HBase table asset_metadata, one row per
 * revision keyed by locality, customer, asset id and a timestamp that doubles as the revision id.
 * Writes build one Put per row holding the serialized metadata JSON, the wrapped content and EA
 * keys, a status cell per storage device and a search family of typed index columns. Tags, image
 * references and indexing info are later Puts to the same row. Reads either Get one row by RevId
 * or scan from a timestamp toward timestamp 0 of the same asset, so rows arrive newest first, and
 * every metadata read goes through assetMetadataFromResult to rebuild the object. Each method
 * opens and closes its own table handle from the caller's connection, so the class keeps no state.
 */
package com.hp.sync.metadata.connector.hbase;

import com.google.common.collect.Maps;
import com.hp.cmx.metadata.model.AssetTags;
import com.hp.cmx.metadata.model.IndexedInfo;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.AssetMetadata;
import com.hp.cmx.model.metadata.AssetStatus;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.metadata.StorageDeviceId;
import com.hp.cmx.model.metadata.StorageDeviceIdList;
import com.hp.cmx.model.metadata.UId;
import com.hp.sync.common.hbase.HBaseAssetMetadataTable;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.util.Holder;
import com.hp.sync.util.JsonSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;

import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * HBase Data Access functionality
 * that is specific to file metadata
 */
public final class HBaseAssetMetadataDao {

    /**
     * Holds only static methods over a caller-supplied HConnection, so it is never instantiated.
     */
    private HBaseAssetMetadataDao() { }

    /**
     * HBase scan client request parameter which is the max desired number of results to return as the result
     * of a single invocation of ResultScanner.next
     */
    private static final int MAX_SCANNER_CACHE_SIZE = 101;
    /**
     * HBase Get or Scan client request parameter which restricts the total number of Results returned
     * from a single column family in a single result
     */
    private static final int MAX_RESULTS_PER_COLUMN_FAMILY = 100;

    /**
     * Finds the newest revision at or before the current time by scanning from now toward
     * timestamp 0 with a limit of 1. An asset with no rows yields RevId.NO_REVISION. A row written
     * with a timestamp later than now sorts before the start key and is not seen.
     */
    public static RevId getAssetLatestRevId(final HConnection conn, final ScopedAssetId scopedAssetId)
            throws IOException {
        List<AssetMetadata> latest = getAssetRevisions(conn, scopedAssetId, new Date().getTime(), 1);
        if (latest.isEmpty()) {
            return RevId.NO_REVISION;
        }
        return latest.get(0).getRevId();
    }

    /**
     * Writes one revision row at the given timestamp in a single Put, so the JSON, keys, device
     * status and search columns land together. The row key uses timestamp, not the RevId inside
     * the metadata, so a later read by RevId finds this row only when revId.value() equals
     * timestamp. Returns the same object it was given.
     */
    public static AssetMetadata addAssetMetadataVersion(final HConnection conn,
                                                        final AssetMetadata assetMetadata,
                                                        final long timestamp,
                                                        final StorageDeviceId storageDeviceId)
            throws IOException {
        try (HTableInterface table = conn.getTable("asset_metadata")) {
            // add metadata version to asset metadata table
            Id customerId = assetMetadata.getScopedAssetId().getCustomerId();
            LocalityId localityId = assetMetadata.getScopedAssetId().getLocalityId();
            AssetId assetId = assetMetadata.getScopedAssetId().getAssetId();
            byte[] rowKey = HBaseAssetMetadataTable.createRowKey(localityId, customerId,
                    assetId, timestamp);
            Put requestPut = new Put(rowKey);
            // Wrapped keys get their own columns holding the raw key bytes;
            // assetMetadataFromResult sets them back on the object after parsing the JSON. A null
            // key writes no column.
            if (assetMetadata.getContentKey() != null) {
                requestPut.add(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                        HBaseAssetMetadataTable.COLUMN_ASSET_KEY_BYTE,
                        assetMetadata.getContentKey().getKeyData());
            }
            if (assetMetadata.getEaKey() != null) {
                requestPut.add(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                        HBaseAssetMetadataTable.COLUMN_ASSET_EA_KEY_BYTE,
                        assetMetadata.getEaKey().getKeyData());
            }

            // The JSON cell is what makes a row readable as a metadata revision; rows without it
            // read back as null.
            requestPut.add(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                    HBaseAssetMetadataTable.COLUMN_ASSET_METADATA_BYTE,
                    JsonSerializer.serialize(assetMetadata));

            //add asset as active
            requestPut.add(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                    HBaseAssetMetadataTable.columnStorageLocationToByte(storageDeviceId),
                    Bytes.toBytes(AssetStatus.ACTIVE.getValue()));

            //add to search metadata column family
            addSearchColumns(assetMetadata, requestPut);
            // HBase applies a Put to one row atomically, so a reader never sees the JSON without
            // its search columns.
            table.put(requestPut);

            return assetMetadata;
        }
    }

    /**
     * Workspace and revision are written with skipIfNull false, so a null workspace id or revision
     * id throws NullPointerException; the other fields are left out when null. The parent column
     * stores only the AssetId part of the scoped parent.
     */
    private static void addSearchColumns(AssetMetadata assetMetadata, Put requestPut) {
        AssetId parentId = null;
        if (assetMetadata.getScopedParentId() != null) {
            parentId = assetMetadata.getScopedParentId().getAssetId();
        }
        addSearchColumn(requestPut, HBaseAssetMetadataTable.FAMILY_SEARCH_METADATA_BYTE,
                HBaseAssetMetadataTable.COLUMN_SEARCH_WORKSPACE_BYTE,
                assetMetadata.getWorkspaceId(), false);
        addSearchColumn(requestPut, HBaseAssetMetadataTable.FAMILY_SEARCH_METADATA_BYTE,
                HBaseAssetMetadataTable.COLUMN_SEARCH_REV_BYTE,
                assetMetadata.getRevId(), false);
        addSearchColumn(requestPut, HBaseAssetMetadataTable.FAMILY_SEARCH_METADATA_BYTE,
                HBaseAssetMetadataTable.COLUMN_SEARCH_PARENT_BYTE,
                parentId, true);
        addSearchColumn(requestPut, HBaseAssetMetadataTable.FAMILY_SEARCH_METADATA_BYTE,
                HBaseAssetMetadataTable.COLUMN_SEARCH_NAME_BYTE,
                assetMetadata.getName(), true);
        addSearchColumn(requestPut, HBaseAssetMetadataTable.FAMILY_SEARCH_METADATA_BYTE,
                HBaseAssetMetadataTable.COLUMN_SEARCH_EXTENSION_BYTE,
                assetMetadata.getExtension(), true);
        addSearchColumn(requestPut, HBaseAssetMetadataTable.FAMILY_SEARCH_METADATA_BYTE,
                HBaseAssetMetadataTable.COLUMN_SEARCH_SIZE_BYTE,
                assetMetadata.getSize(), true);
        addSearchColumn(requestPut, HBaseAssetMetadataTable.FAMILY_SEARCH_METADATA_BYTE,
                HBaseAssetMetadataTable.COLUMN_SEARCH_MODIFIED_WHEN_BYTE,
                assetMetadata.getModifiedWhen(), true);
        addSearchColumn(requestPut, HBaseAssetMetadataTable.FAMILY_SEARCH_METADATA_BYTE,
                HBaseAssetMetadataTable.COLUMN_SEARCH_CREATED_WHEN_BYTE,
                assetMetadata.getCreatedWhen(), true);
        addSearchColumn(requestPut, HBaseAssetMetadataTable.FAMILY_SEARCH_METADATA_BYTE,
                HBaseAssetMetadataTable.COLUMN_SEARCH_STATUS_BYTE,
                assetMetadata.getStatus(), true);
        addSearchColumn(requestPut, HBaseAssetMetadataTable.FAMILY_SEARCH_METADATA_BYTE,
                HBaseAssetMetadataTable.COLUMN_SEARCH_ASSET_TYPE_BYTE,
                assetMetadata.getType(), true);
        addSearchColumn(requestPut, HBaseAssetMetadataTable.FAMILY_SEARCH_METADATA_BYTE,
                HBaseAssetMetadataTable.COLUMN_SEARCH_USER_BYTE,
                assetMetadata.getCreatedBy(), true);
    }

    /**
     * The overloads differ only in how the value becomes bytes, chosen at compile time by the
     * getter's static type: UId via toByteArray, Id via Bytes.toBytes of value(), String as UTF-8,
     * AssetStatus via getValue(), and Long and Date as 8-byte big-endian longs.
     */
    private static void addSearchColumn(Put put,
                                        final byte[] family,
                                        final byte[] qualifier,
                                        final UId id,
                                        final boolean skipIfNull) {
        // With skipIfNull false a null id is not caught here, and id.toByteArray() throws
        // NullPointerException.
        if (skipIfNull && id == null) {
            return;
        }
        put.add(family, qualifier, id.toByteArray());
    }

    private static void addSearchColumn(Put put,
                                        final byte[] family,
                                        final byte[] qualifier,
                                        final Id id,
                                        final boolean skipIfNull) {
        if (skipIfNull && id == null) {
            return;
        }
        put.add(family, qualifier, Bytes.toBytes(id.value()));
    }

    private static void addSearchColumn(Put put,
                                        final byte[] family,
                                        final byte[] qualifier,
                                        final String value,
                                        final boolean skipIfNull) {
        if (skipIfNull && value == null) {
            return;
        }
        put.add(family, qualifier, Bytes.toBytes(value));
    }

    private static void addSearchColumn(Put put,
                                        final byte[] family,
                                        final byte[] qualifier,
                                        final AssetStatus status,
                                        final boolean skipIfNull) {
        if (skipIfNull && status == null) {
            return;
        }
        put.add(family, qualifier, Bytes.toBytes(status.getValue()));
    }

    private static void addSearchColumn(Put put,
                                        final byte[] family,
                                        final byte[] qualifier,
                                        final Long value,
                                        final boolean skipIfNull) {
        if (skipIfNull && value == null) {
            return;
        }
        put.add(family, qualifier, Bytes.toBytes(value.longValue()));
    }

    private static void addSearchColumn(Put put,
                                        final byte[] family,
                                        final byte[] qualifier,
                                        final Date value,
                                        final boolean skipIfNull) {
        if (skipIfNull && value == null) {
            return;
        }
        // Stored as epoch milliseconds, so for non-negative values byte order matches time order.
        put.add(family, qualifier, Bytes.toBytes(value.getTime()));
    }


    /**
     * Reads exactly one revision, using the RevId's value as the row-key timestamp, so it must
     * equal the timestamp the revision was written with. Only the metadata family is fetched. A
     * missing row, or a row with no metadata JSON, returns null.
     */
    public static AssetMetadata getAssetMetadata(final HConnection conn, final ScopedAssetId scopedAssetId,
                                                 final RevId revId)
            throws IOException {
        LocalityId localityId = scopedAssetId.getLocalityId();
        Id customerId = scopedAssetId.getCustomerId();
        AssetId assetId = scopedAssetId.getAssetId();
        try (HTableInterface table = conn.getTable("asset_metadata")) {
            byte[] rowKey = HBaseAssetMetadataTable.createRowKey(localityId, customerId, assetId, revId.value());
            Get getAssetMeta = new Get(rowKey);
            getAssetMeta.addFamily(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE);

            Result result = table.get(getAssetMeta);
            return assetMetadataFromResult(result);
        }
    }

    /**
     * Returns every revision of one asset at or before timestamp, newest first, with no count
     * limit. The loop ends at the first row that is empty, has no readable metadata JSON, or
     * belongs to another asset.
     */
    public static List<AssetMetadata> getAssetRevisions(final HConnection conn, final ScopedAssetId scopedAssetId,
                                                        final long timestamp)
            throws IOException {
        ArrayList<AssetMetadata> result = new ArrayList<>();
        try (HTableInterface table = conn.getTable("asset_metadata")) {
            LocalityId localityId = scopedAssetId.getLocalityId();
            Id customerId = scopedAssetId.getCustomerId();
            AssetId assetId = scopedAssetId.getAssetId();


            // scan for the asset id starting the timestamp
            byte[] startRowKey = HBaseAssetMetadataTable.createRowKey(localityId, customerId, assetId, timestamp);
            // padTail appends a zero byte, so the exclusive stop key sorts just after this asset's
            // timestamp-0 row and that row is still included.
            byte[] stopRowKey = Bytes.padTail(HBaseAssetMetadataTable.createRowKey(localityId, customerId,
                    assetId, 0), 1);
            final Scan requestScan = new Scan();
            requestScan.setStartRow(startRowKey);
            requestScan.setStopRow(stopRowKey);
            requestScan.setMaxResultsPerColumnFamily(MAX_RESULTS_PER_COLUMN_FAMILY);
            requestScan.addFamily(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE);
            try (final ResultScanner assetMetadata = table.getScanner(requestScan)) {
                Result assetMetadataResult = assetMetadata.next();
                while (!(assetMetadataResult == null || assetMetadataResult.isEmpty())) {
                    AssetMetadata assetMetadataAtRevision = assetMetadataFromResult(assetMetadataResult);

                    // A row without readable metadata JSON ends the scan, so older revisions
                    // behind it are not returned.
                    if (assetMetadataAtRevision == null) {
                        break;
                    }

                    AssetId assetIdAtRevision = assetMetadataAtRevision.getScopedAssetId().getAssetId();
                    // Checks each row against the requested asset; the first row of another asset
                    // ends the scan instead of being skipped.
                    if (assetIdAtRevision.equals(assetId)) {
                        result.add(assetMetadataAtRevision);
                    } else {
                        break;
                    }


                    assetMetadataResult = assetMetadata.next();
                }
            }
        }
        return result;
    }

    /**
     * Allowed match behaviors for scanning the asset metadata between two asset revisions
     */
    public enum AssetMatchBehavior {
        /**
         * The range is inclusive for the starting asset and exclusive for the ending asset
         */
        INCLUSIVE_STARTONLY,
        /**
         * The range is exclusive for the starting asset and inclusive for the ending asset
         */
        INCLUSIVE_ENDONLY,
        /**
         * The range is inclusive for both the start and end asset
         */
        INCLUSIVE_STARTANDEND
    }

    /**
     * returns the specified number of {@link AssetMetadata} objects starting at the specified timestamp
     *
     * @param conn HBase connection
     * @param scopedAssetId fully-qualified object identifier
     * @param timestamp timestamp of the first revision to be returned
     * @param limit the max number of revisions functionality:=min(number of existing revisions, limit)
     * @return list of AssetMetadata objects
     */
    public static List<AssetMetadata> getAssetRevisions(final HConnection conn, final ScopedAssetId scopedAssetId,
                                                        final long timestamp, final int limit)
            throws IOException {
        // Uses the same key range as the unlimited overload, from timestamp down to this asset's
        // timestamp-0 row, but caps the count at limit. With a limit of 1 this yields only the
        // newest revision at or before timestamp.
        LocalityId localityId = scopedAssetId.getLocalityId();
        Id customerId = scopedAssetId.getCustomerId();
        AssetId assetId = scopedAssetId.getAssetId();


        // scan for the asset id starting at the timestamp
        byte[] startRowKey = HBaseAssetMetadataTable.createRowKey(localityId, customerId, assetId, timestamp);
        byte[] stopRowKey = Bytes.padTail(HBaseAssetMetadataTable.createRowKey(localityId, customerId,
                assetId, 0), 1);

        return getAssetRevisions(conn, startRowKey, stopRowKey, limit);
    }

    /**
     * returns the specified number of {@link AssetMetadata} for assetmetadata starting at the specified timestamp,
     * in the range of the asset ids specified.
     * @param conn HBase connection
     * @param startScopedId is ScopedId of the 'starting' asset
     * @param startTimestamp start timestamp of the range
     * @param endScopedId is ScopedId of the 'ending' asset
     * @param endTimestamp  end timestamp of the range
     * @param matchBehavior the {@link AssetMatchBehavior}
     * @param limit the maximum number of assets to return functionality:=min(limit, actualItemsInRange)
     */
    public static List<AssetMetadata> getAssetRevisions(final HConnection conn,
                                                        final ScopedAssetId startScopedId,
                                                        final long startTimestamp,
                                                        final ScopedAssetId endScopedId,
                                                        final long endTimestamp,
                                                        final AssetMatchBehavior matchBehavior,
                                                        final int limit)
            throws IOException{
        // Locality and customer come only from the start id, so the range stays within one
        // customer in one locality; the end id contributes only its AssetId.
        LocalityId localityId = startScopedId.getLocalityId();
        Id customerId = startScopedId.getCustomerId();
        AssetId startingAssetId = startScopedId.getAssetId();
        AssetId endAssetId = endScopedId.getAssetId();

        byte[] startRowKey = HBaseAssetMetadataTable.createRowKey(localityId, customerId,
                startingAssetId, startTimestamp);

        byte[] stopRowKey = HBaseAssetMetadataTable.createRowKey(localityId, customerId,
                endAssetId, endTimestamp);

        // HBase scans include the start row and exclude the stop row, and appending a zero byte
        // moves a key just past that exact row. Example for INCLUSIVE_ENDONLY: start key K1
        // becomes K1+0x00, which skips the K1 row, and stop key K2 becomes K2+0x00, which lets the
        // K2 row in.
        switch (matchBehavior) {
        // Both keys stay unchanged, so the start row is read and the stop row excluded.
        case INCLUSIVE_STARTONLY:
            //do nothing
            break;
        case INCLUSIVE_ENDONLY:
            //start key with one more byte
            //(inclusive start, exclusive stop)
            startRowKey = Bytes.padTail(startRowKey, 1);
            stopRowKey = Bytes.padTail(stopRowKey, 1);
            break;
        // Only the stop key moves past its row, so both boundary rows are returned.
        case INCLUSIVE_STARTANDEND:
            stopRowKey = Bytes.padTail(stopRowKey, 1);
            break;
        // No current constant reaches here; a null matchBehavior throws NullPointerException at
        // the switch instead.
        default:
            String errorStr = "Unhandled value for AssetMatchBehavior enum " + matchBehavior;
            throw new IllegalArgumentException(errorStr);
        }

        return getAssetRevisions(conn, startRowKey, stopRowKey, limit);
    }

    /**
     * Shared scan loop for the limited overloads. It reads rows in key order from startRowKey up
     * to the exclusive stopRowKey and stops after numRevisions rows or when the scanner runs out.
     * A numRevisions of 0 returns an empty list.
     */
    private static List<AssetMetadata> getAssetRevisions(final HConnection conn,
                                                      final byte[] startRowKey,
                                                      final byte[] stopRowKey, int numRevisions)
            throws IOException {
        ArrayList<AssetMetadata> result = new ArrayList<>();
        try (HTableInterface table = conn.getTable("asset_metadata")) {
            final Scan requestScan = new Scan();
            requestScan.setStartRow(startRowKey);
            requestScan.setStopRow(stopRowKey);
            // Fetches no more rows per round trip than will be used, up to MAX_SCANNER_CACHE_SIZE:
            // limit 1 caches 1 row, while limit 500 caches 101 and needs several round trips.
            if (numRevisions <= MAX_SCANNER_CACHE_SIZE) {
                requestScan.setCaching(numRevisions);
            } else {
                requestScan.setCaching(MAX_SCANNER_CACHE_SIZE);
            }
            requestScan.setMaxResultsPerColumnFamily(MAX_RESULTS_PER_COLUMN_FAMILY);
            requestScan.addFamily(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE);
            try (final ResultScanner assetMetadata = table.getScanner(requestScan)) {
                Result assetMetadataResult = assetMetadata.next();
                int cnt = 0;
                // The count is checked before each row is used, so min(numRevisions, rows in
                // range) rows are added; next() is still called once after the last kept row.
                while (!(assetMetadataResult == null || cnt >= numRevisions)) {
                    AssetMetadata assetMetadataAtRevision = assetMetadataFromResult(assetMetadataResult);

                    result.add(assetMetadataAtRevision);

                    assetMetadataResult = assetMetadata.next();
                    ++cnt;
                }
            }
        }
        return result;
    }


    /**
     * Records deletion as a new revision row at timestamp rather than removing data. The caller's
     * AssetMetadata is changed to DELETED in place and then written with the same columns as
     * addAssetMetadataVersion, so DELETED appears in both the JSON and the search status column.
     * Earlier revisions stay readable; purgeAsset is what removes a row.
     */
    public static AssetMetadata deleteAsset(final HConnection conn, final AssetMetadata assetMetadata,
                                            final long timestamp, final StorageDeviceId storageDeviceId)
            throws IOException {
        Id customerId = assetMetadata.getScopedAssetId().getCustomerId();
        LocalityId localityId = assetMetadata.getScopedAssetId().getLocalityId();
        AssetId assetId = assetMetadata.getScopedAssetId().getAssetId();
        try (HTableInterface table = conn.getTable("asset_metadata")) {
            // Must come before serialize and addSearchColumns so both pick up DELETED.
            assetMetadata.setStatus(AssetStatus.DELETED);
            byte[] rowKey = HBaseAssetMetadataTable.createRowKey(localityId, customerId, assetId, timestamp);
            Put requestPut = new Put(rowKey);
            if (assetMetadata.getContentKey() != null) {
                requestPut.add(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                        HBaseAssetMetadataTable.COLUMN_ASSET_KEY_BYTE,
                        assetMetadata.getContentKey().getKeyData());
            }
            if (assetMetadata.getEaKey() != null) {
                requestPut.add(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                        HBaseAssetMetadataTable.COLUMN_ASSET_EA_KEY_BYTE,
                        assetMetadata.getEaKey().getKeyData());
            }

            requestPut.add(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                    HBaseAssetMetadataTable.COLUMN_ASSET_METADATA_BYTE,
                    JsonSerializer.serialize(assetMetadata));

            //add asset as active
            requestPut.add(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                    HBaseAssetMetadataTable.columnStorageLocationToByte(storageDeviceId),
                    Bytes.toBytes(AssetStatus.ACTIVE.getValue()));

            //add to search metadata column family
            addSearchColumns(assetMetadata, requestPut);
            table.put(requestPut);

            return assetMetadata;
        }
    }



    /**
     * Adds or refreshes one device's status cell on a revision row without touching the metadata
     * JSON. If no row exists at that RevId, this creates one holding only that cell, which
     * assetMetadataFromResult reads as null.
     */
    public static void addStorageLocation(final HConnection conn, final ScopedAssetId scopedAssetId,
                                          final RevId revId,
                                          final StorageDeviceId storageLocation)
            throws IOException {
        Id customerId = scopedAssetId.getCustomerId();
        LocalityId localityId = scopedAssetId.getLocalityId();
        AssetId assetId = scopedAssetId.getAssetId();
        try (HTableInterface table = conn.getTable("asset_metadata")) {
            byte[] rowKey = HBaseAssetMetadataTable.createRowKey(localityId, customerId, assetId, revId.value());
            Put requestPut = new Put(rowKey);
            requestPut.add(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                    HBaseAssetMetadataTable.columnStorageLocationToByte(storageLocation),
                    Bytes.toBytes(AssetStatus.ACTIVE.getValue()));
            table.put(requestPut);
        }
    }

    /**
     * Reads one device's status cell for one revision. Returns null when the row or that device's
     * cell is absent; otherwise the stored bytes are decoded with Bytes.toInt and passed to
     * AssetStatus.fromValue.
     */
    public static AssetStatus getStorageLocation(final HConnection conn, final ScopedAssetId scopedAssetId,
                                                   final RevId revId,
                                                   final StorageDeviceId storageLocation)
            throws IOException {
        try (HTableInterface table = conn.getTable("asset_metadata")) {
            LocalityId localityId = scopedAssetId.getLocalityId();
            Id customerId = scopedAssetId.getCustomerId();
            AssetId assetId = scopedAssetId.getAssetId();
            byte[] rowKey = HBaseAssetMetadataTable.createRowKey(localityId, customerId, assetId, revId.value());
            Get storageLocationGet = new Get(rowKey);
            storageLocationGet.addColumn(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                    HBaseAssetMetadataTable.columnStorageLocationToByte(storageLocation));

            Result result = table.get(storageLocationGet);
            if (result == null || result.isEmpty()) {
                return null;
            }
            return AssetStatus.fromValue(Bytes.toInt(result.getValue(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                    HBaseAssetMetadataTable.columnStorageLocationToByte(storageLocation))));
        }
    }

    /**
     * Lists the devices recorded on one revision row by reading every qualifier of the metadata
     * family. Returns null, not an empty list, when the row does not exist.
     */
    public static StorageDeviceIdList getAllStorageLocation(final HConnection conn,
                                                                  final ScopedAssetId scopedAssetId,
                                                                  final RevId revId)
            throws IOException {
        try (HTableInterface table = conn.getTable("asset_metadata")) {
            LocalityId localityId = scopedAssetId.getLocalityId();
            Id customerId = scopedAssetId.getCustomerId();
            AssetId assetId = scopedAssetId.getAssetId();
            byte[] rowKey = HBaseAssetMetadataTable.createRowKey(localityId, customerId, assetId, revId.value());
            Get storageLocationGet = new Get(rowKey);
            storageLocationGet.addFamily(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE);


            Result result = table.get(storageLocationGet);
            if (result == null || result.isEmpty()) {
                return null;
            }
            return extractStorageLocationFromResult(result);
        }
    }

    /**
     * Maps each asset of one customer's locality that has a metadata-family cell written within
     * the time window to its newest such revision. The window applies to HBase cell timestamps,
     * which the server sets at write time for these Puts, not to the timestamp inside the row key.
     */
    public static Map<ScopedAssetId, AssetMetadata> getAssetRevisionsInLocalityChangedWithin(final HConnection conn,
                                                                                             final Id customerId,
                                                                                             final LocalityId localityId,
                                                                                             final long startTimestamp,
                                                                                             final long endTimestamp)
            throws IOException {
        Map<ScopedAssetId, AssetMetadata> changedAssets = Maps.newHashMap();

        //first just create the keys we need for start and stop rows
        byte[] startRowKey = HBaseAssetMetadataTable.createRowKey(localityId, customerId,
                AssetId.LEXICOGRAPHIC_BYTE_ORDER_MIN_ID, Long.MAX_VALUE);

        byte[] stopRowKey = Bytes.padTail(HBaseAssetMetadataTable.createRowKey(localityId, customerId,
                AssetId.LEXICOGRAPHIC_BYTE_ORDER_MAX_ID, 0), 1);

        //open a cmxtable
        try (HTableInterface table = conn.getTable("asset_metadata")) {
            //setup a scan
            final Scan requestScan = new Scan();
            // HBase time ranges include the minimum and exclude the maximum, so a cell written
            // exactly at endTimestamp is left out.
            requestScan.setTimeRange(startTimestamp, endTimestamp);
            requestScan.addFamily(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE);
            requestScan.setStartRow(startRowKey);
            requestScan.setStopRow(stopRowKey);

            //create some (reusable object) holders that will be passed down to fromRowKey
            //so that it can set the values in them
            //we do this to minimize extra garbage objects while scaning over many assets
            Holder<LocalityId> localityIdHolder = new Holder<>();
            Holder<Id> customerIdHolder = new Holder<>();
            Holder<AssetId> assetIdHolder = new Holder<>();
            Holder<Long> timestampHolder = new Holder<>();
            //Then do the scan
            try (final ResultScanner result = table.getScanner(requestScan)) {
                Result currentResult = result.next();
                while (currentResult != null) {
                                        //parse apart the rowKey into locality, asset id and revision
                                        //passing in holders to be fill in, so that we do not need to
                                        //allocate and return bunch of objects in a single loop iteration
                                        //that would later need to be garbage collected
                                        HBaseAssetMetadataTable.fromRowKey(currentResult.getRow(),
                                                        localityIdHolder, customerIdHolder, assetIdHolder,
                                                        timestampHolder);

                                        // The holders are read here, before the next fromRowKey
                                        // call replaces their values.
                                        ScopedAssetId scopedAssetId = ScopedAssetId.fromParts(
                                                        customerIdHolder.getValue(),
                                                        localityIdHolder.getValue(),
                                                        assetIdHolder.getValue());

                    // This is null when no metadata JSON cell falls in the time range, for example
                    // when only a storage-location or tags cell was written in it. Such rows are
                    // skipped, so an older revision of the same asset can still be added.
                    AssetMetadata assetMetadata = assetMetadataFromResult(currentResult);
                    //only add the first revision we dont wish to add every revision changed in the locality
                    if (assetMetadata != null && !changedAssets.containsKey(scopedAssetId)) {
                        // Rows of one asset arrive newest first, so the first entry kept for each
                        // asset is its newest revision with a metadata cell in the time range.
                        changedAssets.put(scopedAssetId, assetMetadata);
                    }
                    currentResult = result.next();
                }
            }
        }
        return changedAssets;
    }

    /**
     * Collects the storage locations recorded as column qualifiers in the asset metadata family
     */
    private static StorageDeviceIdList extractStorageLocationFromResult(Result result) {
        // getFamilyMap is keyed by qualifier, so the JSON, key, tags and other columns are visited
        // too and dropped when bytesToStorageLocation returns null for them. Both callers reach
        // this only with a non-empty result fetched from this family, so the map is present.
        NavigableMap<byte[], byte[]> resultMap = result.getFamilyMap(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE);
        Set<byte[]> keys = resultMap.keySet();
        StorageDeviceIdList storageDeviceIdList = new StorageDeviceIdList();
        for (byte[] key : keys) {
            StorageDeviceId storageDeviceId = HBaseAssetMetadataTable.bytesToStorageLocation(key);
            if (storageDeviceId != null) {
                storageDeviceIdList.add(storageDeviceId);
            }
        }
        return storageDeviceIdList;
    }

    /**
     * Deletes the whole row of the revision named by assetMetadata's RevId, across all families;
     * other revisions of the asset are untouched.
     */
    public static void purgeAsset(final HConnection conn, final AssetMetadata assetMetadata)
            throws IOException {
        Id customerId = assetMetadata.getScopedAssetId().getCustomerId();
        LocalityId localityId = assetMetadata.getScopedAssetId().getLocalityId();
        AssetId assetId = assetMetadata.getScopedAssetId().getAssetId();
        try (HTableInterface table = conn.getTable("asset_metadata")) {
            byte[] rowKey = HBaseAssetMetadataTable.createRowKey(localityId, customerId, assetId,
                    assetMetadata.getRevId().value());
            Delete requestDelete = new Delete(rowKey);
            table.delete(requestDelete);
        }
    }

    /**
     * Tags go into their own JSON cell on the revision row, so they can change without rewriting
     * the metadata JSON. Returns the given tags.
     */
    public static AssetTags addAssetTagsVersion(final HConnection conn, final ScopedAssetId scopedAssetId,
                                                final RevId revId, final AssetTags tags)
            throws IOException {
        LocalityId localityId = scopedAssetId.getLocalityId();
        Id customerId = scopedAssetId.getCustomerId();
        AssetId assetId = scopedAssetId.getAssetId();
        try (HTableInterface table = conn.getTable("asset_metadata")) {
            byte[] rowKey = HBaseAssetMetadataTable.createRowKey(localityId, customerId, assetId, revId.value());
            Put requestPut = new Put(rowKey);
            requestPut.add(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                    HBaseAssetMetadataTable.COLUMN_ASSET_TAGS_BYTE,
                    JsonSerializer.serialize(tags));
            table.put(requestPut);
            return tags;
        }
    }

    /**
     * Reads tags only from the exact revision row, with no fallback to earlier revisions. Returns
     * null when that row has no tags cell.
     */
    public static AssetTags getAssetTags(final HConnection conn, final ScopedAssetId scopedAssetId,
                                                   final RevId revId)
            throws IOException {
        try (HTableInterface table = conn.getTable("asset_metadata")) {

            LocalityId localityId = scopedAssetId.getLocalityId();
            Id customerId = scopedAssetId.getCustomerId();
            AssetId assetId = scopedAssetId.getAssetId();
            byte[] rowKey = HBaseAssetMetadataTable.createRowKey(localityId, customerId, assetId, revId.value());
            Get getAssetTags = new Get(rowKey);
            getAssetTags.addColumn(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                    HBaseAssetMetadataTable.COLUMN_ASSET_TAGS_BYTE);

            Result result = table.get(getAssetTags);
            if (result == null || result.isEmpty()) {
                return null;
            }
            return JsonSerializer.deserialize(result.getValue(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                    HBaseAssetMetadataTable.COLUMN_ASSET_TAGS_BYTE), AssetTags.class);
        }
    }

    /**
     * Stores the image reference as the JSON of a ScopedAssetId in its own cell on the revision
     * row.
     */
    public static void addAssetImage(final HConnection conn, final ScopedAssetId scopedAssetId,
                                                final RevId revId, final ScopedAssetId imageId)
            throws IOException {
        LocalityId localityId = scopedAssetId.getLocalityId();
        Id customerId = scopedAssetId.getCustomerId();
        AssetId assetId = scopedAssetId.getAssetId();
        try (HTableInterface table = conn.getTable("asset_metadata")) {
            byte[] rowKey = HBaseAssetMetadataTable.createRowKey(localityId, customerId, assetId, revId.value());
            Put requestPut = new Put(rowKey);
            requestPut.add(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                    HBaseAssetMetadataTable.COLUMN_ASSET_IMAGE_BYTE,
                    JsonSerializer.serialize(imageId));
            table.put(requestPut);
        }
    }

    /**
     * Unlike getAssetTags, this falls back to older revisions: the scan runs from revId down to
     * this asset's timestamp-0 row and returns the image of the first row that has one. Example:
     * an image set at revision 100 and none at 200 still comes back for revId 200.
     */
    public static ScopedAssetId getAssetImage(final HConnection conn, final ScopedAssetId scopedAssetId,
                                              final RevId revId)
            throws IOException {
        try (HTableInterface table = conn.getTable("asset_metadata")) {
            LocalityId localityId = scopedAssetId.getLocalityId();
            Id customerId = scopedAssetId.getCustomerId();
            AssetId assetId = scopedAssetId.getAssetId();
            final byte[] startRowKey = HBaseAssetMetadataTable.createRowKey(localityId, customerId,
                    assetId, revId.value());

            //need to scan with a stop row as well, otherwise the
            //scan could continue onto the revisions of the next asset id
            final byte[] stopRowKey = Bytes.padTail(HBaseAssetMetadataTable.createRowKey(localityId, customerId,
                    assetId, 0), 1);

            // The scan asks only for the image column, so rows without that column return nothing
            // and the scanner passes over them.
            Scan scanAssetMetadata = new Scan(startRowKey, stopRowKey);
            scanAssetMetadata.addColumn(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                    HBaseAssetMetadataTable.COLUMN_ASSET_IMAGE_BYTE);

            try (ResultScanner resultScanner = table.getScanner(scanAssetMetadata)) {
                Result result = resultScanner.next();
                if (result == null) {
                    return null;
                }
                return JsonSerializer.deserialize(result.getValue(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                        HBaseAssetMetadataTable.COLUMN_ASSET_IMAGE_BYTE), ScopedAssetId.class);
            }
        }
    }

    /**
     * Stores full-text indexing info as JSON in its own cell of the revision row; a later call for
     * the same revision supersedes it.
     */
    public static void setAssetRevisionIndexedInfo(final HConnection conn, final ScopedAssetId scopedAssetId,
                                                     final RevId revId, final IndexedInfo indexedInfo)
            throws IOException {
        LocalityId localityId = scopedAssetId.getLocalityId();
        Id customerId = scopedAssetId.getCustomerId();
        AssetId assetId = scopedAssetId.getAssetId();
        try (HTableInterface table = conn.getTable("asset_metadata")) {
            byte[] rowKey = HBaseAssetMetadataTable.createRowKey(localityId, customerId, assetId, revId.value());
            Put requestPut = new Put(rowKey);
            requestPut.add(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                    HBaseAssetMetadataTable.COLUMN_FULL_TEXT_INDEXING_INFO_BYTE,
                    JsonSerializer.serialize(indexedInfo));
            table.put(requestPut);
        }
    }

    /**
     * Reads only the exact revision row, like getAssetTags, and returns null when that row has no
     * indexing info cell.
     */
    public static IndexedInfo getAssetRevisionIndexedInfo(final HConnection conn, final ScopedAssetId scopedAssetId,
                                                            final RevId revId)
            throws IOException {
        try (HTableInterface table = conn.getTable("asset_metadata")) {
            LocalityId localityId = scopedAssetId.getLocalityId();
            Id customerId = scopedAssetId.getCustomerId();
            AssetId assetId = scopedAssetId.getAssetId();
            byte[] rowKey = HBaseAssetMetadataTable.createRowKey(localityId, customerId, assetId, revId.value());
            Get getRequest = new Get(rowKey);
            getRequest.addColumn(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                    HBaseAssetMetadataTable.COLUMN_FULL_TEXT_INDEXING_INFO_BYTE);

            Result result = table.get(getRequest);
            if (result == null || result.isEmpty()) {
                return null;
            }
            return JsonSerializer.deserialize(result.getValue(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                    HBaseAssetMetadataTable.COLUMN_FULL_TEXT_INDEXING_INFO_BYTE), IndexedInfo.class);
        }
    }

    /**
     * Converts an HBase Results object to a AssetMetadata object
     */
    private static AssetMetadata assetMetadataFromResult(Result result) {
        // Callers treat null as no usable revision: the unlimited revision scan stops at it, and
        // the locality scan skips it.
        if (result == null || result.isEmpty()) {
            return null;
        }

        //since the table contains other families, we are only guaranteed to deserialize
        //if this data exists
        byte[] resultJsonBytes = result.getValue(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                HBaseAssetMetadataTable.COLUMN_ASSET_METADATA_BYTE);
        if (resultJsonBytes == null) {
            return null;
        }

        //a value that does not parse as AssetMetadata json yields null
        try {
            AssetMetadata assetMetadata = JsonSerializer.deserialize(resultJsonBytes, AssetMetadata.class);
            // Keys are stored outside the JSON, so they are set on the parsed object afterwards. A
            // missing key column leaves whatever the JSON produced.
            byte[] keyBytes = result.getValue(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                    HBaseAssetMetadataTable.COLUMN_ASSET_KEY_BYTE);
            if (keyBytes != null) {
                assetMetadata.setContentKey(new WrappedKey(keyBytes));
            }
            byte[] eaKeyBytes = result.getValue(HBaseAssetMetadataTable.FAMILY_ASSET_METADATA_BYTE,
                    HBaseAssetMetadataTable.COLUMN_ASSET_EA_KEY_BYTE);
            if (eaKeyBytes != null) {
                assetMetadata.setEaKey(new WrappedKey(eaKeyBytes));
            }
            // Storage locations are rebuilt from this row's device-status cells, which needs the
            // whole metadata family in the result; the Gets and Scans that call this method
            // request that family.
            assetMetadata.setStorageLocations(extractStorageLocationFromResult(result));
            return assetMetadata;
        } catch (IOException ex) {
            return null;
        }
    }

}
