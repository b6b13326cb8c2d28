/*
 * Holds one search result page: a list of SearchHit plus a count. An explicitly set count is kept
 * even when it differs from the number of hits, for example a total of 10 with three hits shown.
 * NO_HITS is a shared instance with count 0 and an empty list. Equality and hashing use both count
 * and hits.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonDeserialize(builder = SearchHits.Builder.class)
public final class SearchHits
{
    /**
     * count(0) is called before hits, so hits keeps 0 rather than deriving it from the list.
     */
    public static final SearchHits NO_HITS = new SearchHits.Builder().count(0).hits(Collections.<SearchHit>emptyList()).build();
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder
    {
        /**
         * hits() sets count to the list size only when no count was set, so with three hits both
         * {"count":10,"hits":[…]} and {"hits":[…],"count":10} yield 10.
         */
        private Integer count;
        private ImmutableList<SearchHit> hits;

        @JsonProperty
        public Builder count(final Integer count)
        {
            this.count = count;
            return this;
        }

        @JsonProperty
        public Builder hits(final List<SearchHit> hits)
        {
            // ImmutableList.copyOf takes a snapshot, so later changes to the caller's list do not
            // reach the result. A null list or a null element throws NullPointerException.
            this.hits = ImmutableList.copyOf(hits);
            
            if (this.count == null) {
                this.count = hits.size();
            }
            
            return this;
        }

        public SearchHits build()
        {
            return new SearchHits(this);
        }
    }

    private final Integer count;
    private final ImmutableList<SearchHit> hits;

    /**
     * If hits was never called, both fields may be null. getHits then returns null, and NON_NULL
     * leaves such fields out of the JSON.
     */
    private SearchHits(Builder builder)
    {
        this.count = builder.count;
        this.hits = builder.hits;
    }

    @JsonProperty
    public Integer getCount()
    {
        return count;
    }

    @JsonProperty
    public List<SearchHit> getHits()
    {
        return hits;
    }

    @Override
    public boolean equals(final Object other)    {
        if (other == null){return false;}
        if (getClass() != other.getClass())  {
            return false;
        }
        final SearchHits otherSearchHits = (SearchHits)other;
        // count takes part in equality, so the same hits with counts 3 and 10 are unequal.
        return
                Objects.equal(this.count, otherSearchHits.count)
             && Objects.equal(this.hits, otherSearchHits.hits)
        ;
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(count, hits);
    }

    @Override
    public String toString()
    {
       return Objects.toStringHelper(this)
       .add("Count", count)
       .add("Hits", hits)
       .toString();
    }
}
