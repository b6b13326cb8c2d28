/*
 * Lists the outcomes of a session, each carrying an int code. It can be looked up from
 * case-insensitive text or from that code, and ALL is among the accepted values.
 */
package com.hp.cmx.model.metadata;

public enum SessionStatus {
	
	CANCELLED(0),
	SUCCESS(1),
	FAILED(2),
	ALL(3),
	UNKNOWN(4);
	
	private int value = 0;
	
	private static final String CANCELLED_STRING = "cancelled";
	private static final String SUCCESS_STRING = "success";
	private static final String FAILED_STRING = "failed";
	private static final String ALL_STRING = "all";
	private static final String UNKNOWN_STRING = "unknown"; 
	
	private SessionStatus(int intValue) {
		value = intValue;
	}
	
	/**
	 * The input is lower-cased before matching, so "Failed" gives FAILED. Unmatched text throws
	 * IllegalArgumentException, and null throws NullPointerException.
	 */
	public static SessionStatus fromString(String status) {
		String lowerCaseStatus = status.toLowerCase();
		switch(lowerCaseStatus) {
		case CANCELLED_STRING : return CANCELLED;
		case SUCCESS_STRING : return SUCCESS;
		case FAILED_STRING : return FAILED;
		case ALL_STRING : return ALL;
		case UNKNOWN_STRING : return UNKNOWN;
			default :
				throw new IllegalArgumentException("Invalid value for SessionStatus: " + status);
		}
	}
	
	/**
	 * Any code outside 0 to 3, including 4 and negatives, maps to UNKNOWN.
	 */
	public static SessionStatus fromValue(int id) {
		switch(id) {
		case 0 : return CANCELLED;
		case 1 : return SUCCESS;
		case 2 : return FAILED;
		case 3 : return ALL;
		default : return UNKNOWN;
		}
	}
	
	/**
	 * Accepts the same five names as fromString, ignoring case, and returns false for other text.
	 */
	public static boolean isValid(String sessionStatus) {
		if(sessionStatus.equalsIgnoreCase(SUCCESS_STRING) || sessionStatus.equalsIgnoreCase(FAILED_STRING) || 
				sessionStatus.equalsIgnoreCase(CANCELLED_STRING)|| sessionStatus.equalsIgnoreCase(ALL_STRING)
				|| sessionStatus.equalsIgnoreCase(UNKNOWN_STRING)) {
			return true;
		}else
			return false;
	}
	
	public int getValue() {
		return value;
	}	
}
