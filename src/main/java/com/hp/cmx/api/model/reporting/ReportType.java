/*
 * Integer codes for report kinds, numbered 0 to 20 without gaps. Each constant's name is written
 * to JSON, toString(int) turns a code into that name string, and fromValue turns it into the
 * constant; both reject unknown codes with IllegalArgumentException. A new constant needs a case
 * in both switches, or its code throws there even though the constant exists.
 */
package com.hp.cmx.api.model.reporting;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum ReportType {
	UNKNOWN(0), 
	BILLING_SUMMARY(1),
	DEVICE_STATUS(2), 
	ERROR_LOG(3), 
	POLICY_AUDIT(4), 
	SHARING_ACTIVITY(5), 
	SHARING_OVERRIDES(6), 
	SHARING_OVERRIDES_SUMMARY(7), 
	USER_ACCOUNTS(8), 
	USER_ACCOUNTS_SUMMARY(9), 
	USER_ACCOUNTS_SCHEDULE(10),
	AGENT_VERSIONS(11), 
	AGENT_VERSIONS_SUMMARY(12),
	DEVICE_ETL(13),
	DEVICE_STATUS_SUMMARY(14),
	WORKSPACE_DIM_ETL(15),
	ASSET_METADATA(16),
	TRENDS(17),
	DATA_TRENDS(18),
	USER_DEVICE_SUMMARY(19),
	FIRST_BACKUP_SUMMARY(20);
	
	/**
	 * Set once in the constructor; the switches do not read it but rely on their cases matching
	 * these numbers.
	 */
	private int value;
	
	ReportType(int value) {
		this.value = value;
	}
	
	/**
	 * Static overload taking a code, separate from the inherited toString(); its strings equal the
	 * constant names, e.g. 13 gives "DEVICE_ETL", the same as DEVICE_ETL.name().
	 */
	public static String toString(int value) {
		
		switch(value) {
		case 0:
			return "UNKNOWN";
		case 1:
			return "BILLING_SUMMARY";
		case 2:
			return "DEVICE_STATUS";
		case 3:
			return "ERROR_LOG";
		case 4:
			return "POLICY_AUDIT";
		case 5:
			return "SHARING_ACTIVITY";
		case 6:
			return "SHARING_OVERRIDES";
		case 7:
			return "SHARING_OVERRIDES_SUMMARY";
		case 8:
			return "USER_ACCOUNTS";
		case 9:
			return "USER_ACCOUNTS_SUMMARY";
		case 10:
			return "USER_ACCOUNTS_SCHEDULE";
		case 11:
			return "AGENT_VERSIONS";
		case 12:
			return "AGENT_VERSIONS_SUMMARY";
		case 13:
			return "DEVICE_ETL";
		case 14:
			return "DEVICE_STATUS_SUMMARY";
		case 15:
			return "WORKSPACE_DIM_ETL";
		case 16:
			return "ASSET_METADATA";
		case 17:
			return "TRENDS";
		case 18:
			return "DATA_TRENDS";
		case 19:
			return "USER_DEVICE_SUMMARY";
		case 20:
			return "FIRST_BACKUP_SUMMARY";
		}
		throw new IllegalArgumentException("Invalid value for ReportType: " + value);
	}
	
	/**
	 * Inverse of getValue: fromValue(c.getValue()) returns c for every constant, while e.g. 21 or
	 * -1 throws.
	 */
	public static ReportType fromValue(int value) {
		switch(value) {
		case 0:
			return UNKNOWN;
		case 1:
			return BILLING_SUMMARY;
		case 2:
			return DEVICE_STATUS;
		case 3:
			return ERROR_LOG;
		case 4:
			return POLICY_AUDIT;
		case 5:
			return SHARING_ACTIVITY;
		case 6:
			return SHARING_OVERRIDES;
		case 7:
			return SHARING_OVERRIDES_SUMMARY;
		case 8:
			return USER_ACCOUNTS;
		case 9:
			return USER_ACCOUNTS_SUMMARY;
		case 10:
			return USER_ACCOUNTS_SCHEDULE;
		case 11:
			return AGENT_VERSIONS;
		case 12:
			return AGENT_VERSIONS_SUMMARY;
		case 13:
			return DEVICE_ETL;
		case 14:
			return DEVICE_STATUS_SUMMARY;
		case 15:
			return WORKSPACE_DIM_ETL;
		case 16:
			return ASSET_METADATA;
		case 17:
			return TRENDS;
		case 18:
			return DATA_TRENDS;
		case 19:
			return USER_DEVICE_SUMMARY;
		case 20:
			return FIRST_BACKUP_SUMMARY;
		}
		throw new IllegalArgumentException("Invalid value for ReportType: " + value);
	}
	
	/**
	 * Returns the constructor code, e.g. 20 for FIRST_BACKUP_SUMMARY.
	 */
	public int getValue() {
		return value;
	}
}
