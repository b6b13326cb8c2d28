/*
 * Fixed integer codes for job types, with lookups from a code to the constant or to its name; JSON
 * uses the constant names.
 */
package com.hp.cmx.api.model.reporting;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum JobType {
	UNKNOWN(0),
	COPY_ASSETMD_TO_VERTICA(1),
	AGG_ASSETMD_BY_WS(2),
	COPY_BA_TO_VERTICA(3);
	
	private int value;
	
	JobType(int value) {
		this.value = value;
	}
	
	/**
	 * Gives the constant name for a code without going through the enum, e.g. 2 gives
	 * "AGG_ASSETMD_BY_WS"; codes outside 0 to 3 throw.
	 */
	public static String toString(int value) {
		
		switch(value) {
		case 0:
			return "UNKNOWN";
		case 1:
			return "COPY_ASSETMD_TO_VERTICA";
		case 2:
			return "AGG_ASSETMD_BY_WS";
		case 3:
			return "COPY_BA_TO_VERTICA";
		}
		throw new IllegalArgumentException("Invalid value for JobType: " + value);
	}
	
	public static JobType fromValue(int value) {
		switch(value) {
		case 0:
			return UNKNOWN;
		case 1:
			return COPY_ASSETMD_TO_VERTICA;
		case 2:
			return AGG_ASSETMD_BY_WS;
		case 3:
			return COPY_BA_TO_VERTICA;
		}
		throw new IllegalArgumentException("Invalid value for JobType: " + value);
	}
	
	public int getValue() {
		return value;
	}
	
}
