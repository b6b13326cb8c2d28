package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.List;

/**
 * Read through Builder. Null fields are omitted when written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = DataHostList.Builder.class)
public final class DataHostList {
    private final List<DataHost> entries;

    private DataHostList(final Builder builder) {
        this.entries = builder.entries;
    }

    /**
     * Derived from the list on every call, so it always equals entries.size(), or zero when
     * entries is null. A count in the input is dropped by Builder.count.
     */
    @JsonProperty
    public int getCount() {
        return entries == null ? 0 : entries.size();
    }

    @JsonProperty
    public List<DataHost> getEntries() {
        return entries;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) return false;
        if (getClass() != other.getClass()) return false;
        final DataHostList otherDataHostList = (DataHostList) other;
        // Equal when both hold equal entries in the same order. hashCode uses the same list, so
        // the two stay consistent.
        return Objects.equal(this.getEntries(), otherDataHostList.getEntries());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.getEntries());
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
            .omitNullValues()
            .add("entries", getEntries())
            .toString();
    }

    /**
     * Builder class for the {@link com.hp.sync.common.model.DataHostList} class.
     */
    public static class Builder {
        private List<DataHost> entries;

        /**
         * Set the value of the entries in the object being built.
         *
         * @param entries the value of the entries in the object
         * @return A reference to this {@link Builder}.
         */
        @JsonProperty
        public Builder entries(final List<DataHost> entries) {
            // Held by reference: getEntries returns this same list instance.
            this.entries = entries;
            return this;
        }

        /**
         * count is silently ignored during the building of this object.
         *
         * @param count the value of the count in the object
         * @return A reference to this {@link Builder}.
         */
        @JsonProperty
        public Builder count(int count) {
            // Serialized output carries count, so accepting it here lets that JSON read back.
            // Nothing is stored because getCount recomputes it.
            return this;
        }

        /**
         * Generates a new {@link com.hp.sync.common.model.DataHostList} from the data provided.
         *
         * @return a {@link com.hp.sync.common.model.DataHostList} built from the data provided.
         */
        public DataHostList build() {
            return new DataHostList(this);
        }
    }
}
