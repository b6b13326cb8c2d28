/*
 * Numbers the combined states of a share from 0 to 7, and each constant carries its own code.
 */
package com.hp.sync.common.model;

public enum CombinedShareStatus {
    UNKNOWN (0),
    ACTIVE (1),
    STOPPED (2),
    EXPIRED (3),
    DELETED (4),
    RESTRICTED(5),
    PENDING (6),
    REQUIRES_ACTION(7);

    private int value;


    private CombinedShareStatus(int value) {
        this.value = value;
    }


    /**
     * Lenient reverse lookup: codes 0 through 7 return their matching constant, and anything else,
     * for example 8, yields UNKNOWN rather than an exception. A caller therefore cannot tell an
     * unrecognised code from a real 0.
     */
    public static CombinedShareStatus fromValue(int value){
        switch(value){
            case 0:
                return UNKNOWN;
            case 1:
                return ACTIVE;
            case 2:
                return STOPPED;
            case 3:
                return EXPIRED;
            case 4:
                return DELETED;
            case 5:
                return RESTRICTED;
            case 6:
                return PENDING;
            case 7:
                return REQUIRES_ACTION;
            default:
                return UNKNOWN;
        }
    }

    public int getValue(){
        return value;
    }
}
