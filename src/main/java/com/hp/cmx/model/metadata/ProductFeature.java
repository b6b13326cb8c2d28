/*
 * JSON model pairing a product type with its feature trees, built by Jackson through the nested
 * Builder. The builder copies any collection it is given into a new ArrayList. The built object
 * then holds that list and returns it directly, with no read-only wrapper.
 */
package com.hp.cmx.model.metadata;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@JsonInclude(NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ProductFeature.Builder.class)
public final class ProductFeature {

    private final ProductType productType;
    /**
     * Stays null if features() was never called on the builder; NON_NULL then leaves it out of the
     * JSON.
     */
    private final List<FeatureTree> features;

    private ProductFeature(final Builder builder) {
        this.productType = builder.productType;
        this.features = builder.features;
    }

    @JsonProperty
    public ProductType getProductType() {
        return this.productType;
    }

    @JsonProperty
    public List<FeatureTree> getFeatures() {
        // Returns the stored list itself, so changes a caller makes to it show in this object.
        return this.features;
    }

    public static class Builder {
        private ProductType productType;
        private List<FeatureTree> features;

        public Builder() {
        }

        public Builder(final ProductFeature productFeature) {
            this.productType = productFeature.getProductType();
            // Copies the list reference, not the list, so rebuilding without calling features()
            // shares one list between both objects.
            this.features = productFeature.getFeatures();
        }

        @JsonProperty
        public Builder productType(final ProductType productType) {
            this.productType = productType;
            return this;
        }

        @JsonProperty
        public Builder features(final Collection<FeatureTree> features) {
            // A null collection becomes an empty list, which serializes as [] instead of being
            // omitted.
            if (features == null) {
                this.features = new ArrayList<>();
            } else {
                this.features = new ArrayList<>(features);
            }
            return this;
        }

        public ProductFeature build() {
            return new ProductFeature(this);
        }
    }
}
