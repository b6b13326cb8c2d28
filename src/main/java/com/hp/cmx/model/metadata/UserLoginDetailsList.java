/*
 * Holds a list of UserLoginDetails that Jackson reads through the nested Builder and writes
 * through the getters. The builder copies any list it is given, and the getters hand out fresh
 * copies. A list that was never set is stored as null but reported as an empty list with a count
 * of 0.
 */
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

@JsonInclude(JsonInclude.Include.NON_NULL) 
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonAutoDetect
@JsonDeserialize( builder = UserLoginDetailsList.Builder.class )
public final class UserLoginDetailsList 
{
	private final List< UserLoginDetails > entries;
	

	private UserLoginDetailsList( final UserLoginDetailsList.Builder bb )
	{
		// Takes the builder's list as is; the builder only ever replaces its list and never
		// changes one in place, so later builder calls leave this object's list untouched.
		this.entries = bb.entries;
		
	}
	
	@SuppressWarnings( "null" )
	@NotEmpty
	@JsonProperty
	public List< UserLoginDetails > getEntries()
	{
		if(entries == null)
		{
			// Returns a new empty list instead of null, so JSON output always has an entries array
			// despite NON_NULL.
			return new ArrayList<UserLoginDetails>();
		}
		return new ArrayList< UserLoginDetails >( this.entries );
	}
	
	/**
	 * Written to JSON as a count field next to entries; on reading it is ignored, because the
	 * builder has no count property and ignores unknown ones.
	 */
	@JsonProperty
	public int getCount()
	{ 
		
		if (entries == null)
		{return 0;}

		return entries.size();
	}

	@SuppressWarnings( "null" )
	@Override
	public boolean equals( final Object other )
	{
		if ( other == null )
		{
			return false;
		}
		if ( this.getClass() != other.getClass() )
		{
			return false;
		}

		final UserLoginDetailsList otherUserLoginDetailsList = ( UserLoginDetailsList ) other;
		// Compares the stored lists element by element, in order, and Objects.equal handles null
		// on either side.
		return Objects.equal( this.entries, otherUserLoginDetailsList.entries );
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode( this.entries );
	}
	
	@Override
	public String toString() 
	{
		return Objects.toStringHelper( this )
				.add( "entries", this.entries )
				.toString();
	}	

	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class Builder
	{
		private List< UserLoginDetails > entries;
		
		public Builder()
		{
			this.entries= null;
		}

		@NotEmpty
		@JsonProperty		
		public Builder entries( final List< UserLoginDetails > entries )
		{
			// A null argument keeps whatever list was set before instead of clearing it.
			if(entries != null) 
			{
				this.entries = new ArrayList< UserLoginDetails >( entries );
			}
			return this;
		}

		public UserLoginDetailsList build()
		{
			return new UserLoginDetailsList( this );
		}
	}
}
