package com.hp.sync.metadata.model;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * Folder view types supported by the API.
 */
@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum FolderContentIncludeType {
    /**
     * fromValue decodes these numbers, so keep them stable when adding constants. With the STRING
     * shape, Jackson writes the constant name, such as NON_DELETED, not the lower-case strings
     * below.
     */
    UNKNOWN(0), ALL(1), NON_DELETED(2), DELETED(3);

    private static final String UNKNOWN_STRING = "unknown";
    private static final String ALL_STRING = "all";
    private static final String NONDELETED_STRING = "non_deleted";
    private static final String DELETED_STRING = "deleted";

    private final int value;

    private FolderContentIncludeType(final int value) {
        this.value = value;
    }

    /**
     * Get a content include type from its numeric value.
     *
     * @param value The numeric value of the content include type to return.
     * @return The {@link FolderContentIncludeType} whose value is {@code value}.
     * @throws IllegalArgumentException if {@code value} does not correspond to a known {@link FolderContentIncludeType}.
     */
    public static FolderContentIncludeType fromValue(final int value) {
        switch (value) {
            case 0:
                return UNKNOWN;
            case 1:
                return ALL;
            case 2:
                return NON_DELETED;
            case 3:
                return DELETED;
            default:
                throw new IllegalArgumentException("Invalid value for FolderContentIncludeType: " + value);
        }
    }

    /**
     * Get a content include type from a string value.
     *
     * @param value The string value of the content include type to return.
     * @return The {@link FolderContentIncludeType} whose value is {@code value}.
     * @throws IllegalArgumentException if {@code value} does not correspond to a known {@link FolderContentIncludeType}.
     */
    public static FolderContentIncludeType fromString(final String value) {
        // Matching ignores case, so "Non_Deleted" gives NON_DELETED. A null value throws
        // NullPointerException.
        final String lowerCaseString = value.toLowerCase();
        switch (lowerCaseString) {
            case UNKNOWN_STRING:
                return UNKNOWN;
            case ALL_STRING:
                return ALL;
            case NONDELETED_STRING:
                return NON_DELETED;
            case DELETED_STRING:
                return DELETED;
            default:
                throw new IllegalArgumentException("Invalid value for FolderContentIncludeType: " + value);
        }
    }

    /**
     * Accepts all, non_deleted and deleted in any case. "unknown" is rejected here although
     * fromString maps it. Null throws NullPointerException.
     */
    public static boolean isValid(final String value) {
        if (value.equalsIgnoreCase(ALL_STRING) || value.equalsIgnoreCase(NONDELETED_STRING)
                || value.equalsIgnoreCase(DELETED_STRING)) {
            return true;
        }
        return false;
    }

    public int getValue() {
        return value;
    }
}
