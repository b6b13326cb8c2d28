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
 * Immutable list of id strings. When no list was set, the getters treat it as empty.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = AgentVersionIdList.Builder.class)
public final class AgentVersionIdList {
	
	private final List<String> agentVersionIds;
	
	/**
	 * @param builder
	 * 					construct AgentVersionIdList object from the passed in Builder
	 */
	private AgentVersionIdList(Builder builder) {
		// The builder replaces its list on each call instead of changing it, so later builder
		// calls do not alter an object already built.
		this.agentVersionIds = builder.agentVersionIds;
	}
	
	/**
	 * @return
	 * 			agentVersionIds Ids
	 */
	@NotEmpty
	@JsonProperty
	public List<String> getAgentVersionIds() {
		// Each call returns a new copy, empty when no list was set. Changing the copy does not
		// touch this object.
		if(this.agentVersionIds == null) {
			return new ArrayList<String>();
		} else {
			return new ArrayList<String>(this.agentVersionIds);
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null)
			return false;

		if (!(this.getClass() == other.getClass()))
			return false;

		final AgentVersionIdList otherList = (AgentVersionIdList) other;

		// Compares the stored field. An object built without a list is not equal to one built with
		// an empty list, though both getters return an empty list.
		return Objects.equal(this.agentVersionIds, otherList.agentVersionIds);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(this.agentVersionIds);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return Objects.toStringHelper(this)
				.add("agentVersionIds", this.agentVersionIds)
				.toString();
	}
	
	/**
	 * @return the size of the list
	 */
	public int getCount() {
		// Returns zero when no list was set.
		if(this.agentVersionIds == null) {
			return 0;
		} else {
			return this.agentVersionIds.size();
		}
	}
	
	/**
	 * AgentVersionIdList Builder Helper Class
	 * 
	 * Helper class that uses the Builder pattern to create an immutable 
	 * AgentVersionIdList object
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder {
		private List<String> agentVersionIds = null;
		
		@NotEmpty
		@JsonProperty
		public List<String> getEntries() {
			if (this.agentVersionIds == null) {
				return new ArrayList<String>();
			} else {
				return new ArrayList<String>(this.agentVersionIds);
			}
		}

		/**
		 * @param agentVersionIds
		 * 					the agentVersionIds to set
		 * @return
		 * 					this Builder object
		 */
		@NotEmpty
		@JsonProperty
		public Builder agentVersionIds(List<String> agentVersionIds) {
			// A null argument keeps the earlier list. A non-null list is copied, so the caller's
			// later changes do not show up.
			if (agentVersionIds != null)
				this.agentVersionIds = new ArrayList<String>(agentVersionIds);
			return this;
		}

		/**
		 * @return
		 * 			the immutable AgentVersionIdList object
		 */
		public AgentVersionIdList build() {
			return new AgentVersionIdList(this);
		}
	}
	

}
