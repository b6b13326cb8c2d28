/*
 * Wraps a list of revision timestamps, which Jackson reads through the nested Builder and writes
 * from getTimestamps. Equality ignores order: two lists match when they have the same size and one
 * contains every element of the other. hashCode uses only the size, so equal objects hash alike.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.List;

import javax.validation.constraints.NotNull;

/**
 * Model object for asset revisions timestamps.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = AssetRevTimestamps.Builder.class)
public final class AssetRevTimestamps {

    /**
     * This keeps the builder's list reference itself; the assignment makes no copy.
     */
    private final List<Long> timestamps;

    private AssetRevTimestamps(Builder builder) {
        this.timestamps = builder.timestamps;
    }

    @NotNull
    @JsonProperty("timestamps")
    public List<Long> getTimestamps() {
        return timestamps;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }

        if (getClass() != other.getClass()) {
            return false;
        }

        AssetRevTimestamps otherRevTimestamps = (AssetRevTimestamps) other;
        // Two null lists count as equal; if only one is null they do not.
        if (timestamps == null || otherRevTimestamps.getTimestamps() == null) {
            return timestamps == otherRevTimestamps.getTimestamps();
        }
        // The size check runs first, then containsAll. For example, [1, 1, 2] against [1, 2, 2]
        // has size 3 on each side, and every element of the second is in the first, so they
        // compare equal.
        boolean isEqual = timestamps.size() == otherRevTimestamps.getTimestamps().size();
        if (isEqual) {
            isEqual = timestamps.containsAll(otherRevTimestamps.getTimestamps());
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Equal objects always have equal list sizes, so hashing by size stays consistent with
        // equals.
        return timestamps == null ? 0 : timestamps.size();
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("timestamps", timestamps)
                .toString();
    }

    public static class Builder {
        private List<Long> timestamps;

        @JsonProperty("timestamps")
        public Builder timestamps(List<Long> timestamps) {
            this.timestamps = timestamps;
            return this;
        }

        public AssetRevTimestamps build() {
            return new AssetRevTimestamps(this);
        }
    }
}
