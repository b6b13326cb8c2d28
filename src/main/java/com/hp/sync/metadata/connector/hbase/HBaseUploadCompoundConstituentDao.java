/*
 * Static helpers read and write the HBase table "upload_compound_constituent", which holds two
 * kinds of rows. A root row is keyed by locality, customer, root asset id and device id. It holds
 * the root's rev id in the static family, and in the compound-constituent family each
 * constituent's metadata as JSON plus a separate status column. A committed-constituents row also
 * includes a rev id in its key and holds one status column per constituent asset id in the static
 * family. Each public method opens the table from the given connection, builds the key, does its
 * reads or writes, and closes the table through try-with-resources; Void methods return null.
 */
package com.hp.sync.metadata.connector.hbase;

import com.hp.cmx.metadata.model.ConstituentAssetMetadata;
import com.hp.cmx.metadata.model.ConstituentAssetStatus;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.AssetMetadata;
import com.hp.cmx.model.metadata.AssetStatus;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.sync.common.hbase.HBaseUploadCompoundConstituentTable;
import com.hp.sync.configuration.Configuration;
import com.hp.sync.util.JsonSerializer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NavigableMap;

import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * This class reads and writes to HBase upload_compound_constituent table
 */
public final class HBaseUploadCompoundConstituentDao {

    /**
     * Private so the class cannot be instantiated; every member is static and takes the connection
     * as a parameter.
     */
    private HBaseUploadCompoundConstituentDao() {

    }

    /**
     * createRoot: creates a new row with the key, only if the row has no rev id yet.
     *
     * @param conn
     * @param scopedRootAssetId
     * @param deviceId
     * @param revId
     * @return true if the root was created, false if it already existed
     * @throws IOException
     */
    public static Boolean createRoot(HConnection conn, ScopedAssetId scopedRootAssetId, Id deviceId, RevId revId)
            throws IOException {

        // The root's locality, customer and asset id, together with deviceId, make up the row key,
        // so the same root passed with a different deviceId addresses a different row.
        LocalityId localityId = scopedRootAssetId.getLocalityId();
        Id customerId = scopedRootAssetId.getCustomerId();
        AssetId rootAssetId = scopedRootAssetId.getAssetId();

        try (HTableInterface table = conn
                .getTable("upload_compound_constituent")) {
            // Create root
            final byte[] rowKey = HBaseUploadCompoundConstituentTable.createRowKey(localityId, customerId, rootAssetId,
                    deviceId);
            Put requestPut = new Put(rowKey);
            // The rev id is stored with Bytes.toBytes and read back in getRootAssetRev with
            // Bytes.toLong, so both sides must keep the same encoding.
            requestPut.add(HBaseUploadCompoundConstituentTable.FAMILY_STATIC_COLUMN_BYTE,
                    HBaseUploadCompoundConstituentTable.COLUMN_REV_ID_BYTE, Bytes.toBytes(revId.value()));

            // Write only if the root node has no rev id column yet.
            return table.checkAndPut(rowKey, HBaseUploadCompoundConstituentTable.FAMILY_STATIC_COLUMN_BYTE,
                    HBaseUploadCompoundConstituentTable.COLUMN_REV_ID_BYTE, null, requestPut);
        }
    }

    /**
     * Add a child asset to a row representing a parent asset
     *
     * @param conn
     * @param scopedRootAssetId
     * @param deviceId
     * @param constituentAssetMetadata
     *            the metadata json for the added constituent
     * @return a success/fail boolean
     * @throws IOException
     */
    public static Boolean addConstituentAsset(HConnection conn, ScopedAssetId scopedRootAssetId, Id deviceId,
            ConstituentAssetMetadata constituentAssetMetadata) throws IOException {
        try (HTableInterface table = conn
                .getTable("upload_compound_constituent")) {

            // Only the AssetId part of the constituent's own scoped id is used as a column
            // qualifier; customer and locality are taken from the root when the id is rebuilt on
            // read.
            AssetId constituentAssetId = constituentAssetMetadata.getAssetMetadata().getScopedAssetId().getAssetId();
            LocalityId localityId = scopedRootAssetId.getLocalityId();
            Id customerId = scopedRootAssetId.getCustomerId();
            AssetId rootAssetId = scopedRootAssetId.getAssetId();
            final byte[] rowKey = HBaseUploadCompoundConstituentTable.createRowKey(localityId, customerId, rootAssetId,
                    deviceId);
            Put requestPut = new Put(rowKey);
            // Metadata goes under the raw asset id bytes and status under
            // createStatusColumnQualifier of those bytes; getConstituentAssets tells the two apart
            // only by qualifier length.
            requestPut.add(HBaseUploadCompoundConstituentTable.FAMILY_COMPOUND_CONSTITUENT_BYTE,
                    constituentAssetId.toByteArray(),
                    JsonSerializer.serialize(constituentAssetMetadata.getAssetMetadata()));
            requestPut
                    .add(HBaseUploadCompoundConstituentTable.FAMILY_COMPOUND_CONSTITUENT_BYTE,
                            HBaseUploadCompoundConstituentTable.createStatusColumnQualifier(constituentAssetId
                                    .toByteArray()), Bytes.toBytes(constituentAssetMetadata
                                    .getConstituentAssetStatus().getValue()));
            // With a null expected value, checkAndPut writes both columns atomically only if this
            // constituent's metadata column is absent, so adding the same constituent twice
            // returns false and keeps the existing metadata and status; it does not check that the
            // root row has a rev id.
            return table.checkAndPut(rowKey, HBaseUploadCompoundConstituentTable.FAMILY_COMPOUND_CONSTITUENT_BYTE,
                    constituentAssetId.toByteArray(), null, requestPut);
        }
    }

    /**
     * Unconditionally overwrites one constituent's status column in the root row, writing it
     * whether or not that constituent's metadata column exists.
     */
    public static Void updateConstituentAssetStatus(HConnection conn, ScopedAssetId scopedRootAssetId, Id deviceId,
            ScopedAssetId constituentAssetId, ConstituentAssetStatus updatedStatus) throws IOException {
        try (HTableInterface table = conn
                .getTable("upload_compound_constituent")) {

            LocalityId localityId = scopedRootAssetId.getLocalityId();
            Id customerId = scopedRootAssetId.getCustomerId();
            AssetId rootAssetId = scopedRootAssetId.getAssetId();
            final byte[] rowKey = HBaseUploadCompoundConstituentTable.createRowKey(localityId, customerId, rootAssetId,
                    deviceId);
            Put requestPut = new Put(rowKey);
            requestPut.add(HBaseUploadCompoundConstituentTable.FAMILY_COMPOUND_CONSTITUENT_BYTE,
                    HBaseUploadCompoundConstituentTable.createStatusColumnQualifier(constituentAssetId.getAssetId()
                            .toByteArray()), Bytes.toBytes(updatedStatus.getValue()));
            // A plain put has no condition, so concurrent updates simply leave the last written
            // status as the newest version.
            table.put(requestPut);
            return null;
        }
    }

    /**
     * Delete a row by 'parent' assetId
     *
     * @param conn
     * @param scopedRootAssetId
     * @param deviceId
     * @throws IOException
     */
    public static Void deleteRoot(HConnection conn, ScopedAssetId scopedRootAssetId, Id deviceId) throws IOException {
        // Removes the whole root row for this device, meaning the rev id and every constituent
        // column; committed-constituents rows use a different key and are not touched.
        try (HTableInterface table = conn
                .getTable("upload_compound_constituent")) {

            LocalityId localityId = scopedRootAssetId.getLocalityId();
            Id customerId = scopedRootAssetId.getCustomerId();
            AssetId rootAssetId = scopedRootAssetId.getAssetId();

            final byte[] rowKey = HBaseUploadCompoundConstituentTable.createRowKey(localityId, customerId, rootAssetId,
                    deviceId);
            Delete requestDelete = new Delete(rowKey);
            table.delete(requestDelete);
        }
        return null;
    }

    /**
     * Delete a single child asset
     *
     * @param conn
     * @param scopedRootAssetId
     * @param deviceId
     * @param scopedConstituentAssetId
     * @throws IOException
     */
    public static Void deleteConstituentAsset(HConnection conn, ScopedAssetId scopedRootAssetId, Id deviceId,
            ScopedAssetId scopedConstituentAssetId) throws IOException {
        LocalityId localityId = scopedRootAssetId.getLocalityId();
        Id customerId = scopedRootAssetId.getCustomerId();
        AssetId rootAssetId = scopedRootAssetId.getAssetId();
        AssetId constituentAssetId = scopedConstituentAssetId.getAssetId();

        try (HTableInterface table = conn
                .getTable("upload_compound_constituent")) {
            final byte[] rowKey = HBaseUploadCompoundConstituentTable.createRowKey(localityId, customerId, rootAssetId,
                    deviceId);
            Delete requestDelete = new Delete(rowKey);

            // deleteColumns removes all versions of the metadata column, and the status column is
            // removed in the same Delete, so both go away in one row operation.
            requestDelete.deleteColumns(HBaseUploadCompoundConstituentTable.FAMILY_COMPOUND_CONSTITUENT_BYTE,
                    constituentAssetId.toByteArray());

            requestDelete.deleteColumns(
                    HBaseUploadCompoundConstituentTable.FAMILY_COMPOUND_CONSTITUENT_BYTE,
                    HBaseUploadCompoundConstituentTable.createStatusColumnQualifier(constituentAssetId
                            .toByteArray()));
            table.delete(requestDelete);
        }
        return null;
    }

    /**
     * @param conn
     * @param scopedRootAssetId
     * @param deviceId
     * @param scopedConstituentAssetId
     * @return ConstituentAssetMetadata containing ConstituentAssetStatus and AssetMetadata of the referred
     *         constituent asset
     * @throws IOException
     */
    public static ConstituentAssetMetadata getConstituentAssetMetadata(HConnection conn,
            ScopedAssetId scopedRootAssetId, Id deviceId, ScopedAssetId scopedConstituentAssetId) throws IOException {
        try (HTableInterface table = conn
                .getTable("upload_compound_constituent")) {
            LocalityId localityId = scopedRootAssetId.getLocalityId();
            Id customerId = scopedRootAssetId.getCustomerId();
            AssetId rootAssetId = scopedRootAssetId.getAssetId();
            AssetId constituentAssetId = scopedConstituentAssetId.getAssetId();

            final byte[] rowKey = HBaseUploadCompoundConstituentTable.createRowKey(localityId, customerId, rootAssetId,
                    deviceId);
            // Get the metadata and status columns of the child asset.
            Get requestGet = new Get(rowKey);
            // Restricting the Get to the two columns of this constituent avoids reading the rest
            // of the row.
            requestGet.addColumn(HBaseUploadCompoundConstituentTable.FAMILY_COMPOUND_CONSTITUENT_BYTE,
                    constituentAssetId.toByteArray());
            requestGet.addColumn(
                    HBaseUploadCompoundConstituentTable.FAMILY_COMPOUND_CONSTITUENT_BYTE,
                    HBaseUploadCompoundConstituentTable.createStatusColumnQualifier(constituentAssetId
                            .toByteArray()));

            Result result = table.get(requestGet);
            // Returns null when neither column exists for this constituent, including when the
            // root row itself is missing.
            if ((result == null) || result.isEmpty()) {
                return null;
            }
            // The metadata JSON is turned back into AssetMetadata, and the status bytes are
            // decoded with Bytes.toInt to mirror the Bytes.toBytes used by addConstituentAsset and
            // updateConstituentAssetStatus.
            AssetMetadata assetMetadata = JsonSerializer.deserialize(result.getValue(
                    HBaseUploadCompoundConstituentTable.FAMILY_COMPOUND_CONSTITUENT_BYTE,
                    constituentAssetId.toByteArray()), AssetMetadata.class);
            ConstituentAssetStatus constituentAssetStatus = ConstituentAssetStatus
                    .fromValue(Bytes.toInt(result.getValue(
                            HBaseUploadCompoundConstituentTable.FAMILY_COMPOUND_CONSTITUENT_BYTE,
                            HBaseUploadCompoundConstituentTable
                                    .createStatusColumnQualifier(constituentAssetId.toByteArray()))));
            return new ConstituentAssetMetadata.Builder()
                    .assetMetadata(assetMetadata).constituentAssetStatus(constituentAssetStatus).build();
        }
    }

    /**
     * Get all child assets of a root asset
     *
     * @param conn
     * @param scopedRootAssetId
     * @param deviceId
     * @return constituentScopedAssetId-> ConstituentAssetMetadata map, or null if the row is missing
     * @throws IOException
     */
    public static Map<ScopedAssetId, com.hp.cmx.metadata.model.ConstituentAssetMetadata> getConstituentAssets(
            HConnection conn, ScopedAssetId scopedRootAssetId, Id deviceId) throws IOException {
        try (HTableInterface table = conn
                .getTable("upload_compound_constituent")) {

            LocalityId localityId = scopedRootAssetId.getLocalityId();
            AssetId rootAssetId = scopedRootAssetId.getAssetId();
            Id customerId = scopedRootAssetId.getCustomerId();

            final byte[] rowKey = HBaseUploadCompoundConstituentTable.createRowKey(localityId, customerId, rootAssetId,
                    deviceId);
            // Get all children assets.
            Get requestGet = new Get(rowKey);
            // Fetching the whole constituent family returns every metadata and status column of
            // the root in one read.
            requestGet.addFamily(HBaseUploadCompoundConstituentTable.FAMILY_COMPOUND_CONSTITUENT_BYTE);
            Result result = table.get(requestGet);
            // AssetId.NONE gives the byte length of a serialized asset id; metadata qualifiers
            // have exactly this length, so the filter below keeps them and skips status qualifiers
            // only while those have a different length.
            int assetIdLength = AssetId.NONE.toByteArray().length;
            NavigableMap<byte[], byte[]> familyMap = null;
            // Returns null, not an empty map, when the row is missing or has no constituent
            // columns; a root that holds only its rev id also yields null because the static
            // family is not read.
            if ((result == null) || result.isEmpty()) {
                return null;
            }
            familyMap = result.getFamilyMap(HBaseUploadCompoundConstituentTable.FAMILY_COMPOUND_CONSTITUENT_BYTE);
            // A LinkedHashMap keeps the order of familyMap, which HBase sorts by qualifier bytes,
            // so constituents come back ordered by asset id bytes.
            Map<ScopedAssetId, ConstituentAssetMetadata> resultMap = new LinkedHashMap<ScopedAssetId, ConstituentAssetMetadata>();
            for (Map.Entry<byte[], byte[]> entry : familyMap.entrySet()) {
                // Skip status column.
                if (entry.getKey().length == assetIdLength) {
                    AssetMetadata assetMetadata = JsonSerializer.deserialize(entry.getValue(), AssetMetadata.class);
                    // The status is looked up in the same familyMap under the status qualifier
                    // built from this metadata column's asset id.
                    ConstituentAssetStatus constituentAssetStatus = ConstituentAssetStatus.fromValue(Bytes
                            .toInt(familyMap
                                    .get(HBaseUploadCompoundConstituentTable.createStatusColumnQualifier(entry.getKey()))));
                    ConstituentAssetMetadata constAssetMeta = new ConstituentAssetMetadata.Builder()
                            .assetMetadata(assetMetadata).constituentAssetStatus(constituentAssetStatus).build();
                    // The scoped id is rebuilt from the root's customer and locality plus the
                    // stored asset id bytes.
                    resultMap.put(ScopedAssetId.fromParts(customerId, localityId, AssetId.fromByteArray(entry.getKey())),
                            constAssetMeta);
                }
            }
            return resultMap;

        }
    }

    /**
     * get Root asset rev id.
     *
     * @param conn
     * @param scopedRootAssetId
     * @param deviceId
     * @return the rev id of the root asset, or null if the root asset has not yet been created.
     * @throws IOException
     */
    public static RevId getRootAssetRev(HConnection conn, ScopedAssetId scopedRootAssetId, Id deviceId)
            throws IOException {

        // Returns the rev id stored by createRoot for this root and device, or null if none was
        // stored.
        LocalityId localityId = scopedRootAssetId.getLocalityId();
        AssetId rootAssetId = scopedRootAssetId.getAssetId();
        Id customerId = scopedRootAssetId.getCustomerId();
        byte[] val;
        try (HTableInterface table = conn
                .getTable("upload_compound_constituent")) {
            final byte[] rowKey = HBaseUploadCompoundConstituentTable.createRowKey(localityId, customerId, rootAssetId,
                    deviceId);

            // Get the rev id column of the root.
            Get requestGet = new Get(rowKey);
            // Only the rev id column is requested, so a row holding constituents but no rev id
            // still gives an empty result and null.
            requestGet.addColumn(HBaseUploadCompoundConstituentTable.FAMILY_STATIC_COLUMN_BYTE,
                    HBaseUploadCompoundConstituentTable.COLUMN_REV_ID_BYTE);
            Result result = table.get(requestGet);
            RevId revId = null;
            if ((result == null) || result.isEmpty()) {
                return null;
            }

            val = result.getValue(HBaseUploadCompoundConstituentTable.FAMILY_STATIC_COLUMN_BYTE,
                    HBaseUploadCompoundConstituentTable.COLUMN_REV_ID_BYTE);
            // Decoded as a long, matching the Bytes.toBytes encoding of revId.value() in
            // createRoot.
            revId = new RevId(Bytes.toLong(val));
            return revId;
        }
    }

    /**
     * write the status of each committed constituent as a column, keyed by its asset id, in the static column
     * family of the row for the given rev id. Puts are sent in batches of at most "hbase.maxputcommitconsts" columns.
     *
     * @param conn
     * @param baseRootAssetId
     * @param revId
     * @param deviceId
     * @param committedConstituents
     * @throws IOException
     */
    public static Void putCommittedConstituents(HConnection conn, ScopedAssetId baseRootAssetId, RevId revId,
            Id deviceId, Map<ScopedAssetId, AssetStatus> committedConstituents) throws IOException {
        // Writes into a row whose key also contains revId, so each rev's committed set lives apart
        // from the root row and from other revs.
        try (HTableInterface table = conn
                .getTable("upload_compound_constituent");) {

            LocalityId localityId = baseRootAssetId.getLocalityId();
            Id customerId = baseRootAssetId.getCustomerId();
            AssetId rootAssetId = baseRootAssetId.getAssetId();
            // write against revid.
            final byte[] rowKey = HBaseUploadCompoundConstituentTable.createRowKeyCommittedConstituents(localityId,
                    customerId, rootAssetId, revId, deviceId);
            int count = 0;
            Put requestPut = new Put(rowKey);
            // Batch size defaults to 10000; for example, 25000 entries are sent as puts of 10000,
            // 10000 and then 5000 columns.
            int maxPuts = Configuration.getIntProperty("hbase.maxputcommitconsts", 10000);
            for (Map.Entry<ScopedAssetId, AssetStatus> entry : committedConstituents.entrySet()) {
                // The check runs before adding, so a full batch is sent only when a further entry
                // arrives, and the last partial or full batch is sent after the loop.
                if (maxPuts == count) {
                    // Each batch is a separate write, so an IOException part way through leaves
                    // the earlier batches already stored.
                    table.put(requestPut);
                    requestPut = new Put(rowKey);
                    count = 0;
                }
                // Only the AssetId part of each key is stored as the qualifier, with the status as
                // its int value; getCommittedConstituents restores customer and locality from the
                // root.
                requestPut.add(HBaseUploadCompoundConstituentTable.FAMILY_STATIC_COLUMN_BYTE, entry.getKey()
                        .getAssetId().toByteArray(), Bytes.toBytes(entry.getValue().getValue()));
                count++;
            }
            // An empty input map sends no put, so no committed row is created.
            if (count > 0) {
                table.put(requestPut);
            }
        }
        return null;
    }

    /**
     * read the committed constituent assets and their status from the upload_compound_constituent table.
     *
     * @param conn
     * @param baseRootAssetId
     * @param revId
     * @param deviceId
     * @return map of constituent ScopedAssetId -> AssetStatus; empty if no entry is found
     * @throws IOException
     */
    public static Map<ScopedAssetId, AssetStatus> getCommittedConstituents(HConnection conn,
            ScopedAssetId baseRootAssetId, RevId revId, Id deviceId) throws IOException {
        // Reads the committed-constituents row written by putCommittedConstituents for this rev
        // and device.
        try (HTableInterface table = conn
                .getTable("upload_compound_constituent")) {
            LocalityId localityId = baseRootAssetId.getLocalityId();
            AssetId rootAssetId = baseRootAssetId.getAssetId();
            Id customerId = baseRootAssetId.getCustomerId();
            // row keyed by revid.
            final byte[] rowKey = HBaseUploadCompoundConstituentTable.createRowKeyCommittedConstituents(localityId,
                    customerId, rootAssetId, revId, deviceId);
            Get requestGet = new Get(rowKey);
            requestGet.addFamily(HBaseUploadCompoundConstituentTable.FAMILY_STATIC_COLUMN_BYTE);
            // Only the newest version of each status column is returned.
            requestGet.setMaxVersions(1);
            Result result = table.get(requestGet);

            NavigableMap<byte[], byte[]> familyMap = null;
            Map<ScopedAssetId, AssetStatus> resultMap = new LinkedHashMap<ScopedAssetId, AssetStatus>();
            // A missing row gives an empty map rather than null, unlike getConstituentAssets.
            if ((result == null) || result.isEmpty()) {
                return resultMap;
            }

            familyMap = result.getFamilyMap(HBaseUploadCompoundConstituentTable.FAMILY_STATIC_COLUMN_BYTE);
            // Every column in this row's static family is read as a constituent status, since
            // putCommittedConstituents writes nothing else into it.
            for (Map.Entry<byte[], byte[]> entry : familyMap.entrySet()) {
                ScopedAssetId scopedAssetId = ScopedAssetId.fromParts(customerId, localityId,
                        AssetId.fromByteArray(entry.getKey()));
                // The int decoding mirrors the Bytes.toBytes of AssetStatus.getValue() used on
                // write.
                AssetStatus assetStatus = AssetStatus.fromValue(Bytes.toInt(entry.getValue()));
                resultMap.put(scopedAssetId, assetStatus);
            }
            return resultMap;
        }
    }

    /**
     * delete the committed constituents row for the given rev id in the upload_compound_constituent table.
     *
     * @param conn
     * @param baseRootAssetId
     * @param revId
     * @param deviceId
     * @throws IOException
     */
    public static Void deleteCommittedConstituents(HConnection conn, ScopedAssetId baseRootAssetId, RevId revId,
            Id deviceId) throws IOException {
        try (HTableInterface table = conn
                .getTable("upload_compound_constituent");) {
            LocalityId localityId = baseRootAssetId.getLocalityId();
            AssetId rootAssetId = baseRootAssetId.getAssetId();
            Id customerId = baseRootAssetId.getCustomerId();
            // row keyed by revid.
            final byte[] rowKey = HBaseUploadCompoundConstituentTable.createRowKeyCommittedConstituents(localityId,
                    customerId, rootAssetId, revId, deviceId);
            // Deletes the whole committed-constituents row for this rev; the root row and the rows
            // of other revs stay as they are.
            Delete requestDelete = new Delete(rowKey);
            table.delete(requestDelete);
        }
        return null;
    }
}
