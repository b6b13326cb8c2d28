/*
 * Holds a map from LocalityId to Date, built through the Builder both in code and by Jackson
 * deserialization. Equality, hashing and printing depend on that map alone. The map reference
 * passes from builder to instance to getter without copying, so changes made through any of them
 * show in all of them.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.Date;
import java.util.HashMap;

import javax.validation.constraints.NotNull;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = RetentionRunTimes.Builder.class)
public final class RetentionRunTimes {
    private final HashMap<LocalityId, Date> retentionRunTimes;

    private RetentionRunTimes(Builder builder) {
        // Takes the builder's map as it is, so later puts on the map passed to the builder also
        // alter this object and its hash code.
        this.retentionRunTimes = builder.retentionRunTimes;
    }

    @JsonProperty(value = "retentionRunTimes")
    @NotNull
    public HashMap<LocalityId, Date> getRetentionRunTimes() {
        return this.retentionRunTimes;
    }

    @SuppressWarnings("CheckStyle")
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (this.getClass() != other.getClass()) {
            return false;
        }

        final RetentionRunTimes otherRetentionRunTimes = (RetentionRunTimes) other;

        // The maps are compared entry by entry: each locality must map to the same date.
        return Objects.equal(this.retentionRunTimes, otherRetentionRunTimes.getRetentionRunTimes());
    }

    @Override
    public int hashCode() {
        // With no map set, Objects.hashCode receives a single null and returns 31, so every
        // instance without a map hashes alike.
        return Objects.hashCode(this.retentionRunTimes);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("retentionRunTimes", this.retentionRunTimes)
                .toString();
    }

    @SuppressWarnings("CheckStyle")
    public static class Builder {
        private HashMap<LocalityId, Date> retentionRunTimes;

        @JsonProperty(value = "retentionRunTimes")
        public Builder retentionRunTimes(HashMap<LocalityId, Date> retentionRunTimes) {
            this.retentionRunTimes = retentionRunTimes;
            return this;
        }

        public RetentionRunTimes build() {
            return new RetentionRunTimes(this);
        }
    }
}
