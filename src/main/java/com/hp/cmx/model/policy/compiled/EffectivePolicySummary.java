package com.hp.cmx.model.policy.compiled;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * A class representing an effective policy summary.
 * 
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = EffectivePolicySummary.Builder.class)
public final class EffectivePolicySummary {
    /**
     * No field is validated, so any of them may be null. Null fields are left out of the JSON.
     */
    private final String rulesTag;
    private final String policyTag;
    
    private final EffectivePolicyId effectivePolicyId;
    private final OperationType operationType;

    /**
     * Default constructor.
     * 
     * @param builder
     *            - a {@link Builder} instance.
     */
    private EffectivePolicySummary(Builder builder) {
        // Copies references from the builder as they are, with no checks.
        this.effectivePolicyId = builder.effectivePolicyId;
        this.policyTag = builder.policyTag;
        this.rulesTag = builder.rulesTag;
        this.operationType = builder.operationType;
    }

    /**
     * Gets the rules tag.
     * 
     * @return the rules tag.
     */
    @JsonProperty
    public String getRulesTag() {
        return rulesTag;
    }

    /**
     * Gets the policy tag.
     * 
     * @return the policy tag.
     */
    @JsonProperty
    public String getPolicyTag() {
        return policyTag;
    }

    /**
     * Gets the effective policy ID.
     * 
     * @return the effective policy ID.
     */
    @JsonProperty
    public EffectivePolicyId getEffectivePolicyId() {
        return effectivePolicyId;
    }
    
    /**
     * Gets the operation type.
     * 
     * @return the operation type.
     */
    @JsonProperty
    public OperationType getOperationType() {
        return operationType;
    }


    /**
     * A builder class used to safely create an effective policy summary.
     * 
     */
    public static class Builder {
        private EffectivePolicyId effectivePolicyId;
        private String policyTag;
        private String rulesTag;
        private OperationType operationType;

        /**
         * Default constructor.
         */
        public Builder() {
        }

        /**
         * Default constructor. Initialize the fields using the values of a
         * {@link EffectivePolicy}.
         * 
         * @param policy
         *            - a {@link EffectivePolicy} instance.
         */
        public Builder(EffectivePolicy<?> policy) {
            // Takes the id, the tags and the operation type but none of the rules or the compiled
            // date. A null policy throws NullPointerException.
            this.effectivePolicyId = policy.getEffectivePolicyId();
            this.policyTag = policy.getPolicyTag();
            this.rulesTag = policy.getRulesTag();
            // The policy keeps its operation type out of its own JSON properties. The summary
            // exposes it as a regular property.
            this.operationType = policy.getOperationType();
        }

        /**
         * Sets the effective policy ID of the summary.
         * 
         * @param effectivePolicyId
         *            - the ID of the effective policy to which this summary
         *            corresponds.
         * @return updated Builder instance.
         */
        @JsonProperty
        public Builder effectivePolicyId(EffectivePolicyId effectivePolicyId) {
            this.effectivePolicyId = effectivePolicyId;
            return this;
        }

        /**
         * Sets the policy tag for the policies summary.
         * 
         * @param policyTag
         *            - the policyTag for the policies summary.
         * @return updated Builder instance.
         */
        @JsonProperty
        public Builder policyTag(String policyTag) {
            this.policyTag = policyTag;
            return this;
        }

        /**
         * Sets the rules tag.
         * 
         * @param rulesTag
         *            - the rules tag for the policies summary.
         * @return updated Builder instance.
         */
        @JsonProperty
        public Builder rulesTag(String rulesTag) {
            this.rulesTag = rulesTag;
            return this;
        }

        /**
         * Sets the operation type.
         * 
         * @param operationType
         *            - the operation type for the policies summary.
         * @return updated Builder instance.
         */
        @JsonProperty
        public Builder operationType(OperationType operationType) {
            this.operationType = operationType;
            return this;
        }

        /**
         * Build and return an EffectivePolicySummary instance from this
         * builder.
         * 
         * @return a new EffectivePolicySummary instance.
         */
        public EffectivePolicySummary build() {
            // Each call returns a new summary with the builder's current values.
            return new EffectivePolicySummary(this);
        }
    }
}
