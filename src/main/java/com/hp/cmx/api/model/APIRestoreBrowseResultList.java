package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This class represents a result that will be returned to the caller when a restore browse requests are collected
 * in a list.
 * </p>
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = APIRestoreBrowseResultList.Builder.class)
public final class APIRestoreBrowseResultList {

	private final List<APIRestoreBrowseResult> results;

	private final boolean hasMoreChildren;

	private APIRestoreBrowseResultList(final Builder builder) {
		super();
		this.results = builder.results;
		this.hasMoreChildren = builder.hasMoreChildren;
	}

	/**
	 * Derived from results and never stored, so it always matches the list. It is 0 when results
	 * is null.
	 */
	@JsonProperty
	public int getCount() {
		return (results == null)? 0 : results.size();
	}

	/**
	 * Get results
	 *
	 * @return results
	 */
	@JsonProperty
	public List<APIRestoreBrowseResult> getResults() {
		// Returns a new list on each call, so callers cannot change this instance's list; the
		// elements themselves are shared. Null results come back as an empty list.
		return (results == null)? new ArrayList<APIRestoreBrowseResult>() :  new ArrayList<>(results);
	}

	@JsonProperty
	public boolean hasMoreChildren() {
		return hasMoreChildren;
	}

	@Override
	public boolean equals(final Object other) {
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}

		final APIRestoreBrowseResultList otherRestoreBrowseList = (APIRestoreBrowseResultList) other;
		// Goes through getResults, so a list built with null results equals one built with an
		// empty list. hasMoreChildren takes no part in equality or the hash.
		return Objects.equal(getResults(), otherRestoreBrowseList.getResults());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getResults());
	}

	@Override
	public String toString() {
		// count is included in JSON output, however it doesn't have to be added to our toString()
		return Objects.toStringHelper(this).omitNullValues().add("results", getResults()).toString();
	}

	/**
	 * Abstraction for building instances of {@link APIRestoreBrowseResultList}.
	 */
	public static class Builder {

		private List<APIRestoreBrowseResult> results;

		private boolean hasMoreChildren;

		public Builder() {
			// Stays false when the JSON has no hasMoreChildren field.
			this.hasMoreChildren = false;
		}

		/**
		 * Set results
		 * 
		 * @param results results
		 * @return Builder
		 */
		@JsonProperty
		public Builder results(final List<APIRestoreBrowseResult> results) {
			this.results = results;
			return this;
		}

		/**
		 * Accepts the count that getCount writes out, so serialized output can be read back. The
		 * value is dropped because count is always recomputed from results.
		 */
		@JsonProperty
		public Builder count(final int count) {
			// This isn't an actual field member
			return this;
		}

		@JsonProperty
		public Builder hasMoreChildren(final boolean moreChildren) {
			this.hasMoreChildren = moreChildren;
			return this;
		}

		/**
		 * Construct a valid instance.
		 * 
		 * @return built object
		 */
		public APIRestoreBrowseResultList build() {
			return new APIRestoreBrowseResultList(this);
		}
	}
}
