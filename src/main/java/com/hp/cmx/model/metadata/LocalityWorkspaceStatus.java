/*
 * Status of a locality workspace, written as a JSON string, with an integer code for each constant
 * and a lookup from code to constant.
 */
package com.hp.cmx.model.metadata;

import static com.fasterxml.jackson.annotation.JsonFormat.Shape.STRING;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = STRING)
public enum LocalityWorkspaceStatus {

    UNKNOWN(0), ACTIVE(1), DELETED(2), EXPIRED(3);
    private int value;

    LocalityWorkspaceStatus(final int value) {
        this.value = value;
    }
    
    public int getValue() {
        return value;
    }
    
    /**
     * Code 0 has no case of its own, so it shares the default branch: 0, 99 and negative codes all
     * give UNKNOWN.
     */
    public static LocalityWorkspaceStatus fromValue(int value) {
        switch (value) {
            case 1:
                return ACTIVE;
            case 2:
                return DELETED;
            case 3:
                return EXPIRED;
            default:
                return UNKNOWN;
        }
    }
}
