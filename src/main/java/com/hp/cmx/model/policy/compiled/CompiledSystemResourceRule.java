package com.hp.cmx.model.policy.compiled;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.policy.PolicyType;
import com.hp.cmx.model.policy.systemresource.SystemResourceType;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

/**
 * A class representing a compiled system resource rule.
 * 
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = CompiledSystemResourceRule.Builder.class)
public final class CompiledSystemResourceRule extends CompiledPolicyRule {
    private final SystemResourceType systemResourceType;
    private final Integer resourceLimit;

    /**
     * Default constructor.
     * 
     * @param builder
     *            - a {@link Builder} instance.
     */
    private CompiledSystemResourceRule(Builder builder) {
        super(PolicyType.SYSTEM_RESOURCE, builder.sourceNodeId,
                builder.sourceNodePath, builder.sourceNodeType, builder.action,
                builder.locked);
        // No checks happen here. The getter constraints apply only when a validator is run on the
        // built rule.
        this.systemResourceType = builder.systemResourceType;
        this.resourceLimit = builder.resourceLimit;
    }

    /**
     * Gets the system resource to which the rule applies.
     * 
     * @return the systemResourceType
     */
    @NotNull
    @JsonProperty
    public SystemResourceType getSystemResourceType() {
        return systemResourceType;
    }

    /**
     * Gets the resource limit for the specified resource.
     * 
     * @return the resourceLimit
     */
    @Min(1)
    @Max(Integer.MAX_VALUE)
    @JsonProperty
    public Integer getResourceLimit() {
        return resourceLimit;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }

        CompiledSystemResourceRule otherRule = (CompiledSystemResourceRule) other;

        // getClass() must match exactly, and then the superclass fields, the resource type and the
        // limit must all be equal.
        return super.equals(otherRule)
                && Objects.equal(this.systemResourceType,
                        otherRule.systemResourceType)
                && Objects.equal(this.resourceLimit, otherRule.resourceLimit);
    }

    @Override
    public int hashCode() {
        // Keep these fields in step with equals so that equal rules always hash alike.
        return Objects.hashCode(super.getRuleType(), super.getAction(),
                this.systemResourceType, this.resourceLimit);
    }

    @Override
    public String toString() {
        // Uses the constant that the constructor also passes to the superclass, so it matches
        // getRuleType().
        return Objects.toStringHelper(this)
                .add("ruleType", PolicyType.SYSTEM_RESOURCE)
                .add("systemResourceType", this.systemResourceType)
                .add("resourceLimit", this.resourceLimit).toString();
    }

    /**
     * A builder class used to safely create System Resource Rules.
     * 
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private Id sourceNodeId;
        private String sourceNodePath;
        private EntityType sourceNodeType;
        /**
         * An unset action becomes UNKNOWN rather than null.
         */
        private PolicyAction action = PolicyAction.UNKNOWN;
        private Boolean locked = null;
        /**
         * Defaults to UNKNOWN so that a builder with no type set still yields a non-null type.
         */
        private SystemResourceType systemResourceType = SystemResourceType.UNKNOWN;
        /**
         * Stays null until set. A rule built without a limit has a null limit, which validation
         * accepts.
         */
        private Integer resourceLimit;

        /**
         * Default constructor.
         */
        public Builder() {
        }

        /**
         * Default constructor. Initialize the fields using the values of a
         * {@link CompiledSystemResourceRule}.
         * 
         * @param rule
         *            - a {@link CompiledSystemResourceRule} instance.
         */
        public Builder(CompiledSystemResourceRule rule) {
            this.sourceNodeId = rule.getSourceNodeId();
            this.sourceNodePath = rule.getSourceNodePath();
            this.sourceNodeType = rule.getSourceNodeType();
            this.action = rule.getAction();
            // Copies every field, including locked, and reads the rule's private fields directly.
            this.locked = rule.getLocked();
            this.systemResourceType = rule.systemResourceType;
            this.resourceLimit = rule.resourceLimit;
        }

        /**
         * Set the sourceNodeId for the rule.
         * 
         * @param sourceNodeId
         *            - The {@link Id} of the source node.
         * @return updated Builder instance.
         */
        @JsonIgnore
        public Builder sourceNodeId(Id sourceNodeId) {
            this.sourceNodeId = sourceNodeId;
            return this;
        }

        /**
         * Set the sourceNodePath for the rule.
         * 
         * @param sourceNodePath
         *            - The source node path.
         * @return updated Builder instance.
         */
        @JsonIgnore
        public Builder sourceNodePath(String sourceNodePath) {
            this.sourceNodePath = sourceNodePath;
            return this;
        }

        /**
         * Set the sourceNodeType for the rule.
         * 
         * @param sourceNodeType
         *            - The source node type.
         * @return updated Builder instance.
         */
        @JsonIgnore
        public Builder sourceNodeType(EntityType sourceNodeType) {
            this.sourceNodeType = sourceNodeType;
            return this;
        }

        /**
         * Set the action for the rule.
         * 
         * @param action
         *            - The action for operations matching this rule.
         * @return updated Builder instance.
         */
        @JsonProperty
        public Builder action(PolicyAction action) {
            this.action = action;
            return this;
        }

        /**
         * Set the system resource to be managed by this rule.
         * 
         * @param type
         *            - The system resource to be managed by this rule.
         * @return updated Builder instance.
         */
        @JsonProperty
        public Builder systemResourceType(SystemResourceType type) {
            // Accepts null, and a null type fails the @NotNull check once validated.
            this.systemResourceType = type;
            return this;
        }

        /**
         * Set the resource limit.
         * 
         * @param limit
         *            - the limit on the specified resource.
         * @return updated Builder instance.
         */
        @JsonProperty
        public Builder resourceLimit(Integer limit) {
            // No range check here. Values below 1 are caught only by validation of the built rule.
            this.resourceLimit = limit;
            return this;
        }

        /**
         * Set whether or not the rule is locked.
         * 
         * @param locked
         *            - whether or not the rule is locked.
         * @return updated Builder instance.
         */
        @JsonProperty
        public Builder locked(Boolean locked) {
            this.locked = locked;
            return this;
        }

        /**
         * Build and return a CompiledSystemResourceRule instance from this
         * builder.
         * 
         * @return a new CompiledSystemResourceRule instance.
         */
        public CompiledSystemResourceRule build() {
            return new CompiledSystemResourceRule(this);
        }
    }
}
