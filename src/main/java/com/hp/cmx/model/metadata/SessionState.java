/*
 * Lists the lifecycle states of a session, each carrying an int code. It can be looked up from
 * case-insensitive text or from that code.
 */
package com.hp.cmx.model.metadata;

public enum SessionState {
    
    ACTIVE(0),
    COMPLETED(1),
    UNKNOWN(2);
    
    private int value = 0;
    
    private static final String ACTIVE_STRING = "active";
    private static final String COMPLETED_STRING = "completed";
    private static final String UNKNOWN_STRING = "unknown";
    
    private SessionState(int intValue) {
        value = intValue;
    }
    
    /**
     * The input is lower-cased before matching, so "Active" gives ACTIVE. Other text throws
     * IllegalArgumentException, and a null argument throws NullPointerException.
     */
    public static SessionState fromString(String state) {
        String lowerCaseState = state.toLowerCase();
        switch (lowerCaseState) {
        case ACTIVE_STRING:
            return ACTIVE;
        case COMPLETED_STRING:
            return COMPLETED;
        case UNKNOWN_STRING:
            return UNKNOWN;
        default:
            throw new IllegalArgumentException("Invalid value for session state: " + state);
        }
    }
    
    /**
     * Codes other than 0 and 1, such as 2 or -5, map to UNKNOWN instead of failing.
     */
    public static SessionState fromValue(int id) {
        switch (id) {
        case 0:
            return ACTIVE;
        case 1:
            return COMPLETED;
        default:
            return UNKNOWN;
        }
    }
    
    /**
     * Accepts the same three names as fromString, ignoring case, and returns false for other text
     * instead of throwing.
     */
    public static boolean isValid(String sessionState) {
        if (sessionState.equalsIgnoreCase(ACTIVE_STRING) || sessionState.equalsIgnoreCase(COMPLETED_STRING)
                || sessionState.equalsIgnoreCase(UNKNOWN_STRING)) {
            return true;
        } else
            return false;
    }
    
    public int getValue() {
        return value;
    }
}
