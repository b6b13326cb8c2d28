/*
 * Lists the states of a purge, each with a fixed integer code from 0 to 3. getStatus exposes the
 * code and fromValue maps it back to the constant.
 */
package com.hp.sync.auditing;

public enum PurgeStatus {
	UNKNOWN(0),
	STARTED(1),
	COMPLETED(2),
	FAILED(3);
	
	private int status;

	PurgeStatus(int status) {
		this.status = status;
	}
	
	/**
	 * Any code outside 0–3 throws IllegalArgumentException instead of falling back to UNKNOWN.
	 */
	public static PurgeStatus fromValue(final int status) {
        switch(status) {
            case 0:
                return PurgeStatus.UNKNOWN;
            case 1:
                return PurgeStatus.STARTED;
            case 2:
                return PurgeStatus.COMPLETED;
            case 3:
                return PurgeStatus.FAILED;
            default:
                throw new IllegalArgumentException("Invalid value for PurgeStatus: " + status);
        }
    }

	public int getStatus() {
		return status;
	}
}
