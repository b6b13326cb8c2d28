package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.hp.cmx.model.metadata.BaseObjectRef;

import java.util.Collections;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder=APIProfileSearchResults.Builder.class)
public final class APIProfileSearchResults extends APIBaseObjectRefList {
	
	/**
	 * Shared empty result with a total count of 0, a count of 0 and no profiles.
	 */
	public static final APIProfileSearchResults NO_PROFILES = new APIProfileSearchResults.Builder().totalCount(0L).count(0).profiles(Collections.<BaseObjectRef>emptyList()).build();
	
	private final long totalCount;

	private APIProfileSearchResults(Builder builder) {
		// Profiles and count are handed to the superclass; only totalCount is held here.
		super(builder.profiles,builder.count);
		
		this.totalCount = builder.totalCount;
	}

	@JsonProperty
	public long getTotalCount() {
		return totalCount;
	}

	/**
	 * Check if objects are equal. Returns true if <tt>other</tt> is of the same
	 * class and has an equal total count, and returns false otherwise.
	 *
	 * @param other an object to be compared with this one for equality.
	 * @return true if the objects are equal and false otherwise
	 */
	@Override
	public boolean equals(Object other) {
		if (null == other) {
			return false;
		}

		if (getClass() != other.getClass()) {
			return false;
		}

		APIProfileSearchResults otherSearchProfiles = (APIProfileSearchResults) other;
		// Only totalCount is compared, so two results with the same total but different profiles
		// are equal. hashCode follows the same rule.
		return Objects.equal(this.totalCount, otherSearchProfiles.totalCount);
	}
	
	/**
	 * Generate a hashCode
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(totalCount);
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this)
				.add("TotalCount", totalCount)
				.toString();
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder {

		/**
		 * totalCount is 0 if it is never set. count stays null unless count or profiles is called.
		 */
		private long totalCount;
		private Integer count;
		private ImmutableList<BaseObjectRef> profiles;
		
		
		@JsonProperty
		public Builder totalCount(long totalCount) {
			this.totalCount = totalCount;
			return this;
		}

		@JsonProperty
		public Builder count(Integer count) {
			this.count = count;
			return this;
		}
		
		@JsonProperty
		public Builder profiles(List<BaseObjectRef> profiles) {			
            // ImmutableList.copyOf throws on a null list or a null element. The next line
            // overwrites count, so a count set before profiles is lost: count(10) then three
            // profiles gives 3.
            this.profiles = ImmutableList.copyOf(profiles);
            this.count = profiles.size();
            return this;
		}

		public APIProfileSearchResults build() {
			return new APIProfileSearchResults(this);
		}
	}
}
