/*
 * Each permission action has a fixed int code: the constructor stores it, getValue returns it for
 * storage, and fromValue turns a stored code back into the constant. The two directions must
 * agree, so a new constant needs a matching case in fromValue, or reading its code back throws.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * The actions a role can be granted (access_permission_id in the role permission tables). JSON
 * carries the constant name.
 */
@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum AccessPermissionType {
    READ_ASSETS(1),
    WRITE_ASSETS(2),
    MANAGE_USERS(3),
    MANAGE_GROUPS(4),
    MANAGE_ROLES(5),
    MANAGE_DEVICES(6),
    MANAGE_POLICIES(7),
    MANAGE_CUSTOMERS(8),
    MANAGE_PARTNERS(9);

    private final int value;

    AccessPermissionType(final int value) {
        this.value = value;
    }

    /**
     * Any code outside 1 to 9 throws IllegalArgumentException.
     */
    public static AccessPermissionType fromValue(final int value) {
        // Lookup goes by explicit case, not by ordinal: READ_ASSETS has ordinal 0 but code 1, so
        // values()[code] would return the wrong constant.
        switch (value) {
            case 1:
                return READ_ASSETS;
            case 2:
                return WRITE_ASSETS;
            case 3:
                return MANAGE_USERS;
            case 4:
                return MANAGE_GROUPS;
            case 5:
                return MANAGE_ROLES;
            case 6:
                return MANAGE_DEVICES;
            case 7:
                return MANAGE_POLICIES;
            case 8:
                return MANAGE_CUSTOMERS;
            case 9:
                return MANAGE_PARTNERS;
            default:
                throw new IllegalArgumentException("Invalid value for AccessPermissionType: " + value);
        }
    }

    public int getValue() {
        return value;
    }
}
