/*
 * Extends the base browse response with a total child count, the last requested page number, a
 * last-modified time and a dirty flag. Jackson builds instances through the nested Builder by
 * calling its annotated setters and then build(), which hands the builder to the constructor,
 * while the base class fills the inherited fields. Null properties are left out of written JSON,
 * and unknown incoming ones are ignored.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

import javax.validation.constraints.NotNull;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ServerBrowseResponse.Builder.class)
public class ServerBrowseResponse extends BrowseResponse 
{
	private long totalChildCount;
	private long lastRequestedPageNum;
	@JsonSerialize(using = JsonDateSerializer.class)
	@JsonDeserialize(using = JsonDateDeserializer.class)
	private Date lastModifiedTime;
	private boolean isDirty;
	
	public static class Builder extends BrowseResponse.Builder<Builder>
	{
		private long totalChildCount;
		private long lastRequestedPageNum;
		private Date lastModifiedTime;
		private boolean isDirty;
		
		public Builder()
		{
		}
		
		/**
		 * Copies all four own fields and, through super, the base fields, so a caller can change a
		 * few values and rebuild. The Date reference is shared here, not copied.
		 */
		public Builder(ServerBrowseResponse browseResponse)
		{
			super(browseResponse);
			totalChildCount = browseResponse.totalChildCount;
			lastRequestedPageNum = browseResponse.lastRequestedPageNum;
			lastModifiedTime = browseResponse.lastModifiedTime;
			isDirty = browseResponse.isDirty;
		}
		
		@JsonProperty("totalChildCount")
		public Builder totalChildCount(long totalChildCount)
		{
			this.totalChildCount = totalChildCount;
			return this;
		}
		
		@JsonProperty("lastRequestedPageNum")
		public Builder lastRequestedPageNum(long lastRequestedPageNum)
		{
			this.lastRequestedPageNum = lastRequestedPageNum;
			return this;				
		}
		
		/**
		 * A null argument leaves the earlier value in place, so setting a date and then passing
		 * null still builds with that date. Non-null dates are copied, so later changes to the
		 * caller's Date do not reach the builder.
		 */
		@JsonProperty("lastModifiedTime")
		public Builder lastModifiedTime(Date lastModifiedTime)
		{
			if(lastModifiedTime != null)
			{
				this.lastModifiedTime = new Date(lastModifiedTime.getTime());
			}
			
			return this;
		}
		
		@JsonProperty("isDirty")
		public Builder isDirty(boolean isDirty)
		{
			this.isDirty = isDirty;
			return this;
		}
		
		@Override
		public ServerBrowseResponse build()
		{
			return new ServerBrowseResponse(this);
		}
	}

	public ServerBrowseResponse(Builder builder)
	{
		super(builder);
		this.totalChildCount = builder.totalChildCount;
		this.lastRequestedPageNum = builder.lastRequestedPageNum;
		this.lastModifiedTime = builder.lastModifiedTime;
		this.isDirty = builder.isDirty;
	}
	
	@NotNull
	@JsonProperty("totalChildCount")
	public long getTotalChildCount()
	{
		return totalChildCount;
	}
	
	@NotNull
	@JsonProperty("lastRequestedPageNum")
	public long getLastRequestedPageNum()
	{
		return lastRequestedPageNum;
	}
	
	@NotNull
	@JsonProperty("lastModifiedTime")
	public Date getLastModifiedTime()
	{
		// Returns a clone so callers cannot change the stored time; null stays null.
		if(lastModifiedTime == null)
		{
			return null;
		}
		else
		{
			return (Date)lastModifiedTime.clone();
		}
	}
	
	@NotNull
	@JsonProperty("isDirty")
	public boolean isDirty()
	{
		return isDirty;
	}
	
	@Override
	public boolean equals(Object other)
	{
		// Requires the exact same class, so a subclass instance never equals a plain
		// ServerBrowseResponse here.
		if (( null == other ) || (getClass() != other.getClass()))
		{
			return false;
		}
		
		ServerBrowseResponse otherBrowseResponse = (ServerBrowseResponse) other;
		
	    // Own fields are checked before the base ones via super.equals, and the dates compare by
	    // their millisecond value.
	    return Objects.equal(this.totalChildCount, otherBrowseResponse.totalChildCount)
	    		&& Objects.equal(this.lastRequestedPageNum, otherBrowseResponse.lastRequestedPageNum)
	    		&& Objects.equal(this.lastModifiedTime, otherBrowseResponse.lastModifiedTime)
	    		&& Objects.equal(this.isDirty, otherBrowseResponse.isDirty)
	    		&& super.equals(other);
	}
	
	@Override
	public int hashCode() 
	{
		// Combines the base hash with the four own fields, which matches equals as long as the
		// base hashCode matches the base equals.
		return java.util.Objects.hash(super.hashCode(), totalChildCount, lastRequestedPageNum, lastModifiedTime, isDirty);
	}
	  
	@Override
	public String toString() 
	{
		return Objects.toStringHelper(this).add("totalChildCount", totalChildCount)
				.add("lastRequestedPageNum", lastRequestedPageNum)
				.add("lastModifiedTime", lastModifiedTime)
				.add("isDirty", isDirty)
				.add("statusCode", statusCode)
				.add("childNodes", childNodes)
				.toString();		    		    
	}
}
