/*
 * Carries asset counts split into five size buckets, from tiny through larger, as nullable Long
 * values exchanged as JSON. It follows the same pattern as the file-type counts: an immutable
 * value built only through the nested Builder, which Jackson uses for deserialization, with a copy
 * constructor for changing single buckets.
 */
package com.hp.sync.common.model.v3;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

@JsonInclude(Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = SizeBasedAssetCount.Builder.class)
public final class SizeBasedAssetCount {
    /**
     * Bucket boundaries are not defined here; the class only carries whatever count each bucket is
     * given.
     */
    private final Long tinySized;
    private final Long smallSized;
    private final Long mediumSized;
    private final Long largeSized;
    private final Long larger;

    /**
     * Copies the five counts with no checks, so null or negative values pass through.
     */
    private SizeBasedAssetCount(Builder builder) {
        this.tinySized = builder.tinySized;
        this.smallSized = builder.smallSized;
        this.mediumSized = builder.mediumSized;
        this.largeSized = builder.largeSized;
        this.larger = builder.larger;
    }

    @JsonProperty
    public Long getTinySized() {
        return tinySized;
    }

    @JsonProperty
    public Long getSmallSized() {
        return smallSized;
    }

    @JsonProperty
    public Long getMediumSized() {
        return mediumSized;
    }

    @JsonProperty
    public Long getLargeSized() {
        return largeSized;
    }

    @JsonProperty
    public Long getLarger() {
        return larger;
    }

    /**
     * Compares all five buckets null-safely after an exact class check; the order differs from
     * declaration order, but every bucket is covered.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (this.getClass() != other.getClass()) {
            return false;
        }

        SizeBasedAssetCount otherEntry = (SizeBasedAssetCount)other;
        return Objects.equal(tinySized, otherEntry.tinySized) &&
                Objects.equal(smallSized, otherEntry.smallSized) &&
                Objects.equal(mediumSized, otherEntry.mediumSized) &&
                Objects.equal(larger, otherEntry.larger) &&
                Objects.equal(largeSized, otherEntry.largeSized);
    }

    /**
     * Uses the same five counts as equals, in a different order, which still keeps equal instances
     * hashing alike.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(larger,
                largeSized,
                smallSized,
                mediumSized,
                tinySized);
    }

    /**
     * Field order in the output differs from declaration order, so read the names rather than the
     * positions.
     */
    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("larger", larger)
                .add("largeSized", largeSized)
                .add("tinySized", tinySized)
                .add("mediumSized", mediumSized)
                .add("smallSized", smallSized)
                .toString();
    }


    @JsonInclude(Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private Long tinySized;
        private Long smallSized;
        private Long mediumSized;
        private Long largeSized;
        private Long larger;

        /**
         * Jackson needs this no-argument constructor to start deserialization.
         */
        @SuppressWarnings("unused")
        public Builder() {
        }

        /**
         * Seeds a builder with all five counts of an existing instance, so one bucket can be
         * changed without resetting the others.
         */
        public Builder(SizeBasedAssetCount assetEntry) {
            this.tinySized = assetEntry.getTinySized();
            this.smallSized = assetEntry.getSmallSized();
            this.mediumSized = assetEntry.getMediumSized();
            this.largeSized = assetEntry.getLargeSized();
            this.larger = assetEntry.getLarger();
        }

        /**
         * Setters store values as given, null included, and return this for chaining.
         */
        @JsonProperty
        public Builder tinySized(Long tinySized) {
            this.tinySized = tinySized;
            return this;
        }

        @JsonProperty
        public Builder smallSized(Long smallSized) {
            this.smallSized = smallSized;
            return this;
        }

        @JsonProperty
        public Builder mediumSized(Long mediumSized) {
            this.mediumSized = mediumSized;
            return this;
        }

        @JsonProperty
        public Builder largeSized(Long largeSized) {
            this.largeSized = largeSized;
            return this;
        }

        @JsonProperty
        public Builder larger(Long larger) {
            this.larger = larger;
            return this;
        }

        /**
         * The new instance copies the current values, so the builder can be reused afterwards.
         */
        public SizeBasedAssetCount build() {
            return new SizeBasedAssetCount(this);
        }
    }
}
