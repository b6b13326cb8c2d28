package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.List;

/**
 * <p>List of {@link APIRestoreSummary} objects</p>
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = APIRestoreSummaryList.Builder.class)
public final class APIRestoreSummaryList {
	private final List<APIRestoreSummary> entries;
	private final String pageTag;

	private APIRestoreSummaryList(final Builder builder) {
		// entries is kept as given, not copied, and getEntries returns that same list.
		this.entries = builder.entries;
		this.pageTag = builder.pageTag;
	}

	/**
	 * Gets number of objects found.
	 *
	 * @return Number of objects
	 */
	@JsonProperty
	public int getCount() {
		// Derived from entries; zero when entries is null.
		return this.entries == null ? 0 : this.entries.size();
	}

	/**
	 * Gets list of {@link APIRestoreSummary} objects.
	 *
	 * @return Object list
	 */
	@JsonProperty
	public List<APIRestoreSummary> getEntries() {
		return this.entries;
	}

	/**
	 * Gets the page tag when a list of entities returns more entries than requested.
	 *
	 * @return Page tag, or {@code null} if not set
	 */
	@JsonProperty
	public String getPageTag() {
		return this.pageTag;
	}

	@Override
	public boolean equals(Object inOther) {
		if (inOther == null) {
			return false;
		}
		if (getClass() != inOther.getClass()) {
			return false;
		}
		final APIRestoreSummaryList otherRestoreSummaryList = (APIRestoreSummaryList) inOther;

		// pageTag is ignored. Entries compare element by element in order, and each element
		// compares by restoreId alone.
		return Objects.equal(this.getEntries(), otherRestoreSummaryList.getEntries());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.getEntries());
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this)
				.omitNullValues().add("entries", this.getEntries())
				.toString();
	}

	public static class Builder {
		private List<APIRestoreSummary> entries;
		private String pageTag = null;

		public Builder() {
		}

		@JsonProperty
		public Builder entries(final List<APIRestoreSummary> inEntries) {
			this.entries = inEntries;
			return this;
		}

		@JsonProperty
		public Builder pageTag(final String inPageTag) {
			this.pageTag = inPageTag;
			return this;
		}

		/**
		 * Accepts the serialized count; the count is derived from the entries.
		 */
		@JsonProperty
		public Builder count(final int inCount) {
			// Takes the "count" written by getCount and discards it, since the count always comes
			// from entries.
			return this;
		}

		public APIRestoreSummaryList build() {
			return new APIRestoreSummaryList(this);
		}
	}
}
