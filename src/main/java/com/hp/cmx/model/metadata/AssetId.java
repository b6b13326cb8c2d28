package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.hp.cmx.model.serializers.AssetIdDeserializer;
import com.hp.cmx.model.serializers.AssetIdSerializer;

import java.nio.ByteBuffer;
import java.util.UUID;

@JsonSerialize(using = AssetIdSerializer.class)
@JsonDeserialize(using = AssetIdDeserializer.class)
public final class AssetId extends UId {

	public static final AssetId NONE = new AssetId(UId.NONE.value());

	/**
	 * When bytes are compared unsigned, first byte first, no 16-byte id sorts below this one. None
	 * sorts above the all -1 (0xFF) id after it.
	 */
	public static final AssetId LEXICOGRAPHIC_BYTE_ORDER_MIN_ID = AssetId.fromByteArray(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });

	public static final AssetId LEXICOGRAPHIC_BYTE_ORDER_MAX_ID = AssetId.fromByteArray(new byte[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 });

	/**
	 * @param assetId
	 *            the UUID of the asset
	 */
	public AssetId(UUID assetId) {
		super(assetId);
	}

	/**
	 * @param anAssetId
	 *            the AssetId to copy
	 */
	public AssetId(AssetId anAssetId) {
		super(anAssetId.value());
	}

	/**
	 * @return a newly generated asset id
	 */
	public static AssetId generate() {
		return IdGenerator.newAssetId();
	}

	/**
	 * @param assetId
	 *            the string that will be constructed into a valid UUID
	 * @return the assetId from a string that was constructed from a UUID
	 */
	public static AssetId fromString(String assetId) {
		Preconditions.checkNotNull(assetId, "assetId cannot be null");
		return new AssetId(UUID.fromString(assetId));

	}

	/**
	 * @param assetId
	 *            the bytes that constructs into a valid UUID
	 * @return the assetId from a byte array that was constructed from a UUID
	 */
	public static AssetId fromByteArray(byte[] assetId) {
		Preconditions.checkNotNull(assetId, "assetId cannot be null");
		// The buffer holds exactly 16 bytes. Longer input throws BufferOverflowException, and
		// shorter input leaves the tail as zero bytes. Bytes 0 to 7 become the high half and bytes
		// 8 to 15 the low half, both big-endian.
		ByteBuffer bb = ByteBuffer.allocate(16);
		bb.put(assetId);
		long most = bb.getLong(0);
		long least = bb.getLong(8);
		return new AssetId(new UUID(most, least));
	}

	/**
	 * @param value
	 *            check if the string is a valid UUID for an Asset Id
	 * @return true if the value corresponds to a valid asset id
	 */
	public static boolean isValid(String value) {
		if (value == null) {
			return false;
		} else if (value.length() != 36) {
			return false;
		}
		try {
			AssetId.fromString(value);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * @param value
	 *            the assetId to evaluate
	 * @return true if the value is null or corresponds to a valid asset id
	 */
	public static boolean isValid(AssetId value) {
		if (value == null) {
			// null counts as valid here, unlike the String overload.
			return true;
		} else {
			return isValid(value.toString());
		}
	}

	@Override
	public String toString() {
		return value().toString();
	}

	@Override
	public boolean equals(Object other) {
		if (other == null)
			return false;

		if (!(this.getClass() == other.getClass()))
			return false;

		final AssetId otherAssetId = (AssetId) other;
		return Objects.equal(this.value(), otherAssetId.value());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.value());
	}

}
