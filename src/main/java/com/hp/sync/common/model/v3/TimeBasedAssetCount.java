/*
 * Immutable JSON value holding four nullable Long asset counts grouped by age bucket. Jackson
 * reads it through the nested Builder, calling one annotated setter per JSON field and then
 * build(). Serialization goes through the annotated getters and drops any null count. equals,
 * hashCode and toString all cover the same four fields, so two instances built with the same
 * values can stand in for each other as map keys or in sets.
 */
package com.hp.sync.common.model.v3;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonAutoDetect
@JsonDeserialize( builder = TimeBasedAssetCount.Builder.class )
public final class TimeBasedAssetCount {

    /**
     * Null means the count was not supplied; it is then left out of the JSON output rather than
     * written as zero.
     */
    private final Long dayOld;

    private final Long weekOld;

    private final Long monthOld;

    private final Long beyondMonthOld;

    /**
     * Only reachable through Builder.build(), so every instance gets its values from a builder in
     * one step and cannot change afterwards.
     */
    private TimeBasedAssetCount( final Builder builder ) {

        this.dayOld = builder.dayOld;
        this.weekOld = builder.weekOld;
        this.monthOld = builder.monthOld;
        this.beyondMonthOld = builder.beyondMonthOld;
    }

    @JsonProperty
    public Long getDayOld() {

        return this.dayOld;
    }

    @JsonProperty
    public Long getWeekOld() {

        return this.weekOld;
    }

    @JsonProperty
    public Long getMonthOld() {

        return this.monthOld;
    }

    @JsonProperty
    public Long getBeyondMonthOld() {

        return this.beyondMonthOld;
    }

    @Override
    public boolean equals( final Object other ) {

        if (other == null) {
            return false;
        }
        else if (getClass() != other.getClass()) {
            return false;
        }
        final TimeBasedAssetCount otherEntry = (TimeBasedAssetCount)other;
        // Objects.equal treats two nulls as equal, so an instance with all four counts unset
        // equals any other instance with all four unset.
        return Objects.equal( this.dayOld, otherEntry.dayOld ) &&
                Objects.equal( this.weekOld, otherEntry.weekOld ) &&
                Objects.equal( this.monthOld, otherEntry.monthOld ) &&
                Objects.equal( this.beyondMonthOld, otherEntry.beyondMonthOld );
    }

    @Override
    public int hashCode() {

        // Hashes the same four fields that equals compares, so equal instances always get equal
        // hash codes.
        return Objects.hashCode( this.dayOld, this.weekOld, this.monthOld, this.beyondMonthOld );
    }

    @Override
    public String toString() {

        // Null counts are printed rather than skipped, giving for example
        // TimeBasedAssetCount{dayOld=3, weekOld=null, monthOld=null, beyondMonthOld=null}.
        return Objects.toStringHelper( this ).add( "dayOld", dayOld )
                .add( "weekOld", weekOld ).add( "monthOld", monthOld ).add( "beyondMonthOld", beyondMonthOld )
                .toString();
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class Builder {

        private Long dayOld;

        private Long weekOld;

        private Long monthOld;

        private Long beyondMonthOld;

        public Builder() {
            // nothing to do
        }

        /**
         * Starts from an existing instance so a caller can change one count and build a new value,
         * such as new Builder(old).dayOld(5L).build(), leaving old untouched.
         */
        public Builder( final TimeBasedAssetCount assetEntry ) {

            this.dayOld = assetEntry.getDayOld();
            this.weekOld = assetEntry.getWeekOld();
            this.monthOld = assetEntry.getMonthOld();
            this.beyondMonthOld = assetEntry.getBeyondMonthOld();

        }

        @JsonProperty
        public Builder dayOld( final Long dayOld ) {

            this.dayOld = dayOld;
            return this;
        }

        @JsonProperty
        public Builder weekOld( final Long weekOld ) {

            this.weekOld = weekOld;
            return this;
        }

        @JsonProperty
        public Builder monthOld( final Long monthOld ) {

            this.monthOld = monthOld;
            return this;
        }

        @JsonProperty
        public Builder beyondMonthOld( final Long beyondMonthOld ) {

            this.beyondMonthOld = beyondMonthOld;
            return this;
        }

        public TimeBasedAssetCount build() {

            return new TimeBasedAssetCount( this );
        }
    }
}
