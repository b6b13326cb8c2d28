/*
 * Wraps a list of retention policies for JSON exchange through Jackson. Input is read by the
 * nested Builder: its policies setter supplies the list, and its count setter discards its value.
 * Output writes the policies plus a count computed from the list size. The list is kept exactly as
 * passed to the builder, while every getter hands out a new copy, so equality, hashing and text
 * form all work on copies.
 */
package com.hp.cmx.model.retention;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.policy.retention.RetentionPolicy;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = RetentionPolicyList.Builder.class)
public final class RetentionPolicyList 
{
	private final List<RetentionPolicy> policies;
    private RetentionPolicyList(Builder builder) 
    {
        policies = builder.policies;
    }

    @JsonProperty
    public int getCount() {
    	// A list never set through the builder counts as zero, matching the empty list that
    	// getPolicies returns.
    	if ( policies == null ) return 0;
    	return policies.size();
    }
    
    @JsonProperty
    public List<RetentionPolicy> getPolicies() 
    {
    	// Null becomes an empty list, so callers never see null, and a list built without policies
    	// compares equal to one built with an empty list.
    	if ( policies == null ) return new ArrayList<RetentionPolicy>();
    	return new ArrayList<RetentionPolicy>(policies);
    }
     
    
    @Override
    public boolean equals(Object other) 
    {
        if (other == null) {
            return false;
        }

        if (getClass() != other.getClass()) {
            return false;
        }

        RetentionPolicyList otherRetentionPolicyList = (RetentionPolicyList) other;
        return Objects.equal(getPolicies(), otherRetentionPolicyList.getPolicies());
    }

    @Override
    public int hashCode() 
    {
        return Objects.hashCode(getPolicies());
    }

    @Override
    public String toString() 
    {
        return Objects.toStringHelper(this).omitNullValues().add("policies", getPolicies()).toString();
    }


    
    public static class Builder 
    {

    	private List<RetentionPolicy> policies;
        @JsonProperty
        public Builder policies(List<RetentionPolicy> policies) { this.policies = policies;	return this; }
        
        @JsonProperty
        public Builder count(int count) 
        {
        	// the count is derived from the policy list, so the given value is ignored
        	return this;
        }
        
        public RetentionPolicyList build() 
        {
            return new RetentionPolicyList(this);
        }
    }


}
