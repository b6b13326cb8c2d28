/*
 * Integer codes for the data type of a report column; JSON writes the constant names.
 */
package com.hp.cmx.api.model.reporting;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum ReportDataType {
	UNKNOWN(0),
	STRING(1),
	NUMBER(2),
	BOOLEAN(3),
	DATETIME(4),
	/**
	 * The codes jump from 4 to 11, so fromValue rejects 5 through 10 with
	 * IllegalArgumentException.
	 */
	LIST_OF_STRING(11);
	
	private int value;
	
	ReportDataType(int value) {
		this.value = value;
	}
	
	public static ReportDataType fromValue(int value) {
		switch(value) {
		case 0:
			return ReportDataType.UNKNOWN;
		case 1:
			return ReportDataType.STRING;
		case 2:
			return ReportDataType.NUMBER;
		case 3:
			return ReportDataType.BOOLEAN;
		case 4:
			return ReportDataType.DATETIME;
		case 11:
			return ReportDataType.LIST_OF_STRING;
		}
		throw new IllegalArgumentException("Invalid value for ReportDataType: " + value);
	}
	
	/**
	 * Returns the code given in the constructor, e.g. 11 for LIST_OF_STRING.
	 */
	public int getValue() {
		return value;
	}
	
}
