/*
 * Holds three tag collections of an asset: precomputed system tags, detected data elements with
 * their counts, and extracted terms. Jackson reads and writes each one under its own explicit
 * property name, going through the Builder on input. A collection left unset stays null and is
 * omitted from output. The collections passed to the Builder are stored as given, so changes the
 * caller makes to them remain visible through the getters.
 */
package com.hp.cmx.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = AssetTags.Builder.class)
public final class AssetTags {

    private final List<String> sysTags;               // List of precomputed TAG values
    private final Map<String, Integer> detectedDataElements;
    private final Set<String> extractedTerms;

    private AssetTags(Builder builder) {
        this.sysTags = builder.sysTags;
        this.detectedDataElements = builder.detectedDataElements;
        this.extractedTerms = builder.extractedTerms;
    }

    @JsonProperty("sysTags")
    public List<String> getSysTags() {
        return this.sysTags;
    };

    @JsonProperty("detectedDataElements")
    public Map<String, Integer> getDetectedDataElements() {
        return this.detectedDataElements;
    }

    @JsonProperty("extractedTerms")
    public Set<String> getExtractedTerms() {
        return this.extractedTerms;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null)
            return false;

        if (getClass() != other.getClass()) {
            return false;
        }

        final AssetTags otherAssetTags = (AssetTags) other;

        // All three collections take part in equality through their own equals. The Set compares
        // without regard to order, while the List compares order too; two null fields count as
        // equal.
        return Objects.equal(this.sysTags, otherAssetTags.sysTags) &&
                Objects.equal(this.detectedDataElements, otherAssetTags.detectedDataElements)
                && Objects.equal(this.extractedTerms, otherAssetTags.extractedTerms);
    }

    @Override
    public int hashCode() {
        // Hashes only sysTags. This stays consistent with equals because any two equal instances
        // have equal sysTags, though instances that differ only in the other two fields share a
        // hash.
        return Objects.hashCode(
                this.sysTags);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("SysTags", this.sysTags)
                .add("Detected Data Elements", this.detectedDataElements)
                .add("Extracted Terms", this.extractedTerms)
                .toString();
    }

    /**
     * Builds AssetTags
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        private List<String> sysTags;
        private Map<String, Integer> detectedDataElements;
        private Set<String> extractedTerms;
        /**
         * @param tags
         *  List of tags as strings
         * @return
         *  This
         */
        @JsonProperty("sysTags")
        public Builder sysTags(List<String> tags) {
            // Keeps the caller's list itself rather than a copy; the other two setters do the same
            // with their map and set.
            this.sysTags = tags;
            return this;
        }

        /**
         * @param detectedDataElements
         *  A map of detected data elements along with their counts.
         * @return
         *   This
         */
        @JsonProperty("detectedDataElements")
        public Builder detectedDataElements(Map<String, Integer> detectedDataElements) {
            this.detectedDataElements = detectedDataElements;
            return this;
        }

        /**
         * @param terms
         *  Set of extracted terms as strings
         * @return
         *  This
         */
        @JsonProperty("extractedTerms")
        public Builder extractedTerms(Set<String> terms) {
            this.extractedTerms = terms;
            return this;
        }

        /**
         * @return
         *  AssetTags
         */
        public AssetTags build() {
            // Can be called more than once; each result shares the builder's current collections.
            return new AssetTags(this);
        }
    }
}
