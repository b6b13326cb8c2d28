/*
 * Identifies an asset by a locality id, an asset id and a customer id. Instances come from the
 * factory methods, which either take parts directly or parse hex strings. toString gives 64 hex
 * digits (32 for locality, then 32 for asset) without the customer. toPersistedString appends 16
 * more digits for the customer, giving 80. fromString and fromPersistedString read these two
 * layouts back. Ordering, equality and hashing all include the customer. So two ids with the same
 * toString can still be unequal.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.primitives.UnsignedLongs;
import com.hp.cmx.model.serializers.ScopedAssetIdDeserializer;
import com.hp.cmx.model.serializers.ScopedAssetIdSerializer;

import org.apache.commons.lang.StringUtils;

@JsonSerialize(using = ScopedAssetIdSerializer.class)
@JsonDeserialize(using = ScopedAssetIdDeserializer.class)
public final class ScopedAssetId implements Comparable<ScopedAssetId> {

	// Fields
    private AssetId assetId;
    private LocalityId localityId;
    /**
     * The constructor always assigns this field, so this initial value is replaced on every
     * construction.
     */
    private Id customerId = Id.NONE;

    /**
     * Locality and asset are checked here; the customer is checked only in the public factories
     * that take one.
     */
    private ScopedAssetId(Id customerId, LocalityId localityId, AssetId assetId) {
        Preconditions.checkNotNull(localityId, "localityId cannot be null.");
        Preconditions.checkNotNull(assetId, "assetId cannot be null.");
        this.localityId = localityId;
        this.assetId = assetId;
        this.customerId = customerId;
    }

    public static ScopedAssetId fromParts(Id customerId, LocalityId localityId, AssetId assetId) {
        Preconditions.checkNotNull(customerId, "customerId cannot be null.");
        return new ScopedAssetId(customerId, localityId, assetId);
    }


    @Deprecated
    public static ScopedAssetId fromParts(LocalityId localityId, AssetId assetId) {
        return new ScopedAssetId(Id.NONE, localityId, assetId);
    }

    /**
     * Keeps the locality and asset of the given id and replaces its customer; the given id must
     * not be null.
     */
    public static ScopedAssetId fromParts(Id customerId, ScopedAssetId assetId) {
        Preconditions.checkNotNull(customerId, "customerId cannot be null.");
        return new ScopedAssetId(customerId, assetId.getLocalityId(), assetId.getAssetId());
    }

    public static ScopedAssetId fromString(String idString) {
        return fromString(idString, Id.NONE);
    }

    /**
     * Requires exactly 64 characters. Hex decoding is left to UId, and the given customer is
     * attached as it is.
     */
    public static ScopedAssetId fromString(String idString, Id customerId) {
        Preconditions.checkArgument(StringUtils.isNotEmpty(idString), "idString is empty.");
        if (idString.length() != 64) {
            throw new IllegalArgumentException("idString is incorrect length.");
        }
        LocalityId localityId = parseLocalityId(idString);
        AssetId assetId = parseAssetId(idString);
        return new ScopedAssetId(customerId, localityId, assetId);
    }


    /**
     * Requires exactly 80 characters, the layout of toPersistedString. The last 16 are read as an
     * unsigned 64-bit hex number, so "ffffffffffffffff" parses to the long -1.
     */
    public static ScopedAssetId fromPersistedString(String idString) {
        Preconditions.checkArgument(StringUtils.isNotEmpty(idString), "idString is empty.");
        if (idString.length() != 80) {
            throw new IllegalArgumentException("idString is incorrect length.");
        }
        LocalityId localityId = parseLocalityId(idString);
        AssetId assetId = parseAssetId(idString);
        Id customerId = parseCustomerId(idString);
        return new ScopedAssetId(customerId, localityId, assetId);
    }

    private static LocalityId parseLocalityId(String idString) {
        // Characters 0 to 31 hold the locality and characters 32 to 63 hold the asset. This is the
        // same order toString writes.
        return LocalityId.fromByteArray(UId.hexStringToByteArray(idString.substring(0, 32)));
    }

    private static AssetId parseAssetId(String idString) {
        return AssetId.fromByteArray(UId.hexStringToByteArray(idString.substring(32, 64)));
    }

    private static Id parseCustomerId(String idString) {
        return new Id(UnsignedLongs.parseUnsignedLong(idString.substring(64, 80), 16));
    }

    /**
     * NONE is compared by reference, so only that exact instance counts as unspecified; null also
     * gives false.
     */
    public static boolean isSpecified(ScopedAssetId scopedAssetId) {
        return (scopedAssetId != null) && (scopedAssetId.assetId != null) && (scopedAssetId.assetId != AssetId.NONE);
    }

    /**
     * Uses the same length rule and parsing as fromString. Only NumberFormatException turns into
     * false; any other exception from parsing propagates.
     */
    public static boolean isValid(String idString){
        if (StringUtils.isEmpty(idString)) {
            return false;
        }
        if (idString.length() != 64) {
            return false;
        }
        try {
            parseLocalityId(idString);
            parseAssetId(idString);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Null counts as valid. Otherwise the 64-character toString form is re-parsed, which leaves
     * out the customer.
     */
    public static boolean isValid(ScopedAssetId scopedAssetId) {
        if (scopedAssetId == null) {
            return true;
        }
        return isValid(scopedAssetId.toString());
    }

    public AssetId getAssetId() {
        return assetId;
    }

    public LocalityId getLocalityId() {
        return localityId;
    }

    public Id getCustomerId() {
    	return customerId;
    }
    
    @Override
    public String toString() {
        // Each of the four longs is written as 16 zero-padded hex digits. Negative values print in
        // two's complement, so every part takes exactly 16 digits and the total is 64.
        return String.format("%1$016x%2$016x%3$016x%4$016x", localityId.value().getMostSignificantBits(), localityId.value().getLeastSignificantBits(),
                assetId.value().getMostSignificantBits(), assetId.value().getLeastSignificantBits());
    }
    
    public String toPersistedString() {
        // Adds the customer value as a fifth 16-digit field, giving the 80-character layout that
        // fromPersistedString slices at 64.
        return String.format("%1$016x%2$016x%3$016x%4$016x%5$016x", localityId.value().getMostSignificantBits(), localityId.value().getLeastSignificantBits(),
                assetId.value().getMostSignificantBits(), assetId.value().getLeastSignificantBits(), customerId.value());
    }

	@Override
	public int compareTo(ScopedAssetId other) 
	{
		// Sorts by customer first, then locality, then asset, so ids of one customer stay
		// together.
		int diff = this.getCustomerId().compareTo(other.getCustomerId());
		if (diff != 0)
		{
			return diff;
		}

		diff = this.getLocalityId().compareTo(other.getLocalityId());
		if (diff != 0)
		{
			return diff;
		}

		diff = this.getAssetId().compareTo(other.getAssetId());
		return diff;
	}

	@Override
	public boolean equals(Object other)
	{
		if (other == null) return false;
		if (getClass() != other.getClass()) {
			return false;
		}

		final ScopedAssetId otherScopedAssetId = (ScopedAssetId)other;
		// Compares the same three parts as compareTo and hashCode, so equal ids also compare as 0
		// and hash alike.
		return 
		(Objects.equal(this.localityId,otherScopedAssetId.getLocalityId())) &&
		(Objects.equal(this.assetId, otherScopedAssetId.assetId)) &&
		(Objects.equal(this.customerId, otherScopedAssetId.getCustomerId()));
		
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(localityId, assetId, customerId);
	}
}
