/*
 * JSON model wrapping a list of product features. Jackson builds it through the nested Builder,
 * and the output carries a count derived from the list. A null list reads as empty in getCount,
 * getEntries, equals, hashCode and toString.
 */
package com.hp.cmx.model.metadata;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ProductFeatureList.Builder.class)
public final class ProductFeatureList {

    private final List<ProductFeature> entries;

    private ProductFeatureList(final Builder builder) {
        // Stores the builder's list reference, which is the caller's own list, not a copy.
        this.entries = builder.entries;
    }

    @JsonProperty
    public int getCount() {
        // Derived from the entries, e.g. two entries give 2 and a null list gives 0.
        return this.getEntries().size();
    }

    @JsonProperty
    public List<ProductFeature> getEntries() {
        // Each call with a null list returns a new empty list, so entries a caller adds to it are
        // not kept.
        if (this.entries == null) {
            return new ArrayList<>();
        }
        return this.entries;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }

        final ProductFeatureList otherFeatureList = (ProductFeatureList) other;
        // Because getEntries normalizes null, an instance without entries equals one built with an
        // empty list.
        return Objects.equal(this.getEntries(), otherFeatureList.getEntries());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.getEntries());
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).omitNullValues().add("entries", this.getEntries()).toString();
    }

    public static class Builder {

        private List<ProductFeature> entries;

        @JsonProperty
        public Builder entries(final List<ProductFeature> entries) {
            this.entries = entries;
            return this;
        }

        /**
         * Accepts the JSON "count" field without failing but ignores it, since getCount always
         * recomputes the value.
         */
        @JsonProperty
        public Builder count(final int count) {
            return this;
        }

        public ProductFeatureList build() {
            return new ProductFeatureList(this);
        }
    }
}
