package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Feature;

import java.util.List;

/**
 * Read through Builder. Null fields are omitted when written. The JSON carries the entries plus a
 * derived count.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = FeatureList.Builder.class)
public final class FeatureList {
    private final List<Feature> entries;

    private FeatureList(final Builder builder) {
        this.entries = builder.entries;
    }

    @JsonProperty
    public int getCount() {
        // Always the current list size, never a stored value. A count in the input is discarded by
        // Builder.count.
        return entries == null ? 0 : entries.size();
    }

    @JsonProperty
    public List<Feature> getEntries() {
        return entries;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) return false;
        if (getClass() != other.getClass()) return false;
        final FeatureList otherFeatureList = (FeatureList) other;
        // Equal when both hold equal entries in the same order. hashCode follows the same list, so
        // the two agree.
        return Objects.equal(this.getEntries(), otherFeatureList.getEntries());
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
     * Builder class for the {@link FeatureList} class.
     */
    public static class Builder {
        private List<Feature> entries;

        /**
         * Set the value of the entries in the object being built.
         *
         * @param entries the value of the entries (list) in the object
         * @return A reference to this {@link Builder}.
         */
        @JsonProperty
        public Builder entries(final List<Feature> entries) {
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
            // Accepted so that input carrying count, as this class writes it, binds cleanly.
            // Nothing is kept, since getCount recomputes it.
            return this;
        }

        /**
         * Generates a new {@link FeatureList} from the data provided.
         *
         * @return a {@link FeatureList} built from the data provided.
         */
        public FeatureList build() {
            return new FeatureList(this);
        }
    }
}
