/*
 * Holds an immutable count and total size, built through the nested Builder, which Jackson also
 * uses when reading JSON. The builder starts at 0 and 0L, so new Builder().build() gives count 0
 * and size 0. The copying constructor lets a caller derive a changed tally, for example new
 * Builder(t).count(t.getCount() + 1).build().
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import javax.validation.constraints.NotNull;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = AssetTally.Builder.class)
public final class AssetTally {

    private final Integer count;
    private final Long size;

    @NotNull
    @JsonProperty("count")
    public Integer getCount() {
        return count;
    }

    @NotNull
    @JsonProperty("size")
    public Long getSize() {
        return size;
    }

    private AssetTally(Builder builder) {
        this.count = builder.count;
        this.size = builder.size;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private Integer count = 0;
        private Long size = 0L;

        public Builder() {

        }

        /**
         * Copies both fields from an existing tally; passing null throws NullPointerException on
         * the first getter call.
         */
        public Builder(AssetTally assetTally) {
            count = assetTally.getCount();
            size = assetTally.getSize();
        }

        @NotNull
        @JsonProperty("count")
        public Builder count(Integer count) {
            this.count = count;
            return this;
        }

        @NotNull
        @JsonProperty("size")
        public Builder size(Long size) {
            this.size = size;
            return this;
        }

        public AssetTally build() {
            return new AssetTally(this);
        }
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("count", count)
                .add("size", size)
                .toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AssetTally that = (AssetTally) o;
        // Objects.equal compares the boxed fields without failing when either side is null.
        return Objects.equal(count, that.count) && Objects.equal(size, that.size);

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(count, size);

    }
}
