package com.hp.cmx.metadata.model;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * Serialized by constant name. The number is used only by fromValue and getValue.
 */
@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum DeleteStatus {
    /**
     * The asset is in an unknown state
     */
    UNKNOWN (0),

    /**
     * The asset will be deleted
     */
    PENDING (1),

    /**
     * The asset has been deleted.
     */
    DELETED (2);


    private int value;

    DeleteStatus(int value) {
        this.value = value;
    }

    /**
     * Inputs other than 1 and 2 map to UNKNOWN, so fromValue(getValue()) returns the same constant
     * for all three values.
     */
    public static DeleteStatus fromValue(final int value) {
        switch (value) {
            case 1 : {
                return PENDING;
            }
            case 2: {
                return DELETED;
            }
            default: {
                return UNKNOWN;
            }
        }
    }

    public int getValue() {
        return value;
    }


}
