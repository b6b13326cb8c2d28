/*
 * Defines an enum with one constant, UNKNOWN, code 0; Jackson writes it by name, and fromValue
 * maps any int to UNKNOWN.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum AssetKind {

    UNKNOWN(0);

    private int value;

    private AssetKind(int value) {
        this.value = value;
    }

    public static AssetKind fromValue(int value) {
        switch (value) {
        default:
            return UNKNOWN;
        }
    }

    public int getValue() {
        return value;
    }
}
