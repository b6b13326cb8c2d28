package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.ChangeId;

import java.util.ArrayList;
import java.util.List;

/**
 * Jackson builds instances through Builder. Null fields are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder=APIChanges.Builder.class)
public final class APIChanges
{
	private ChangeId lastChangeId;
	private List<APIChangeEntry> entries;
	
	private APIChanges(Builder builder)
	{
		this.lastChangeId = builder.lastChangeId;
		this.entries = builder.entries;
	}
	
	@JsonProperty
	public ChangeId getLastChangeId()
	{
		return lastChangeId;
	}

	@JsonProperty
	public List<APIChangeEntry> getEntries()
	{
		return entries;
	}

	/**
	 * Check if APIChanges objects are equal. Returns true if <tt>other</tt> is of
	 * the same class and has an equal last change id and equal entries, and
	 * returns false otherwise.
	 *
	 * @param other an object to be compared with this one for equality.
	 * @return true if the objects are equal and false otherwise
	 */
	@Override
	public boolean equals(Object other)
	{
		if(null == other)
		{
			return false;
		}

		if(getClass() != other.getClass())
		{
			return false;
		}

		APIChanges otherChanges = (APIChanges)other;
		// Entries are equal only when they hold equal elements in the same order.
		return Objects.equal(this.lastChangeId, otherChanges.lastChangeId) &&
					Objects.equal(this.entries, otherChanges.entries);
	}

	/**
	 * Generate a hashCode allowing for nulls
	 */
	@Override
	public int hashCode()
	{
		return Objects.hashCode(lastChangeId, entries);
	}
 
	@Override
	public String toString()
	{
		return Objects.toStringHelper(this)
				.add("Last Change Id", lastChangeId)
				.add("Entries", entries)
				.toString();
	}
	
	public static class Builder
	{
		private ChangeId lastChangeId;
		private List<APIChangeEntry> entries;

		@JsonProperty
		public Builder lastChangeId(ChangeId lastChangeId)
		{
			this.lastChangeId = lastChangeId;
			return this;
		}
		
		@JsonProperty 
		public Builder entries(List<APIChangeEntry> entries)
		{
			// Null stays null rather than becoming an empty list. With NON_NULL, a null list is
			// left out of the JSON, while an empty list is written as [].
			if(null == entries)
			{
				this.entries = null;
			}
			else
			{
				// The builder copies the list, so later changes to the caller's list are not seen
				// here.
				this.entries = new ArrayList<APIChangeEntry>(entries);
			}
			return this;
		}
			
		public APIChanges build()
		{
			return new APIChanges(this);
		}
	}
	
}
