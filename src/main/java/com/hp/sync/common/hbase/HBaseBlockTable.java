package com.hp.sync.common.hbase;

import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.StorageDeviceId;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * The block table is used to store the block metadata, i.e. location of the block, and the revId for which this block
 * is a part of.
 */
public final class HBaseBlockTable {
	/**
	 * Table name
	 */
	public static final String TABLENAME = "block_v2";

	/**
	 * The column family
	 */
	public static final String FAMILY_METADATA = "a";
	public static final byte[] FAMILY_METADATA_BYTE = Bytes.toBytes(FAMILY_METADATA);

	/**
	 * The column which contains the count of how many times the block is being referenced
	 */
	public static final String COLUMN_REFERENCE_COUNT = "C";
	public static final byte[] COLUMN_REFERENCE_COUNT_BYTE = Bytes.toBytes(COLUMN_REFERENCE_COUNT);

	/**
	 * The column which contains the storage device id to block location and rev id
	 */
	public static final String COLUMN_BLOCK_METADATA = "L";
	public static final byte[] COLUMN_BLOCK_METADATA_BYTE = Bytes.toBytes(COLUMN_BLOCK_METADATA);

	private HBaseBlockTable() {
	}

	/**
	 * Creates row key for block table using customerId, raw signature, and deviceId. This creates a row key that
	 * prepends customerId in order to colocate block for the same customer, then it appends the rawSignature in order
	 * to create a uniform distribution of signature, then it appends the deviceId in order to ensure uniqueness of the
	 * row key
	 * 
	 * @param customerId
	 * @param rawSignature
	 * @param deviceId
	 * @return byte array of rowKey
	 */
	public static byte[] createRowKey(Id customerId, String rawSignature, StorageDeviceId deviceId) {
		// Layout: customer in bytes 0-7, then the signature as UTF-8 of any length, then the
		// device id in the last 8 bytes. Because the signature length varies, the getters read the
		// customer from the front and the device from the end, and take the signature as whatever
		// lies between. A 40-character ASCII signature gives a 56-byte key with the device at
		// offset 48.
		return Bytes.add(
				Bytes.toBytes(customerId.value()),
				Bytes.toBytes(rawSignature),
				Bytes.toBytes(deviceId.value()));
	}

	/**
	 * Gets customer id from a BlockTable rowKey
	 * 
	 * @param rowKey
	 * @return
	 */
	public static Id getCustomerIdFromRowKey(byte[] rowKey) {
		// The customer id is always the first 8 bytes, whatever the signature length.
		return new Id(Bytes.toLong(rowKey, 0, Bytes.SIZEOF_LONG));
	}

	/**
	 * Gets raw signature from a BlockTable rowKey
	 * 
	 * @param rowKey
	 * @return
	 */
	public static String getRawSignatureFromRowKey(byte[] rowKey) {
		// Subtract 8 from the length since that is the size of a long, which corresponds to the device id
		// Subtract 8 from the offset since that is the size of the customer id
		return Bytes.toString(rowKey, Bytes.SIZEOF_LONG, rowKey.length - Bytes.SIZEOF_LONG - Bytes.SIZEOF_LONG);
	}

	/**
	 * Gets storage device id from a BlockTable rowKey
	 * 
	 * @param rowKey
	 * @return
	 */
	public static StorageDeviceId getStorageDeviceIdFromRowKey(byte[] rowKey) {
		// Subtract the offset by 8 since that is the size of the device id
		return new StorageDeviceId(Bytes.toLong(rowKey, rowKey.length - Bytes.SIZEOF_LONG, Bytes.SIZEOF_LONG));
	}

}
