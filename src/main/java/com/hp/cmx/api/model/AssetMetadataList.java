/*
 * Wraps a list of APIAssetMetadata entries with a count derived from that list, built by Jackson
 * through the nested Builder. The entries list may be unset, in which case it stays null, is left
 * out of the JSON through NON_NULL inclusion, and getCount reports 0.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.List;

/**
 * Represents multiple asset metadatas.
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder = AssetMetadataList.Builder.class)
public final class AssetMetadataList {
    private final List<APIAssetMetadata> entries;

    private AssetMetadataList(Builder builder) {
        // Keeps the same list object the builder was given, so the list passed to Builder.entries
        // is the one this instance holds and returns.
        this.entries = builder.entries;
    }
    
    /**
     * the number of elements
     */
    @JsonProperty
    public int getCount() {
        // Entries may be unset, because the builder has no default list.
        return entries == null ? 0 : entries.size();
    }

    /**
     * The list of APIAssetMetadata
     */
    @JsonProperty
    public List<APIAssetMetadata> getEntries() {
        // Returns the stored list, or null when no entries were set; it is not copied.
        return entries;
    }
    
    @Override
    public boolean equals(final Object other) {
        if(other == null) {
            return false;
        }

        if(this.getClass() != other.getClass()) {
            return false;
        }

        final AssetMetadataList otherAssetMetadataList = (AssetMetadataList) other;
        // Compares the entries lists, with two null lists counting as equal; two instances holding
        // equal lists in the same order are equal.
        return Objects.equal(this.getEntries(), otherAssetMetadataList.getEntries());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.getEntries());
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).omitNullValues()
                .add("entries", this.getEntries())
                .toString();
    }
    
    /**
     * Jackson deserializes AssetMetadataList through this class. The count property written by
     * getCount is accepted and then dropped.
     */
    public static class Builder {
        private List<APIAssetMetadata> entries;
        
        @JsonProperty
        public Builder entries(final List<APIAssetMetadata> entries) {
            // Stores the caller's list as it is, including null; a later entries call replaces it.
            this.entries = entries;
            return this;
        }
        
        /**
         * Discards the count read from JSON because getCount always derives it from the entries
         * list.
         */
        @JsonProperty
        public Builder count(final int ignored) {
            return this;
        }

        public AssetMetadataList build() {
            return new AssetMetadataList(this);
        }
    }
}
