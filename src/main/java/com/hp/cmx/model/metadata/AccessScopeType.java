package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * How far a permission reaches: the user's own entities, the user's group, or the whole realm.
 * JSON carries the constant name.
 */
@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum AccessScopeType {
    SELF(1),
    GROUP(2),
    REALM(3);

    private final int value;

    AccessScopeType(final int value) {
        this.value = value;
    }

    /**
     * Any code outside 1 to 3 throws IllegalArgumentException.
     */
    public static AccessScopeType fromValue(final int value) {
        switch (value) {
            case 1:
                return SELF;
            case 2:
                return GROUP;
            case 3:
                return REALM;
            default:
                throw new IllegalArgumentException("Invalid value for AccessScopeType: " + value);
        }
    }

    public int getValue() {
        return value;
    }
}
