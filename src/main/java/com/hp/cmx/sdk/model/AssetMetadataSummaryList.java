/*
 * Wraps a list of AssetMetadataSummary records as JSON with "count" and "entries". The count is
 * never stored: it is always the list's size, whatever count the input carries.
 * EMPTYASSETMETADATASUMMARYLIST offers a shared instance with no entries.
 */
package com.hp.cmx.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Collections;
import java.util.List;

/**
 * Response body with a list of asset records.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = AssetMetadataSummaryList.Builder.class)
public final class AssetMetadataSummaryList {

    // A constant representing an empty list
    public static final AssetMetadataSummaryList EMPTYASSETMETADATASUMMARYLIST = new Builder()
            .count(0).entries(Collections.<AssetMetadataSummary>emptyList()).build();
    // Fields
    private final List<AssetMetadataSummary> entries;

    /**
     * Derived on each call from entries.size(). For input {"count":5,"entries":[a,b]} this returns
     * 2. If entries was set to null, it throws NullPointerException.
     */
    @JsonProperty
    public int getCount() {
        return this.entries.size();
    }

    @JsonProperty
    public List<AssetMetadataSummary> getEntries() {
        return entries;
    }


    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder  {
        private List<AssetMetadataSummary> entries;

        /**
         * Starts from an empty list, so a build() without entries gives a count of 0 instead of a
         * null list.
         */
        public Builder() {
            this.entries = Collections.emptyList();
        }

        @JsonProperty
        public Builder entries(final List<AssetMetadataSummary> entries) {
            // Keeps the caller's list itself, without copying it. Later changes to that list show
            // up in getEntries and getCount.
            this.entries = entries;
            return this;
        }

        // The count is derived from the entries, so the value is ignored
        @JsonProperty
        public Builder count(final int count) {
            return this; 
        }

        public AssetMetadataSummaryList build() {
            return new AssetMetadataSummaryList(this);
        }
    }

    private AssetMetadataSummaryList(final Builder builder) {
        this.entries = builder.entries;
    }
}
