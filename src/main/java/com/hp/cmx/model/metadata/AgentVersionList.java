package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Immutable wrapper around a list of AgentVersion entries.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = AgentVersionList.Builder.class)
public final class AgentVersionList {

	private final List<AgentVersion> entries;

	/**
	 * @param builder
	 *            construct AgentVersionList object from the passed in Builder
	 */
	private AgentVersionList(Builder builder) {
		// The builder replaces its list on each call rather than changing it, so a built object
		// keeps its own list.
		this.entries = builder.entries;
	}

	/**
	 * @return the entries
	 */
	@NotEmpty
	@JsonProperty
	public List<AgentVersion> getEntries() {
		// Returns a new list on each call, empty when unset. The AgentVersion elements are not
		// copied.
		if (this.entries == null) {
			return new ArrayList<AgentVersion>();
		} else {
			return new ArrayList<AgentVersion>(this.entries);
		}
	}

	/**
	 * @return
	 * 			the amount of entries in A list
	 */
	@JsonProperty
	public int getCount() {
		// Written to JSON as "count". The builder has no count input and unknown names are
		// ignored, so on reading the count always comes from the entries.
		if(this.entries == null) {
			return 0;
		} else {
			return this.entries.size();
		}
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null)
			return false;

		if (!(this.getClass() == other.getClass()))
			return false;

		final AgentVersionList otherAgentVersionList = (AgentVersionList) other;

		// A null list and an empty list compare unequal. Elements compare by AgentVersion.equals,
		// which ignores ids and dates.
		return Objects.equal(this.entries, otherAgentVersionList.entries);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(this.entries);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("entries", this.entries).toString();
	}

	/**
	 * AgentVersionList Builder Helper Class
	 *
	 * Helper class that uses the Builder pattern to create an immutable
	 * AgentVersionList object
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder {
		private List<AgentVersion> entries = null;

		/**
		 * @param entries
		 *            the entries to set
		 * @return this Builder object
		 */
		@NotEmpty
		@JsonProperty
		public Builder entries(List<AgentVersion> entries) {
			// A null argument keeps the earlier list. A non-null list is copied, so the caller's
			// later changes do not reach the built object.
			if (entries != null)
				this.entries = new ArrayList<AgentVersion>(entries);
			return this;
		}

		/**
		 * @return the immutable AgentVersionList object
		 */
		public AgentVersionList build() {
			return new AgentVersionList(this);
		}
	}

}
