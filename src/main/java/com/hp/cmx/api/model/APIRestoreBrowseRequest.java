/*
 * Carries a restore browse request: an include value, a timestamp kept as plain text and a list of
 * workspace descriptors, read from JSON through the nested Builder. The Builder copies the
 * descriptor list in and the getter copies it out, so the request's own list is never shared with
 * callers. All three fields take part in equals, hashCode and toString.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder=APIRestoreBrowseRequest.Builder.class)
public final class APIRestoreBrowseRequest
{
	private final String include;
	/**
	 * Held as a String, unlike the Date in APIRestoreAsset, so no date parsing or checking happens
	 * on this value.
	 */
	private final String timestamp;
	private final List<APIWorkspaceDescriptor> workspaceDescriptors;
	
	private APIRestoreBrowseRequest(Builder builder)
	{
		include = builder.include;
		timestamp = builder.timestamp;
		workspaceDescriptors = builder.workspaceDescriptors;
		
	}
	
	@JsonProperty
	public String getInclude()
	{
		return include;
	}

	@JsonProperty
	public String getTimestamp()
	{
		return timestamp;
	}
	
	@JsonProperty
	public List<APIWorkspaceDescriptor> getWorkspaceDescriptors()
	{
		// Callers get a fresh list each time, empty when none was set, so changes they make to it
		// do not reach this request.
		if( null == workspaceDescriptors )
            return new ArrayList<APIWorkspaceDescriptor>();
		else
            return new ArrayList<APIWorkspaceDescriptor>(workspaceDescriptors); 
	}

	/**
	 * Check if APIRestoreBrowseRequest objects are equal. Returns true if
	 * <tt>other</tt> is of the same class and has an equal include, timestamp
	 * and workspace descriptors, and returns false otherwise.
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

		APIRestoreBrowseRequest otherRestoreBrowseRequest = (APIRestoreBrowseRequest)other;
		// Compares the stored list, so a request built with no descriptors (null) is not equal to
		// one built with an empty list.
		return Objects.equal(this.include, otherRestoreBrowseRequest.include) &&
				Objects.equal(this.timestamp, otherRestoreBrowseRequest.timestamp) &&
					Objects.equal(this.workspaceDescriptors, otherRestoreBrowseRequest.workspaceDescriptors);
	}

	/**
	 * Generate a hashCode allowing for nulls
	 */
	@Override
	public int hashCode()
	{
		return Objects.hashCode(include, timestamp, workspaceDescriptors);
	}

	@Override
	public String toString()
	{
		return Objects.toStringHelper(this)
				.add("include", include)
				.add("timestamp", timestamp)
				.add("workspaceDescriptors", workspaceDescriptors)
				.toString();
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder
	{
		private String include;
		private String timestamp;
		private List<APIWorkspaceDescriptor> workspaceDescriptors = null;
		
		@NotNull
		@JsonProperty 
		public Builder include(String include)
		{
			this.include = include;
			return this;
		}
		
		@JsonProperty 
		public Builder timestamp(String timestamp)
		{
			this.timestamp = timestamp;
			return this;
		}
		
		@JsonProperty 
		public Builder workspaceDescriptors(List<APIWorkspaceDescriptor> workspaceDescriptors)
		{				
			// A null list is ignored, so an earlier list stays; if none was set, the field stays
			// null.
			if( null != workspaceDescriptors )
				this.workspaceDescriptors = new ArrayList<APIWorkspaceDescriptor>(workspaceDescriptors);
		
		return this;
		}
		
		public APIRestoreBrowseRequest build()
		{
			return new APIRestoreBrowseRequest(this);
		}
	}
}
