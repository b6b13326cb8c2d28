/*
 * Product kinds, written as JSON strings by constant name, each with an integer code and a
 * readable description. There are two lookups: by code through a switch, and by exact constant
 * name.
 */
package com.hp.cmx.model.metadata;

import static com.fasterxml.jackson.annotation.JsonFormat.Shape.STRING;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.EnumSet;
import java.util.HashMap;

@JsonFormat(shape = STRING)
public enum ProductType {

    UNKNOWN(0, "Unknown"),
    CMX(1, "ConnectedMX"),
    SP(2, "ServerProtectionNextGen"),
    PPS(3, "PPS");

    private final int value;
    private final String description;
    /**
     * Filled from every constant in the static block; fromValue uses its own switch and does not
     * read this map.
     */
    private static final HashMap<Integer, ProductType> STATIC_LOOKUP_TABLE = new HashMap<>();

    static {
        // Enum constants are created before this block runs, so every constant is present when the
        // map is filled.
        for (ProductType productType : EnumSet.allOf(ProductType.class)) {
            STATIC_LOOKUP_TABLE.put(productType.value, productType);
        }
    }

    private ProductType(final int value, final String description) {
        this.value = value;
        this.description = description;
    }

    /**
     * Codes outside 0 to 3 throw IllegalArgumentException, so 4 is rejected.
     */
    public static ProductType fromValue(final int value) {
        switch (value) {
            case 0:
                return UNKNOWN;
            case 1:
                return CMX;
            case 2:
                return SP;
            case 3:
                return PPS;
            default:
                throw new IllegalArgumentException("Invalid value for ProductType: " + value);
        }
    }

    /**
     * Matches the constant name exactly and with case, so "CMX" succeeds while "cmx" or the
     * description "ConnectedMX" throw IllegalArgumentException.
     */
    public static ProductType fromName(final String name) {
        if (name == null) {
            throw new IllegalArgumentException("ProductType name cannot be null");
        }

        for (ProductType productType : ProductType.values()) {
            if (name.equals(productType.name())) {
                return productType;
            }
        }

        throw new IllegalArgumentException("Invalid name for ProductType: " + name);
    }

    public int getValue() {
        return this.value;
    }

    public String getDescription() {
        return this.description;
    }
}
