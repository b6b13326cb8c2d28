package com.hp.sync.common.hbase;

import com.hp.cmx.model.metadata.Id;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * The HBaseCmxRequestResponseTable is a table that keeps track of requests received by the Sync API and the response. In particular, it captures the request data, along with the response data and the target data.
 */
public final class HBaseCmxRequestResponseTable {
	/**
	 * Table name
	 */
	public static final String TABLENAME = "cmx_request_response";

	/**
	 * The column family
	 */
	public static final String FAMILY_CMX_REQUEST_RESPONSE = "a";
	public static final byte[] FAMILY_CMX_REQUEST_RESPONSE_BYTE = Bytes.toBytes(FAMILY_CMX_REQUEST_RESPONSE);

	/**
	 * The request message column
	 */
	public static final String COLUMN_REQUESTDATA = "Q";
	public static final byte[] COLUMN_REQUESTDATA_BYTE = Bytes.toBytes(COLUMN_REQUESTDATA);

	/**
	 * The response message column
	 */
	public static final String COLUMN_RESPONSEDATA = "R";
	public static final byte[] COLUMN_RESPONSEDATA_BYTE = Bytes.toBytes(COLUMN_RESPONSEDATA);
	/**
	 * The target data column
	 */
	public static final String COLUMN_TARGETDATA = "T";
	public static final byte[] COLUMN_TARGETDATA_BYTE = Bytes.toBytes(COLUMN_TARGETDATA);

	private HBaseCmxRequestResponseTable() {
		//Utility class constructor
	}

	/**
	 * Creates row key for cmx_request_response table using the customerId and the cmx requestId in the format so as to partition it by customerId.
	 * 
	 * @param customerId
	 * @param requestId
	 * @return byte array of rowKey
	 */
	public static byte[] createRowKey(Id customerId, Id requestId) {
		// The key is 16 bytes with the customer first, so a prefix scan on the 8 customer bytes
		// returns all of that customer's requests. The same customer and request id always map to
		// the same row.
		return Bytes.add(Bytes.toBytes(customerId.value()), Bytes.toBytes(requestId.value()));
	}
}
