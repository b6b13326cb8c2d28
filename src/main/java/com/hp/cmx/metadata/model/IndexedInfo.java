/*
 * Records indexing progress as an index id, an indexing state and a retry count, serialized to
 * JSON without nulls. Instances are built through the Builder, which Jackson also uses; its copy
 * constructor lets a caller derive a changed record, for example new
 * Builder(info).retryCount(info.getRetryCount() + 1).build(), leaving the original untouched.
 */
package com.hp.cmx.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.indexer.IndexingState;
import com.hp.cmx.model.metadata.Id;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = IndexedInfo.Builder.class)
public final class IndexedInfo
{
    private Id indexId;
    private IndexingState indexingState;
    /**
     * The builder starts this at 0, so a built record has a count unless retryCount(null) is
     * called explicitly.
     */
    private Integer retryCount;

    @JsonProperty
    public Id getIndexId()
    {
        return indexId;
    }

    @JsonProperty
    public IndexingState getIndexingState()
    {
        return indexingState;
    }

    @JsonProperty
    public Integer getRetryCount()
    {
        return retryCount;
    }

    @Override
    public String toString()
    {
        return Objects.toStringHelper(this)
                      .add("indexId", indexId)
                      .add("indexingState", indexingState)
                      .add("retryCount", retryCount)
                      .toString();
    }

    /**
     * Copies the builder's values once; later builder changes do not affect this instance.
     */
    private IndexedInfo(final Builder builder)
    {
        this.indexId = builder.indexId;
        this.indexingState = builder.indexingState;
        this.retryCount = builder.retryCount;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder
    {
        private Id indexId;
        private IndexingState indexingState;
        private Integer retryCount = 0;

        public Builder()
        {
        }

        /**
         * Copies all three fields from an existing record, so the new builder starts with that
         * record's retry count rather than 0; the argument must be non-null.
         */
        public Builder(final IndexedInfo indexingInfo)
        {
            indexId = indexingInfo.indexId;
            indexingState = indexingInfo.getIndexingState();
            retryCount = indexingInfo.retryCount;
        }

        @JsonProperty
        public Builder indexId(final Id indexId)
        {
            this.indexId = indexId;
            return this;
        }

        @JsonProperty
        public Builder indexingState(final IndexingState indexingState)
        {
            this.indexingState = indexingState;
            return this;
        }

        /**
         * Accepts null, which replaces the default of 0 and makes the count disappear from JSON
         * output.
         */
        @JsonProperty
        public Builder retryCount(final Integer retryCount)
        {
            this.retryCount = retryCount;
            return this;
        }

        public IndexedInfo build()
        {
            return new IndexedInfo(this);
        }
    }
}
