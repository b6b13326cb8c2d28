/*
 * Maps login type codes to constants: getValue yields the code and fromValue reverses it, e.g. 1
 * gives PARTNER, while any code outside 0 to 2 throws IllegalArgumentException.
 */
package com.hp.sync.common.model;

public enum LoginType {
	UNKNOWN(0), PARTNER(1), CUSTOMER(2);

	private int value;

	LoginType(final int value) {
		this.value = value;
	}

	public static LoginType fromValue(final int value) {
		switch (value) {
		case 0:
			return UNKNOWN;
		case 1:
			return PARTNER;
		case 2:
			return CUSTOMER;
		default:
			throw new IllegalArgumentException("Invalid value for LoginType" + ": " + value);
		}
	}

	public int getValue() {
		return this.value;
	}
}
