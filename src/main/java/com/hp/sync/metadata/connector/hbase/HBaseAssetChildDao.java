/*
 * Reads and writes parent-to-child asset links in the HBase table "asset_child". Each row is keyed
 * by the parent's locality, customer, asset id and a timestamp, and each column in the child
 * family names a child asset and holds its status as an int. Adds and status-deletes put a cell
 * into the row for one timestamp, and purges remove cells or whole rows. Reads scan from the row
 * for a given timestamp to the row for timestamp 0, so a child may appear in several rows and the
 * first row seen decides its status. Every method is static, opens and closes the table within the
 * call, and shares no state with the others.
 */
package com.hp.sync.metadata.connector.hbase;

import com.hp.cmx.api.search.QueryUtil;
import com.hp.cmx.metadata.model.AssetIncludeType;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.AssetStatus;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.sync.common.hbase.HBaseAssetChildTable;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NavigableMap;

import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * Holds only static members; the private constructor prevents instances.
 */
public final class HBaseAssetChildDao {

    /**
     * Upper bound on scanner caching, that is, how many rows one scanner round trip fetches, in
     * getAssetChildren.
     */
    private static final int MAX_SCANNER_CACHE_SIZE = 101;
    /**
     * Passed to setBatch, so it limits the number of columns (children) in each Result rather than
     * setting a cache size.
     */
    private static final int DEFAULT_SCANNER_CACHE_SIZE = 10;

    private HBaseAssetChildDao() {
    }

    /**
     * Writes the child's status into the parent row for this timestamp, overwriting any cell for
     * the same child in that row. Always returns null.
     */
    public static Void addAssetChild(HConnection conn,
        ScopedAssetId scopedParentAssetId, long timestamp,
        ScopedAssetId scopedChildAssetId, AssetStatus childAssetStatus)
        throws IOException {

        try (HTableInterface table = conn.getTable("asset_child")) {
            LocalityId localityId = scopedParentAssetId.getLocalityId();
            Id customerId = scopedParentAssetId.getCustomerId();
            AssetId parentAssetId = scopedParentAssetId.getAssetId();

            byte[] rowKey = HBaseAssetChildTable.createRowKey(localityId, customerId, parentAssetId, timestamp);
            //add a new version
            Put requestPut = new Put(rowKey);
            requestPut.add(HBaseAssetChildTable.FAMILY_CHILD_ASSET_BYTE,
                scopedChildAssetId.getAssetId().toByteArray(),
                Bytes.toBytes(childAssetStatus.getValue()));
            table.put(requestPut);
        }
        return null;
    }

    public static AssetStatus getAssetChildStatus(HConnection conn,
        ScopedAssetId scopedParentAssetId,
        ScopedAssetId scopedChildAssetId,
        long timestamp) throws IOException {

        Id customerId = scopedParentAssetId.getCustomerId();
        LocalityId localityId = scopedParentAssetId.getLocalityId();
        AssetId parentAssetId = scopedParentAssetId.getAssetId();
        AssetId childAssetId = scopedChildAssetId.getAssetId();

        try (HTableInterface table = conn.getTable("asset_child")) {
            byte[] startRowKey = HBaseAssetChildTable.createRowKey(localityId, customerId, parentAssetId, timestamp);
            // The stop row is exclusive; padTail appends one zero byte so the timestamp-0 row
            // still lies inside the range.
            byte[] stopRowKey = Bytes.padTail(HBaseAssetChildTable.createRowKey(localityId, customerId, parentAssetId, 0L), 1);
            Scan requestScan = new Scan();
            requestScan.setStartRow(startRowKey);
            requestScan.setStopRow(stopRowKey);
            // Caching 1, batch 1 and a single column are enough because only the first Result is
            // read.
            requestScan.setCaching(1);
            requestScan.setBatch(1);
            requestScan.setMaxVersions(1);
            requestScan.addColumn(HBaseAssetChildTable.FAMILY_CHILD_ASSET_BYTE, childAssetId.toByteArray());

            try (ResultScanner scanner = table.getScanner(requestScan)) {
                Result result = scanner.next();
                // The first row in scan order that has this child's column decides the status, so
                // rows after it in the range are ignored.
                if (null != result) {
                    // the cell value holds the child's status
                    return AssetStatus.fromValue(Bytes.toInt(result.getValue(HBaseAssetChildTable.FAMILY_CHILD_ASSET_BYTE,
                        childAssetId.toByteArray())));
                }
            }
        }
        // Reached when no row in the range holds the child, including when it was only ever
        // purged.
        return AssetStatus.UNKNOWN;
    }

    /*
    ** Get all childs
     */
    public static Map<ScopedAssetId, AssetStatus> getAssetChildren(HConnection conn,
        ScopedAssetId scopedParentAssetId,
        long timestamp, AssetIncludeType include) throws IOException {

        // QueryUtil supplies the limit and skip used when none is given, passed here as null.
        return getAssetChildren(conn, scopedParentAssetId, timestamp, include, QueryUtil.getLimit(null), QueryUtil.getSkip(null));
    }

    /*
    ** Get childs, skipping the first 'skip' and returning up to 'limit'
     */
    public static Map<ScopedAssetId, AssetStatus> getAssetChildren(HConnection conn,
            ScopedAssetId scopedParentAssetId,
            long timestamp, AssetIncludeType include, int limit, int skip) throws IOException {

        Id customerId = scopedParentAssetId.getCustomerId();
        LocalityId localityId = scopedParentAssetId.getLocalityId();
        AssetId parentAssetId = scopedParentAssetId.getAssetId();

        try (HTableInterface table = conn.getTable("asset_child")) {
            byte[] startRowKey = HBaseAssetChildTable.createRowKey(localityId, customerId, parentAssetId, timestamp);
            byte[] stopRowKey = Bytes.padTail(HBaseAssetChildTable.createRowKey(localityId, customerId, parentAssetId, 0L), 1);
            Scan requestScan = new Scan();
            requestScan.setStartRow(startRowKey);
            requestScan.setStopRow(stopRowKey);
            requestScan.addFamily(HBaseAssetChildTable.FAMILY_CHILD_ASSET_BYTE);

            //Maximum number of child scoped asset to fetch
            int maxFetchSize = Integer.MAX_VALUE;
            // maxFetchSize becomes limit + skip when the branch's comparison holds, and otherwise
            // stays at Integer.MAX_VALUE. Example: limit 10 and skip 5 take the first branch, 5 <
            // MAX - 5, so maxFetchSize is 15.
            if (limit > skip) {
                if ((limit - skip) < (Integer.MAX_VALUE - skip)) {
                    maxFetchSize = (limit + skip);
                }
            } else if ((skip - limit) < (Integer.MAX_VALUE - limit)) {
                maxFetchSize = (limit + skip);
            }

            /*
            ** When maxFetchSize is small we set scanner cache size to maxFetchSize.
            ** This will reduce the no of scan calls that need to be made.
            ** In case maxFetchSize is too big, we restrict cache size to MAX_SCANNER_CACHE_SIZE,
            ** in order to trade off scan calls with memory usage
             */

            if (maxFetchSize <= MAX_SCANNER_CACHE_SIZE) {
                // Example: maxFetchSize 15 gives caching 15, while 500 is capped to 101.
                requestScan.setCaching(maxFetchSize);
            } else {
                requestScan.setCaching(MAX_SCANNER_CACHE_SIZE);
            }
            requestScan.setMaxVersions(1);
            // Each Result carries at most 10 child columns, so a parent row with many children
            // arrives as several Results, and the while loop treats each one alike.
            requestScan.setBatch(DEFAULT_SCANNER_CACHE_SIZE);
            //Use LinkedHashMap for brining some order
            Map<ScopedAssetId, AssetStatus> childrenMap = new LinkedHashMap<>();
            // Records children that were seen but not returned, both the first skip matching ones
            // and the non-matching ones. A child is decided on first sight, so a status for the
            // same child in a later row cannot put it back in. This map is never returned.
            Map<ScopedAssetId, AssetStatus> needChildrenMap = new HashMap<>();

            try (ResultScanner scanner = table.getScanner(requestScan)) {
                Result result = scanner.next();
                int validChildCount = 0;

                // validChildCount counts only matching children, skipped or returned, so the scan
                // stops once skip + limit matches have been seen.
                while ((null != result) && (validChildCount < maxFetchSize)) {
                    NavigableMap<byte[], byte[]> resultsMap = result.getFamilyMap(HBaseAssetChildTable.FAMILY_CHILD_ASSET_BYTE);
                    //extract childscopedasset id and child status from result scanner row
                    for (Map.Entry<byte[], byte[]> resultEntry : resultsMap.entrySet()) {
                        ScopedAssetId childAssetId = ScopedAssetId.fromParts(customerId, localityId, AssetId.fromByteArray(resultEntry.getKey()));
                        AssetStatus childAssetStatus = AssetStatus.fromValue(Bytes.toInt(resultEntry.getValue()));

                        //check  if the child is not already in children/needChildren Map, then add to childrenMap or needChildrenMap
                        // check if it matches include criteria
                        //'validChildCount >= skip' check to see if the child count is within limit-skip boundary.
                        if (includeChild(include, childAssetStatus) && !childrenMap.containsKey(childAssetId) && !needChildrenMap.containsKey(childAssetId)
                                && (validChildCount < maxFetchSize) && (validChildCount >= skip)) {
                            childrenMap.put(childAssetId, childAssetStatus);
                            validChildCount++;
                        } else if (includeChild(include, childAssetStatus) && !childrenMap.containsKey(childAssetId) && !needChildrenMap.containsKey(childAssetId)) {
                            needChildrenMap.put(childAssetId, childAssetStatus);
                            validChildCount++;
                        } else if (!childrenMap.containsKey(childAssetId) && !needChildrenMap.containsKey(childAssetId)) {
                            needChildrenMap.put(childAssetId, childAssetStatus);
                        }
                        // Leaves the column loop at once; the outer while condition then ends the
                        // scan.
                        if (validChildCount >= maxFetchSize) {
                            break;
                        }
                    }
                    result = scanner.next();
                }
            }
            // Insertion order follows scan order: rows as scanned, then columns in byte order
            // within each row.
            return childrenMap;
        }
    }

    /*
**   Checks only whether any version has children. It is not required
**   to know total number of children
    */
    public static boolean doesAnyVersionHaveChildren(HConnection conn,
        ScopedAssetId scopedParentAssetId) throws IOException {
        Id customerId = scopedParentAssetId.getCustomerId();
        LocalityId localityId = scopedParentAssetId.getLocalityId();
        AssetId parentAssetId = scopedParentAssetId.getAssetId();

        try (HTableInterface table = conn.getTable("asset_child")) {
            // Starting at the Long.MAX_VALUE key covers every timestamp, so any row for this
            // parent counts.
            byte[] startRowKey = HBaseAssetChildTable.createRowKey(localityId, customerId, parentAssetId, Long.MAX_VALUE);
            byte[] stopRowKey = Bytes.padTail(HBaseAssetChildTable.createRowKey(localityId, customerId, parentAssetId, 0L), 1);
            Scan requestScan = new Scan();
            requestScan.setStartRow(startRowKey);
            requestScan.setStopRow(stopRowKey);
            requestScan.addFamily(HBaseAssetChildTable.FAMILY_CHILD_ASSET_BYTE);
            requestScan.setCaching(1);
            requestScan.setMaxVersions(1);
            requestScan.setBatch(DEFAULT_SCANNER_CACHE_SIZE);

            try (ResultScanner scanner = table.getScanner(requestScan)) {
                Result result = scanner.next();
                // True for a row whose children are all marked DELETED, because those cells still
                // exist; only purged cells and rows are absent.
                return (null != result);
            }
        }
    }

    /**
     * ALL matches every status, DELETED matches only DELETED, and NON_DELETED matches every other
     * status. Any other include value matches nothing.
     */
    public static Boolean includeChild(AssetIncludeType include, AssetStatus childAssetStatus) {
        return ((include == AssetIncludeType.ALL)
                || ((include == AssetIncludeType.DELETED) && childAssetStatus.equals(AssetStatus.DELETED))
                || ((include == AssetIncludeType.NON_DELETED) && (!childAssetStatus.equals(AssetStatus.DELETED))));
    }

    /**
     * Marks the child deleted by writing the DELETED status into this timestamp's row rather than
     * removing the cell, so later reads stop at this row and report it DELETED. Rows for other
     * timestamps keep their earlier status.
     */
    public static Void deleteAssetChild(HConnection conn,
        ScopedAssetId scopedParentAssetId, long timestamp,
        ScopedAssetId scopedChildAssetId) throws IOException {
        Id customerId = scopedParentAssetId.getCustomerId();
        LocalityId localityId = scopedParentAssetId.getLocalityId();
        AssetId parentAssetId = scopedParentAssetId.getAssetId();
        AssetId childAssetId = scopedChildAssetId.getAssetId();

        try (HTableInterface table = conn.getTable("asset_child")) {
            byte[] rowKey = HBaseAssetChildTable.createRowKey(localityId, customerId, parentAssetId, timestamp);
            //add a new version
            Put requestPut = new Put(rowKey);
            requestPut.add(HBaseAssetChildTable.FAMILY_CHILD_ASSET_BYTE, childAssetId.toByteArray(), Bytes.toBytes(AssetStatus.DELETED.getValue()));
            table.put(requestPut);
        }
        return null;
    }

    public static Void purgeAssetChild(HConnection conn,
        ScopedAssetId scopedParentAssetId, long timestamp,
        ScopedAssetId scopedChildAssetId) throws IOException {
        Id customerId = scopedParentAssetId.getCustomerId();
        LocalityId localityId = scopedParentAssetId.getLocalityId();
        AssetId parentAssetId = scopedParentAssetId.getAssetId();
        AssetId childAssetId = scopedChildAssetId.getAssetId();

        try (HTableInterface table = conn.getTable("asset_child")) {
            byte[] rowKey = HBaseAssetChildTable.createRowKey(localityId, customerId, parentAssetId, timestamp);
            Delete requestDelete = new Delete(rowKey);
            // deleteColumns removes every version of this child's cell, but only in the row for
            // this one timestamp.
            requestDelete.deleteColumns(HBaseAssetChildTable.FAMILY_CHILD_ASSET_BYTE, childAssetId.toByteArray());
            table.delete(requestDelete);
        }
        return null;
    }

    /**
     * Removes the whole parent row for one timestamp with all its child cells. Rows for other
     * timestamps stay.
     */
    public static Void purgeParentRow(HConnection conn,
            ScopedAssetId scopedParentAssetId, long timestamp) throws IOException {
        Id customerId = scopedParentAssetId.getCustomerId();
        LocalityId localityId = scopedParentAssetId.getLocalityId();
        AssetId parentAssetId = scopedParentAssetId.getAssetId();

        try (HTableInterface table = conn.getTable("asset_child")) {
            byte[] rowKey = HBaseAssetChildTable.createRowKey(localityId, customerId, parentAssetId, timestamp);
            Delete requestDelete = new Delete(rowKey);
            table.delete(requestDelete);
        }
        return null;
    }
}
