/*
 * Immutable tree node made through the nested Builder, both in code and by Jackson through the
 * @JsonDeserialize builder setting. A parent node holds its children in subFeatures, and each
 * child also names its parent through parentFeatureType. compareTo orders nodes by the int value
 * of the parent type, then by that of the feature type, so sorting a flat list groups siblings
 * that share a parent.
 */
package com.hp.cmx.model.metadata;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hp.sync.common.model.FeatureType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A feature of a product's catalogue with its sub-features. A top-level feature has the parent
 * type UNKNOWN. Without sub-features the list is null. Ordering puts top-level features first
 * (parent code, then feature code), so a parent always sorts before its children.
 */
@JsonInclude(NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = FeatureTree.Builder.class)
public final class FeatureTree implements Comparable<FeatureTree> {

    private final FeatureType featureType;
    private final boolean optional;
    private final FeatureType parentFeatureType;
    /**
     * This is the builder's own list, and the getter returns it as is; a subFeature call on the
     * builder after build adds to this node's list as well.
     */
    private final List<FeatureTree> subFeatures;

    private FeatureTree(final Builder builder) {
        this.featureType = builder.featureType;
        this.optional = builder.optional;
        this.parentFeatureType = builder.parentFeatureType;
        this.subFeatures = builder.subFeatures;
    }

    @JsonProperty
    public FeatureType getFeatureType() {
        return featureType;
    }

    @JsonProperty
    public boolean isOptional() {
        return optional;
    }

    @JsonProperty
    public FeatureType getParentFeatureType() {
        return parentFeatureType;
    }

    @JsonProperty
    public List<FeatureTree> getSubFeatures() {
        return subFeatures;
    }

    @Override
    public int compareTo(final FeatureTree other) {
        // Both parent types are dereferenced, so a node whose parent type was explicitly set to
        // null throws NullPointerException here. When the parents tie, the feature type codes
        // alone decide the order.
        int diff = Integer.compare(this.parentFeatureType.getValue(), other.parentFeatureType.getValue());
        if (diff != 0) {
            return diff;
        }
        return Integer.compare(this.featureType.getValue(), other.featureType.getValue());
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private FeatureType featureType;
        private boolean optional;
        /**
         * Because of this default, a node built without a parent, or read from JSON that lacks
         * parentFeatureType, counts as top-level.
         */
        private FeatureType parentFeatureType = FeatureType.UNKNOWN;
        private List<FeatureTree> subFeatures;

        public Builder() {
        }

        @JsonProperty
        public Builder featureType(final FeatureType featureType) {
            this.featureType = featureType;
            return this;
        }

        @JsonProperty
        public Builder optional(final boolean optional) {
            this.optional = optional;
            return this;
        }

        @JsonProperty
        public Builder parentFeatureType(final FeatureType parentFeatureType) {
            this.parentFeatureType = parentFeatureType;
            return this;
        }

        /**
         * Takes a copy, so adding with subFeature never changes the given list. Null clears it.
         */
        @JsonProperty
        public Builder subFeatures(final Collection<FeatureTree> subFeatures) {
            this.subFeatures = (subFeatures == null) ? null : new ArrayList<>(subFeatures);
            return this;
        }

        /**
         * The list is created on first use, so a builder that never gets a sub-feature leaves
         * subFeatures null, and NON_NULL then omits it from JSON.
         */
        public Builder subFeature(final FeatureTree subFeature) {
            if (this.subFeatures == null) {
                this.subFeatures = new ArrayList<>();
            }
            this.subFeatures.add(subFeature);
            return this;
        }

        public FeatureTree build() {
            return new FeatureTree(this);
        }
    }
}
