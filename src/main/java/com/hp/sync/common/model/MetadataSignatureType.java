/*
 * Names a metadata signature algorithm. JSON uses the constant name because of the STRING shape,
 * e.g. "SHA1", while getSignatureString yields "SHA-1", the standard Java algorithm name.
 * fromValue turns codes 0 and 1 back into constants.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum MetadataSignatureType {
	UNKNOWN(0), SHA1(1);

	private int value;

	public static String getSignatureString(final MetadataSignatureType signatureType) {
		if (signatureType == null) {
			return "ERROR";
		}
		switch (signatureType) {
		case UNKNOWN:
			return "UNKNOWN";
		case SHA1:
			return "SHA-1";
		}
		// Reached only by a constant that has no case above.
		return "ERROR";
	}

	MetadataSignatureType(final int value) {
		this.value = value;
	}

	public static MetadataSignatureType fromValue(final int value) {
		switch (value) {
		case 0:
			return UNKNOWN;
		case 1:
			return SHA1;
		default:
			throw new IllegalArgumentException("No enum constant for value " + value);
		}
	}

	public int getValue() {
		return value;
	}
}
