/*
 * Holds a list of asset metadata summaries for JSON exchange, built through its Builder either
 * directly or by Jackson during deserialization. The count written to JSON is always computed from
 * the list size, so an incoming "count" value is accepted by the builder but discarded.
 */
package com.hp.cmx.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Collections;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = AssetMetadataSummaryList.Builder.class)
public final class AssetMetadataSummaryList {

    /**
     * Shared empty instance. count(0) has no effect here, and the list is the immutable empty
     * list, so entries cannot be added to it.
     */
    public final static AssetMetadataSummaryList EMPTYASSETMETADATASUMMARYLIST =
            new Builder()
                    .count(0)
                    .entries(Collections.<AssetMetadataSummary>emptyList())
                    .build();

    private final List<AssetMetadataSummary> entries;

    private AssetMetadataSummaryList(final Builder builder) {
        this.entries = builder.entries;
    }

    @JsonProperty
    public int getCount() {
        // Derived and never stored: with three entries this returns 3, whatever count was passed
        // to the builder. It expects a non-null entries list, since size() is called on it
        // directly.
        return this.entries.size();
    }
    @JsonProperty
    public List<AssetMetadataSummary> getEntries() {
        return this.entries;
    }

    /**
     * Builds AssetMetadataSummaryList
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        /**
         * Defaults to the empty list so that a builder given no entries still yields a count of 0.
         */
        private List<AssetMetadataSummary> entries = Collections.emptyList();

        /**
         * @param entries
         *  List of AssetMetadataSummary mapped to entries
         *
         * @return
         *  Builder
         */
        @JsonProperty
        public Builder entries(final List<AssetMetadataSummary> entries) {
            // Stores the caller's list itself rather than a copy, so later changes to that list
            // show through getEntries and getCount.
            this.entries =  entries;

            return this;
        }

        /**
         * @param count
         *  ignored (count is calculated from the entries length)
         *
         * @return
         *  Builder
         */
        @JsonProperty
        public Builder count(final int count) {
            return this;
        }

        public AssetMetadataSummaryList build() {
            return new AssetMetadataSummaryList(this);
        }
    }
}
