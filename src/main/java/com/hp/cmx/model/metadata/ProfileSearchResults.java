/*
 * Immutable JSON result of a profile search: a total count, a count and an immutable list of
 * object references. Jackson builds it through the nested Builder. Setting the profiles also sets
 * the count to the list size, so the order of builder calls decides which count wins. NO_PROFILES
 * is a shared empty result with both counts at 0.
 */
package com.hp.cmx.model.metadata;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

@JsonInclude(NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = ProfileSearchResults.Builder.class)
public final class ProfileSearchResults {
    /**
     * Shared empty result; its profile list is an empty immutable list, so it serializes with an
     * empty array and not with a missing field.
     */
    public static final ProfileSearchResults NO_PROFILES = new Builder()
            .totalCount(0)
            .count(0)
            .profiles(Collections.<BaseObjectRef>emptyList())
            .build();
    /**
     * Set only through the builder, independent of the list size, and defaults to 0 when never
     * set.
     */
    private final long totalCount;
    /**
     * Boxed, so it can be null and is then left out of the JSON by NON_NULL.
     */
    private final Integer count;
    /**
     * Null when profiles() was never called, in which case the field is left out of the JSON.
     */
    private final ImmutableList<BaseObjectRef> profiles;

    private ProfileSearchResults(final Builder builder) {
        this.totalCount = builder.totalCount;
        this.count = builder.count;
        this.profiles = builder.profiles;
    }

    @JsonProperty
    public long getTotalCount() {
        return totalCount;
    }

    @JsonProperty
    public Integer getCount() {
        return count;
    }

    @JsonProperty
    public List<BaseObjectRef> getProfiles() {
        return this.profiles;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }

        final ProfileSearchResults otherSearchProfiles = (ProfileSearchResults) other;
        // Compares the fields directly; a null list equals only another null list, not an empty
        // one.
        return Objects.equal(this.totalCount, otherSearchProfiles.totalCount)
                && Objects.equal(this.count, otherSearchProfiles.count)
                && Objects.equal(this.profiles, otherSearchProfiles.profiles);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.totalCount, this.count, this.profiles);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("TotalCount", this.totalCount)
                .add("Count", this.count)
                .add("Profiles", profiles)
                .toString();
    }
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private long totalCount;
        private Integer count;
        private ImmutableList<BaseObjectRef> profiles;

        @JsonProperty
        public Builder totalCount(final long totalCount) {
            this.totalCount = totalCount;
            return this;
        }

        @JsonProperty
        public Builder count(final Integer count) {
            this.count = count;
            return this;
        }

        @JsonProperty
        public Builder profiles(final List<BaseObjectRef> profiles) {
            // ImmutableList.copyOf throws NullPointerException for a null list or a null element,
            // and the copy detaches the result from the caller's list.
            this.profiles = ImmutableList.copyOf(profiles);
            // Overwrites any earlier count: count(5) then two profiles gives 2, while two profiles
            // then count(5) gives 5.
            this.count = profiles.size();
            return this;
        }

        public ProfileSearchResults build() {
            return new ProfileSearchResults(this);
        }
    }
}
