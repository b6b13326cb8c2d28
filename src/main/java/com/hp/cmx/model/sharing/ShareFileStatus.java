package com.hp.cmx.model.sharing;

/**
 * Status of a single file within a share, each with a numeric value that {@link #fromValue(int)} maps back
 * to the status. Unrecognized values map to UNKNOWN.
 */
public enum ShareFileStatus {

    // The status is unknown or undefined
    UNKNOWN(0),

    // The file is shared and valid
    ACTIVE(1),

    // The file has been deleted
    DELETED(2),

    // Access to the file has been restricted
    RESTRICTED(3),

    // The file has both been deleted and restricted
    DELETED_AND_RESTRICTED(4),

    // The file is pending
    PENDING(5);


    /* -------------------------
        Instance variables
    ------------------------- */

    private int value;


    /* -------------------------
        Constructors (private)
    ------------------------- */

    private ShareFileStatus(final int value) {
        this.value = value;
    }


    /* -------------------------
        Factory Methods
    ------------------------- */

     public static ShareFileStatus fromValue(final int value) {
         // The cases must match the constructor values. A constant added without its own case here
         // reads back as UNKNOWN. 0, negative values and anything above 5 also give UNKNOWN.
         switch (value) {
             case 1: return ACTIVE;
             case 2: return DELETED;
             case 3: return RESTRICTED;
             case 4: return DELETED_AND_RESTRICTED;
             case 5: return PENDING;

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
