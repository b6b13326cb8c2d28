package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.policy.PolicyId;

/**
 * Both fields are final, so an instance never changes after build. Jackson creates it through
 * Builder.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder=APIPolicyInfo.Builder.class)
public final class APIPolicyInfo
{
	private final PolicyId policyId;
	private final String name;
	
	private APIPolicyInfo(Builder builder)
	{
		this.policyId = builder.policyId;
		this.name = builder.name;		
	}
	
	@JsonProperty
	public PolicyId getPolicyId()
	{
		return policyId;
	}
	
	@JsonProperty
	public String getName()
	{
		return name;
	}

	/**
	 * Check if objects are equal. Returns true if <tt>other</tt> is of the same
	 * class and has an equal policy id and name, and returns false otherwise.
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

		// Either field may be null; Objects.equal treats two nulls as equal.
		APIPolicyInfo otherAsset = (APIPolicyInfo)other;
		return Objects.equal(this.policyId, otherAsset.policyId) &&
				Objects.equal(this.name, otherAsset.name);
	}

	/**
	 * Generate a hashCode
	 */
	@Override
	public int hashCode()
	{
		// Uses the same fields as equals; keep the two in step.
		return Objects.hashCode(policyId,name);
	}
	
	@Override
	public String toString()
	{
		return Objects.toStringHelper(this).add("policyId", policyId).add("name", name).toString();
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder {
		
		private PolicyId policyId;
		private String name;
		
		public Builder(){
		}
		
        /**
         * Starts from an existing policy info so one field can be changed before building a new
         * one. The argument must not be null.
         */
        public Builder( APIPolicyInfo policyInfo )
        {
        	this.policyId = policyInfo.getPolicyId();
        	this.name = policyInfo.getName();
        }
		
		@JsonProperty
		public Builder policyId(PolicyId policyId) {
			this.policyId = policyId;
			return this;
		}
		
		@JsonProperty
		public Builder name(String name){
			this.name = name;
			return this;
		}
		
		public APIPolicyInfo build(){
			return new APIPolicyInfo(this);
		}
	}
}
