/*
 * Effective policy whose operation type is fixed to SHARE; it adds a user type to the id, tags,
 * compiled date and rule list passed to EffectivePolicy. Instances come only from the Builder. The
 * Builder can start empty for Jackson, from a CompiledPolicy whose operation type must be SHARE,
 * or from an existing EffectiveSharingPolicy. build() hands the collected values to the superclass
 * constructor. Equality, hashing and text use only the policy id, user type and policy tag.
 */
package com.hp.cmx.model.policy.restrictions;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.UserType;
import com.hp.cmx.model.policy.compiled.CompiledPolicy;
import com.hp.cmx.model.policy.compiled.CompiledPolicyRule;
import com.hp.cmx.model.policy.compiled.CompiledSharingRule;
import com.hp.cmx.model.policy.compiled.EffectivePolicy;
import com.hp.cmx.model.policy.compiled.EffectivePolicyId;
import com.hp.cmx.model.policy.compiled.OperationType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * EffectivePolicy for the Sharing Operation Type.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = EffectiveSharingPolicy.Builder.class)
public final class EffectiveSharingPolicy extends EffectivePolicy<CompiledSharingRule> {

    private final UserType userType;

    private EffectiveSharingPolicy(final Builder builder) {
        // The operation type passed up is always SHARE, whatever the builder was given.
        super(builder.effectivePolicyId, builder.policyTag, builder.rulesTag, OperationType.SHARE,
                builder.compiledDate, builder.rules);

        this.userType = builder.userType;
    }

    @JsonProperty
    public UserType getUserType() {
        return this.userType;
    }

    @Override
    public boolean equals(final Object other) {

        if (null == other) {
            return false;
        }
        if (this.getClass() != other.getClass()) {
            return false;
        }

        final EffectiveSharingPolicy otherPolicy = (EffectiveSharingPolicy) other;

        // Rules, rules tag and compiled date play no part here, so two policies with the same id,
        // user type and tag are equal even if their rules differ.
        return Objects.equal(this.effectivePolicyId, otherPolicy.effectivePolicyId)
                && Objects.equal(this.userType, otherPolicy.userType)
                && Objects.equal(this.policyTag, otherPolicy.policyTag);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares.
        return Objects.hashCode(this.effectivePolicyId, this.userType, this.policyTag);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("effectivePolicyId", this.effectivePolicyId)
                .add("userType", this.userType).add("policyTag", this.policyTag).toString();
    }

    public static class Builder {

        private EffectivePolicyId effectivePolicyId;
        private String policyTag;
        private String rulesTag;
        private Date compiledDate;
        /**
         * Defaults to UNKNOWN so a policy built without a user type still has a non-null value.
         */
        private UserType userType = UserType.UNKNOWN;
        private List<CompiledSharingRule> rules;

        public Builder() {

        }

        /**
         * Rejects a compiled policy of any other operation type with IllegalArgumentException.
         * Otherwise it takes only the compiled date, user type and rules, leaving the id and both
         * tags null until they are set.
         */
        public Builder(final CompiledPolicy policy) {

            if (policy.getOptions().getOperationType() != OperationType.SHARE) {
                throw new IllegalArgumentException("EffectiveSharingPolicy incompatible with type: "
                        + policy.getOptions().getOperationType());
            }

            this.compiledDate = policy.getCompiledDate();
            this.userType = policy.getOptions().getUserType();
            // Each rule is cast to CompiledSharingRule, so a rule of another class inside a SHARE
            // policy raises ClassCastException. The rules go into a new list, so later additions
            // to the compiled policy's own list do not reach this builder.
            this.rules = new ArrayList<CompiledSharingRule>();
            for (final CompiledPolicyRule rule : policy.getRules()) {
                this.rules.add((CompiledSharingRule) rule);
            }
        }

        /**
         * Copies the policy tag, rules tag, compiled date, user type and rules. The policy id
         * starts out null.
         */
        public Builder(final EffectiveSharingPolicy policy) {
            this.policyTag = policy.getPolicyTag();
            this.rulesTag = policy.getRulesTag();
            this.compiledDate = policy.getCompiledDate();
            this.userType = policy.getUserType();
            this.rules = policy.getRules();
        }

        @JsonProperty
        public Builder effectivePolicyId(final EffectivePolicyId effectivePolicyId) {
            this.effectivePolicyId = effectivePolicyId;
            return this;
        }

        @JsonProperty
        public Builder policyTag(final String policyTag) {
            this.policyTag = policyTag;
            return this;
        }

        @JsonProperty
        public Builder rulesTag(final String rulesTag) {
            this.rulesTag = rulesTag;
            return this;
        }

        @JsonIgnore
        public Builder compiledDate(final Date compiledDate) {
            // A null date leaves the current value in place. A non-null one is copied, so later
            // changes to the caller's Date object do not show through.
            if (null != compiledDate) {
                this.compiledDate = new Date(compiledDate.getTime());
            }
            return this;
        }

        /**
         * Does nothing with its argument: the built policy is SHARE regardless, so any value
         * passed here is ignored.
         */
        @JsonIgnore
        public Builder operationType(final OperationType operationType) {
            return this;
        }

        @JsonProperty
        public Builder userType(final UserType userType) {
            this.userType = userType;
            return this;
        }

        @JsonProperty
        public Builder rules(final Collection<CompiledSharingRule> rules) {
            // Null leaves the earlier list in place; otherwise the collection, of any Collection
            // type, is copied into a new list.
            if (null != rules) {
                this.rules = new ArrayList<CompiledSharingRule>(rules);
            }
            return this;
        }

        public EffectiveSharingPolicy build() {
            return new EffectiveSharingPolicy(this);
        }
    };
}
