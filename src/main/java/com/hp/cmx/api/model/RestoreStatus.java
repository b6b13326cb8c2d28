/*
 * Fixed integer codes for restore states; JSON uses the constant names, while fromValue and
 * getValue convert to and from the codes.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum RestoreStatus {
	UNKNOWN(0),
	PENDING(1),
	IN_PROGRESS(2),
	COMPLETED(3),
	CANCELED(4),
	ALL(5);
	
	private int value;
	
	RestoreStatus(int value) {
		this.value = value;
	}
	
	/**
	 * Inverse of getValue for codes 0 to 5; any other code, e.g. 6, throws
	 * IllegalArgumentException.
	 */
	public static RestoreStatus fromValue(int value) {
		switch(value) {
		case 0:
			return UNKNOWN;
		case 1:
			return PENDING;
		case 2:
			return IN_PROGRESS;
		case 3:
			return COMPLETED;
		case 4:
			return CANCELED;
		case 5:
			return ALL;
		}
		throw new IllegalArgumentException("Invalid value for RestoreStatus: " + value);
	}
	
	public int getValue() {
		return value;
	}
	
}
