package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

/**
 * <p>
 * List of hits returned from a search operation. The search hits are collected and returned as an object of this type, with the number of hits found. This list of hits could represent
 * an intermediate page of results
 * </p>
 * <p>
 * <b>Example JSON:</b>
 * </p>
 *
 * <pre>
 *   {@code
 *     {
 *	      "count": 1,
 *	      "hits": [{search hit ...}]
 *   }
 * }
 * </pre>
 * 
 * @see APISearchHit
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = APISearchHits.Builder.class)
public final class APISearchHits {
    /**
     * Null when neither count nor hits was set, and then left out of JSON.
     */
    private final Integer count;
    private final ImmutableList<APISearchHit> hits;

    /**
     * One shared empty result. Its list is an ImmutableList, so no user of the constant can add
     * hits to it.
     */
    public static final APISearchHits NO_HITS = new Builder().count(0).hits(Collections.<APISearchHit> emptyList()).build();

    private APISearchHits(final Builder builder) {
        this.count = builder.count;
        this.hits = builder.hits;
    }

    /**
     * Return the number of hits that were found in this search operation
     * 
     * @return
     */
    @JsonProperty
    public Integer getCount() {
        return this.count;
    }

    /**
     * Return the list of hits that were found in this search operation
     * 
     * @return
     */
    @JsonProperty
    public List<APISearchHit> getHits() {
        // The returned list is immutable, and attempts to modify it throw
        // UnsupportedOperationException. It is null if hits were never set.
        return this.hits;
    }

    /**
     * Two {@link APISearchHits} objects are equal if the count of hits matches, and their lists of hits are equal.
     */
    @Override
    public boolean equals(final Object inOther) {
        if (inOther == null) {
            return false;
        }
        if (getClass() != inOther.getClass()) {
            return false;
        }
        final APISearchHits otherSearchHits = (APISearchHits) inOther;
        // Count takes part, so the same hits with different counts are unequal.
        return Objects.equal(this.count, otherSearchHits.count)
                && Objects.equal(this.hits, otherSearchHits.hits);
    }

    /**
     * Hash code for an APISearchHits object is derived from the count and the hits stored in it.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.count, this.hits);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("Count", this.count)
                .add("Hits", this.hits)
                .toString();
    }

    /**
     * Builder class for APISearchHits objects
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private Integer count;
        private ImmutableList<APISearchHit> hits;

        /**
         * Set the number of hits value
         * 
         * @param inCount
         * @return
         */
        @JsonProperty
        public Builder count(final Integer inCount) {
            this.count = inCount;
            return this;
        }

        /**
         * Set the list of hits value; also sets the count to the list size if no count was set
         * 
         * @param inHits
         * @return
         */
        @JsonProperty
        public Builder hits(final List<APISearchHit> inHits) {
            // Guava's copyOf throws NullPointerException for a null list or a null element.
            this.hits = ImmutableList.copyOf(inHits);
            // Keeps any earlier count. count(5) then hits of two gives 5, and hits of two then
            // count(5) also gives 5; hits alone gives the list size.
            if (this.count == null) {
                this.count = inHits.size();
            }
            return this;
        }

        public APISearchHits build() {
            return new APISearchHits(this);
        }
    }
}
