/*
 * Read-only description of one content block: its number, its raw and block signatures with their
 * types, its wrapped key, its two sizes and its compression type. Values are fixed by the
 * nine-argument constructor, as there are no setters; the no-argument constructor leaves block 0
 * with every other field null. equals, hashCode and toString are built on the same fields, except
 * that toString leaves out blockKey.
 */
package com.hp.cmx.api.model;

import com.google.common.base.Objects;
import com.hp.sync.common.model.CompressionType;
import com.hp.sync.common.model.ContentSignatureType;
import com.hp.sync.crypto.WrappedKey;

public class APIBlockMetadata {

	/**
	 * Primitive, so it defaults to 0 rather than null and is compared with != in equals.
	 */
	private int blockNumber = 0;

	private String rawSignature = null;

	private ContentSignatureType rawSignatureType = null;

	private String blockSignature = null;

	private ContentSignatureType blockSignatureType = null;

	private WrappedKey blockKey = null;

	private Long rawDataSize = null;

	private Long dataSize = null;

	private CompressionType compressionType = null;

	/**
	 * Two instances made this way are equal to each other, since every field is 0 or null on both
	 * sides.
	 */
	public APIBlockMetadata() {

	}

	/**
	 * The two Long sizes come raw size first, then data size. APIBlockSignatureRequest takes them
	 * in the reverse order, and swapping them still compiles, so match arguments by position with
	 * care.
	 */
	public APIBlockMetadata(int aBlockNumber, String aSignature, ContentSignatureType aSignatureType, String aBlockSignature,  ContentSignatureType aBlockSignatureType ,  WrappedKey aBlockKey, Long aRawDataSize, Long aDataSize,
			CompressionType aCompressionType) {
		this.blockNumber = aBlockNumber;
		this.rawSignature = aSignature;
		this.rawSignatureType = aSignatureType;
		this.blockSignature = aBlockSignature;
		this.blockSignatureType = aBlockSignatureType;
		this.blockKey = aBlockKey;
		this.rawDataSize = aRawDataSize;
		this.dataSize = aDataSize;
		this.compressionType = aCompressionType;
	}

	public int getBlockNumber() {
		return blockNumber;
	}

	public String getRawSignature() {
		return rawSignature;
	}

	public ContentSignatureType getRawSignatureType() {
		return rawSignatureType;
	}

	public String getBlockSignature() {
		return blockSignature;
	}

	public ContentSignatureType getBlockSignatureType() {
		return blockSignatureType;
	}

	public WrappedKey getBlockKey() {
		return blockKey;
	}

	public Long getRawDataSize() {
		return rawDataSize;
	}

	public Long getDataSize() {
		return dataSize;
	}

	public CompressionType getCompressionType() {
		return compressionType;
	}
	
    /**
     * All fields are compared; a null field matches only a null field on the other object.
     * blockNumber is always compared.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        // The exact class check means a subclass instance never equals an APIBlockMetadata.
        if (getClass() != other.getClass()) {
            return false;
        }

        APIBlockMetadata otherBlock = (APIBlockMetadata) other;
        // Each field is checked in turn and the first mismatch returns false, so the order of
        // checks affects only speed, not the result.
        if (!Objects.equal(blockKey, otherBlock.blockKey)) {
            return false;
        }
        if (blockNumber != otherBlock.blockNumber) {
            return false;
        }
        if (!Objects.equal(blockSignature, otherBlock.blockSignature)) {
            return false;
        }
        if (!Objects.equal(blockSignatureType, otherBlock.blockSignatureType)) {
            return false;
        }
        if (!Objects.equal(rawSignature, otherBlock.rawSignature)) {
            return false;
        }
        if (!Objects.equal(rawSignatureType, otherBlock.rawSignatureType)) {
            return false;
        }
        if (!Objects.equal(compressionType, otherBlock.compressionType)) {
            return false;
        }
        if (!Objects.equal(rawDataSize, otherBlock.rawDataSize)) {
            return false;
        }
        if (!Objects.equal(dataSize, otherBlock.dataSize)) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, with blockNumber boxed to an Integer,
        // so equal blocks always hash alike.
        return Objects.hashCode(blockKey,
                                blockNumber,
                                blockSignature,
                                blockSignatureType,
                                rawSignature,
                                rawSignatureType,
                                compressionType,
                                rawDataSize,
                                dataSize);
    }

    @Override
    public String toString() {
        // blockKey is not included in the text.
        return Objects.toStringHelper(this)
                .add("blockNumber", blockNumber)
                .add("rawSignature", rawSignature)
                .add("rawSignatureType", rawSignatureType)
                .add("blockSignature", blockSignature)
                .add("blockSignatureType", blockSignatureType)
                .add("compressionType", compressionType)
                .add("rawDataSize", rawDataSize)
                .add("dataSize", dataSize)
                .toString();
    }

    
}
