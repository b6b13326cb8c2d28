/*
 * Lists the outcomes of a server browse request, each with a numeric code from 0 to 4 and a
 * readable description.
 */
package com.hp.sync.common.model;

/**
 * <p>
 * This Enum is for Server Browse status code.
 * </p>
 */
public enum BrowseStatusCode {

    SUCCESS(0, "Success"),
    BROWSE_ERROR(1, "Error due to memory allocation or library call"),
    BROWSE_BUSY(2, "Too many requests made for browsing"),
    INVALID_BROWSE_REQ(3, "Browse Request is incorrectly formatted"),
    FILE_SYS_TRAVERSAL_ERROR(4, "Unable to traverse the filesystem, either due to insufficient permission or "
            + "browse path  is deleted");

    private final String description;
    private int value;

    /**
     * Each constant is built once with its code and text; the codes must stay unique for fromValue
     * to map back to the right constant.
     */
    private BrowseStatusCode(int value, String description) {
        this.value = value;
        this.description = description;
    }

    /**
     * Inverse of getValue: fromValue(c.getValue()) returns c for each constant, while any other
     * number, e.g. 5 or -1, throws IllegalArgumentException naming the value.
     */
    public static BrowseStatusCode fromValue(int value) {
        switch (value) {
        case 0:
            return SUCCESS;
        case 1:
            return BROWSE_ERROR;
        case 2:
            return BROWSE_BUSY;
        case 3:
            return INVALID_BROWSE_REQ;
        case 4:
            return FILE_SYS_TRAVERSAL_ERROR;
        default:
            throw new IllegalArgumentException("Invalid value for Server Browse status code: " + value);
        }
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
}
