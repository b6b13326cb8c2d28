/*
 * Wraps a list of restore points for the API together with its count, built through Builder, which
 * Jackson also uses to read JSON. The builder starts from an immutable empty list, and the shared
 * EMPTYRESTOREPOINTSLIST constant is built from one.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Collections;
import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = APIRestorePointsList.Builder.class)
public final class APIRestorePointsList {

	/**
	 * A fully empty instance.
	 */
	static public final APIRestorePointsList EMPTYRESTOREPOINTSLIST = new Builder()
			.results(Collections.<APIRestorePoint>emptyList()).build();

	private final List<APIRestorePoint> results;

	private APIRestorePointsList(final Builder builder) {
		super();
		this.results = builder.results;
	}

	@JsonProperty
	public int getCount() {
		// Needs a non-null list: the builder defaults to an empty one, but results(null) replaces
		// it.
		return results.size();
	}

	/**
	 * Get results
	 *
	 * @return results
	 */
	@JsonProperty
	public List<APIRestorePoint> getResults() {
		// Returns the stored list itself, so for the empty constant any attempt to add throws
		// UnsupportedOperationException.
		return results;
	}

	/**
	 * Abstraction for building instances of {@link APIRestorePointsList}.
	 */
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder {

		private List<APIRestorePoint> results;

		public Builder() {
			this.results = Collections.emptyList();
		}

		/**
		 * Set results
		 * 
		 * @param results results
		 * @return Builder
		 */
		@JsonProperty
		public Builder results(final List<APIRestorePoint> results) {
			// Keeps the caller's list reference without copying it.
			this.results = results;
			return this;
		}

		/**
		 * Construct a valid instance.
		 * 
		 * @return built object
		 */
		public APIRestorePointsList build() {
			return new APIRestorePointsList(this);
		}
	}
}
