/*
 * OAuth grant types with integer codes 1 to 4; fromValue maps a code back to its constant and
 * throws IllegalArgumentException for any other code, such as 0 or 5.
 */
package com.hp.sync.common.model;

public enum OAuthClientType
{
	AUTHCODE (1),
	IMPLICIT (2),
	RESOURCEOWNER (3),
	VALIDATION (4);

	private int value;

	private OAuthClientType(int value) {
		this.value = value;
	}

	public static OAuthClientType fromValue(int value) {
		switch (value) {
		case 1:
			return AUTHCODE;
		case 2:
			return IMPLICIT;
		case 3:
			return RESOURCEOWNER;
		case 4:
			return VALIDATION;
		default: 
			throw new IllegalArgumentException("Invalid value for OAuthClientType: " + value);
		}
	}

	public int getValue() 
	{
		return value;
	}
}
