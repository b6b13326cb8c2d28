/*
 * Stores and reads restore-browse results in the asset_restore_browse_result table, one row per
 * browse result id. Each asset summary becomes a column in a single family, named from its
 * locality, asset, customer and revision, and holds the status value. A timestamp column in the
 * same row records when the results were written. The two readers fetch that same row: one
 * rebuilds the summaries from the column names and values, the other returns only the time.
 */
package com.hp.sync.metadata.connector.hbase;

import com.hp.cmx.metadata.model.AssetMetadataSummary;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.AssetStatus;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.sync.common.hbase.HBaseAssetRestoreBrowseResultTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;

import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.util.Bytes;

public final class HBaseAssetRestoreBrowseResultDao {

	/**
	 * Prevent creation of this utility class.
	 */
	private HBaseAssetRestoreBrowseResultDao() {
	}

	/**
	 * Writes all summaries into the single row for browseResultId in one batched put. The
	 * timestamp cell is set again in every Put with the same value, and an empty list yields no
	 * Puts. The method always returns null, which is all a Void return type allows.
	 */
	public static Void addAssetRestoreBrowseResult(HConnection conn, String browseResultId, List<AssetMetadataSummary> assetMetadataSummaryList, long timestamp) throws IOException {

		try (HTableInterface table = conn.getTable("asset_restore_browse_result")) {
			List<Put> puts = new ArrayList<>();
			byte[] rowKey = HBaseAssetRestoreBrowseResultTable.createRowKey(browseResultId);
			for (AssetMetadataSummary assetMetadataSummary : assetMetadataSummaryList) {
				LocalityId localityId = assetMetadataSummary.getScopedAssetId().getLocalityId();
				Id customerId = assetMetadataSummary.getScopedAssetId().getCustomerId();
				AssetId assetId = assetMetadataSummary.getScopedAssetId().getAssetId();				
				// getAssetRestoreBrowseResults expects this name as the scoped asset id text, a
				// colon, then the revision number.
				byte[] columnIdentifier = HBaseAssetRestoreBrowseResultTable.createColumnIdentifier(localityId, assetId, customerId, assetMetadataSummary.getRevId().value());
				Put put = new Put(rowKey);
				// The status is stored as the bytes of its numeric value, which the reader turns
				// back with Bytes.toInt.
				put.add(HBaseAssetRestoreBrowseResultTable.FAMILY_ASSET_RESTORE_BROWSE_RESULT_BYTE, columnIdentifier, Bytes.toBytes(assetMetadataSummary.getStatus().getValue()));
				put.add(HBaseAssetRestoreBrowseResultTable.FAMILY_ASSET_RESTORE_BROWSE_RESULT_BYTE, HBaseAssetRestoreBrowseResultTable.COLUMN_TIMESTAMP_BYTE, Bytes.toBytes(timestamp));
				puts.add(put);
			}
			table.put(puts);			
		}

		return null;
	}
	
	/**
	 * Returns null when the row is missing or empty. It returns an empty list when the row holds
	 * only the "t" column, so callers must handle both cases.
	 */
	public static List<AssetMetadataSummary> getAssetRestoreBrowseResults(HConnection conn, String browseResultId) throws IOException {
		List<AssetMetadataSummary> assetMetadataSummaryList = new ArrayList<>();
		
		try (HTableInterface table = conn.getTable("asset_restore_browse_result")) {
			byte[] rowKey = HBaseAssetRestoreBrowseResultTable.createRowKey(browseResultId);
			Get getAssetRestoreBrowseResultStatus = new Get(rowKey);
			Result result = table.get(getAssetRestoreBrowseResultStatus);

			if (result == null || result.isEmpty()) {
				return null;
			}
			
			NavigableMap<byte[], byte[]> resultFamilyMap = 
					result.getFamilyMap(HBaseAssetRestoreBrowseResultTable.FAMILY_ASSET_RESTORE_BROWSE_RESULT_BYTE);			
			for (Map.Entry<byte[], byte[]> resultEntry : resultFamilyMap.entrySet()) {
				String columnIdentifier = Bytes.toString(resultEntry.getKey());
				// The "t" column carries the write time as a long, read by
				// getAssetRestoreBrowseResultsTime, not a status.
				if ("t".equals(columnIdentifier)) { // skip "t" column
					continue;
				}
				// Only the first two colon-separated parts are used: part 0 is parsed as a
				// ScopedAssetId, part 1 as the revision number.
				String[] splitColumnId = columnIdentifier.split(":");
				ScopedAssetId resultScopedAssetId = ScopedAssetId.fromString(splitColumnId[0]); 
				RevId revId = new RevId(Long.parseLong(splitColumnId[1]));
				AssetStatus resultAssetStatus = AssetStatus.fromValue(Bytes.toInt(resultEntry.getValue()));
				assetMetadataSummaryList.add(new AssetMetadataSummary.Builder().revId(revId).scopedassetId(resultScopedAssetId).status(resultAssetStatus).build());
			}
		}
		return assetMetadataSummaryList;
	}

	/**
	 * Returns 0 when the family map is null or no "t" column exists; otherwise it returns the long
	 * stored in "t".
	 */
	public static Long getAssetRestoreBrowseResultsTime(HConnection conn, String browseResultId) throws IOException {
		try (HTableInterface table = conn.getTable("asset_restore_browse_result")) {
			byte[] rowKey = HBaseAssetRestoreBrowseResultTable.createRowKey(browseResultId);
			long timestamp=0l;
			Get getAssetRestoreBrowseResultStatus = new Get(rowKey);
			Result result = table.get(getAssetRestoreBrowseResultStatus);
			NavigableMap<byte[], byte[]> resultFamilyMap = 
					result.getFamilyMap(HBaseAssetRestoreBrowseResultTable.FAMILY_ASSET_RESTORE_BROWSE_RESULT_BYTE);
			
			if (resultFamilyMap == null) {
				return timestamp;
			}
			for (Map.Entry<byte[], byte[]> resultEntry : resultFamilyMap.entrySet()) {
				String columnIdentifier = Bytes.toString(resultEntry.getKey());
				if ("t".equals(columnIdentifier)){
					// Bytes.toLong reads the eight bytes that addAssetRestoreBrowseResult wrote
					// from its long timestamp.
					timestamp = Bytes.toLong(resultEntry.getValue());
				}	
			}
			return timestamp;
		}
	}
}
