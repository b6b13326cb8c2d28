package com.hp.cmx.model.sharing;

/**
 * Status of a share, each with a numeric value that {@link #fromValue(int)} maps back to the status.
 * Unrecognized values map to UNKNOWN.
 */
public enum ShareEventStatus {

    // The share is unknown or undefined
    UNKNOWN(0),

    // The share has been created and is valid
    ACTIVE(1),

    // The share has been stopped
    STOPPED(2),

    // The share has stopped because it expired
    EXPIRED(3),

    PENDING(4),

    REQUIRES_ACTION(5),

    FAILED(6),

    // The entire Share has been deleted
    DELETED(7);


    /* -------------------------
        Instance variables
    ------------------------- */

    private int value;


    /* -------------------------
        Constructors (private)
    ------------------------- */

    private ShareEventStatus(final int value) {
        this.value = value;
    }


    /* -------------------------
        Factory Methods
    ------------------------- */

     public static ShareEventStatus fromValue(final int value) {
         // The cases must match the constructor values. A constant added without its own case here
         // reads back as UNKNOWN. 0, negative values and anything above 7 also give UNKNOWN.
         switch (value) {
             case 1: return ACTIVE;
             case 2: return STOPPED;
             case 3: return EXPIRED;
             case 4: return PENDING;
             case 5: return REQUIRES_ACTION;
             case 6: return FAILED;
             case 7: return DELETED;

             default: return UNKNOWN;
         }
     }


    /* -------------------------
        Getters
    ------------------------- */

    public int getValue() {
        // For every constant, fromValue(getValue()) returns that same constant, UNKNOWN included.
        return this.value;
    }
}
