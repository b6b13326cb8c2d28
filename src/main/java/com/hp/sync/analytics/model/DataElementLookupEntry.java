/*
 * Immutable value holding a data element name together with a warning flag name and an integer
 * flag value. Equality, hash code and string form all cover the same three fields, so instances
 * can serve as set members or map keys.
 */
package com.hp.sync.analytics.model;

import com.google.common.base.Objects;

/**
 * Represents entry that is used to determine whether datafile has
 * necessary data.
 * 
 */
public class DataElementLookupEntry {
    private final String dataElementName;
    private final String warningFlagName;
    private final int warningFlagValue;

    public DataElementLookupEntry(String dataElementName, String warningFlagName, int warningFlagValue) {
        this.dataElementName = dataElementName;
        this.warningFlagName = warningFlagName;
        this.warningFlagValue = warningFlagValue;
    }

    public String getDataElementName() {
        return dataElementName;
    }

    public String getWarningFlagName() {
        return warningFlagName;
    }

    public int getWarningFlagValue() {
        return warningFlagValue;
    }

    /**
     * Only an instance of exactly the same runtime class can be equal, so a subclass instance
     * never equals a base instance. A null name field matches only another null in the same field.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        final DataElementLookupEntry otherResult = (DataElementLookupEntry) other;
        return Objects.equal(dataElementName, otherResult.dataElementName)
               && Objects.equal(warningFlagName, otherResult.warningFlagName)
               && Objects.equal(warningFlagValue, otherResult.warningFlagValue);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal entries always get equal
        // hash codes.
        return Objects.hashCode(dataElementName, warningFlagName, warningFlagValue);
    }

    @Override
    public String toString() {
        return Objects
                .toStringHelper(this)
                .add("dataElementName", dataElementName)
                .add("warningFlagName", warningFlagName)
                .add("warningFlagValue", warningFlagValue)
                .toString();
    }
}
