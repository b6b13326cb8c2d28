package com.hp.cmx.model.policy.compiled;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

/**
 * A class representing an effective policy summary list.
 * 
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = EffectivePolicySummaryList.Builder.class)
public final class EffectivePolicySummaryList {
	
	private static final long serialVersionUID = 1L;
	
	private final List<EffectivePolicySummary> policies;

     /**
     * Default constructor.
     * 
     * @param builder - a {@link Builder} instance.
     */
    private EffectivePolicySummaryList(Builder builder) {
        // Holds the builder's list itself, and the getter returns that same list. Changes made
        // through it show up in this object.
        this.policies = builder.policies;
    }

    /**
     * Gets the policies.
     * 
     * @return the policies.
     */
    @JsonProperty
    public List<EffectivePolicySummary> getPolicies() {
        return policies;
    }
    
    /**
     * A builder class used to safely create an effective policy summary list.
     * 
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        /**
         * Starts empty, so a default build gives an empty list, not null.
         */
        private List<EffectivePolicySummary> policies = new ArrayList<EffectivePolicySummary>();
 
        /**
         * Default constructor.
         */
        public Builder() {
        }

        /**
         * Default constructor. Initialize the fields using the values of a
         * {@link EffectivePolicyList}.
         * 
         * @param list
         *            - a {@link EffectivePolicyList} instance.
         */
        public Builder(EffectivePolicyList list) {
            // Adds one summary per policy in list order. A null list throws NullPointerException.
            for (EffectivePolicy<?> policy : list) {
            	policies.add(new EffectivePolicySummary.Builder(policy).build());
            }
        }

        /**
         * Sets the policy summaries of the list.
         * 
         * @param policies
         *            - the list of effective policy summaries.
         * @return updated Builder instance.
         */
        @JsonProperty
        public Builder policies(List<EffectivePolicySummary> policies) {
            // Replaces the list rather than appending to it. Null is accepted, and then "policies"
            // is left out of the JSON.
            this.policies = policies;
            return this;
        }

        /**
         * Build and return an EffectivePolicySummaryList instance from this builder.
         * 
         * @return a new EffectivePolicySummaryList instance.
         */
        public EffectivePolicySummaryList build() {
            return new EffectivePolicySummaryList(this);
        }
    }
}
