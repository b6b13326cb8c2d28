package com.hp.sync.sharing.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableMap;
import com.hp.cmx.model.metadata.WarningFlag;

import java.util.Map;

/**
 * Represents the detected DDEs
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder=DetectedDataElements.Builder.class)
public final class DetectedDataElements {
    /**
     * Always the sum of the typeHits values: both start at 0 and empty, and only Builder.typeHits
     * sets them, together.
     */
    private final int totalHitCount;
    private final ImmutableMap<WarningFlag, Integer> typeHits;

    private DetectedDataElements(Builder builder) {
        this.totalHitCount = builder.totalHitCount;
        this.typeHits = builder.typeHits;
    }

    /**
     * Returns the total sum of detected DDEs
     * @return total sum of detected DDEs
     */
    @JsonProperty
    public int getTotalHitCount() {
        return totalHitCount;
    }

    /**
     * Returns a map representing the detected DDEs and their count
     * @return map representing the detected DDEs and their count
     */
    @JsonProperty
    public Map<WarningFlag, Integer> getTypeHits() {
        // The map is immutable; callers that try to change it get UnsupportedOperationException.
        return typeHits;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) { return false; }
        if (getClass() != other.getClass()) { return false; }
        final DetectedDataElements otherResult = (DetectedDataElements) other;

        return Objects.equal(totalHitCount, otherResult.totalHitCount) &&
               Objects.equal(typeHits, otherResult.typeHits);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(totalHitCount, typeHits);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("totalHitCount", totalHitCount)
                .add("TypeHits", typeHits)
                .toString();
    }

    /**
     * Jackson builds through this class; with no totalHitCount setter, an incoming total is
     * ignored and recomputed from typeHits.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private int totalHitCount = 0;
        private ImmutableMap<WarningFlag, Integer> typeHits = ImmutableMap.of();

        /**
         * Returns the Builder
         * @param typeHits - map representing the detected DDEs and their count
         * @return the Builder
         */
        @JsonProperty
        public Builder typeHits(Map<WarningFlag, Integer> typeHits) {
            // Copying detaches the map from the caller; Guava rejects null maps, keys or values
            // with NullPointerException.
            this.typeHits = ImmutableMap.copyOf(typeHits);

            int hitCount = 0;
            // The int sum wraps on overflow, e.g. two counts of 2,000,000,000 give -294,967,296.
            for (int hit : typeHits.values()) {
                hitCount += hit;
            }
            this.totalHitCount = hitCount;

            return this;
        }

        /**
         * Returns an object representing the detected DDEs and their count per type
         * @return an object representing the detected DDEs and their count per type
         */
        public DetectedDataElements build() {
            return new DetectedDataElements(this);
        }
    }
}
