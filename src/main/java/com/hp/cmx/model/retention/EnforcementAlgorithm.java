/*
 * Lists enforcement algorithms, each paired with a fixed integer code that getValue returns and
 * fromValue maps back.
 */
package com.hp.cmx.model.retention;

/**
 * Types of enforcement activities
 */
public enum EnforcementAlgorithm {

	UNKNOWN(0),
	NONE(1),
	ASSET_BY_ASSET(2),
	ASSET_BY_SESSION(3),
	PURGE_ALL_ASSETS(4),
	PURGE_EXPIRED_SHARED_ASSETS(5);
	
	private int value;
	
	private EnforcementAlgorithm(int value) {
		this.value = value;
	}
	
	/**
	 * Reverses getValue for codes 0 to 5; for example, 3 gives ASSET_BY_SESSION. Any other code,
	 * such as 6, throws IllegalArgumentException.
	 */
	public static EnforcementAlgorithm fromValue(int value) {

		switch (value) {

		case 0:
			return UNKNOWN;
		case 1:
			return NONE;
		case 2:
			return ASSET_BY_ASSET;
			
		case 3:
			return ASSET_BY_SESSION;
			
		case 4:
			return PURGE_ALL_ASSETS;
			
		case 5:
			return PURGE_EXPIRED_SHARED_ASSETS;

		}

		throw new IllegalArgumentException("Invalid value for EnforcementAlgorithm: " + value);
	}

	public int getValue() {

		return this.value;
	}
}
