/*
 * Pairs a policy id and revision with that policy's rule list as an immutable value that Jackson
 * reads through its Builder. Equality and hashing use only the id and revision, never the rules.
 */
package com.hp.cmx.model.policy.rules;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.policy.PolicyId;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = FullPolicyRules.Builder.class)
public final class FullPolicyRules {

    private final PolicyId policyId;
    private final RevId policyRevId;
    private final List<PolicyRule> rules;

    private FullPolicyRules(Builder builder) {
        this.policyId = builder.policyId;
        this.policyRevId = builder.policyRevId;
        this.rules = builder.rules;
    }

    @JsonProperty
    public PolicyId getPolicyId() {
        return policyId;
    }

    @JsonProperty
    public RevId getPolicyRevId() {
        return policyRevId;
    }

    @JsonProperty
    public List<PolicyRule> getRules() {
        // Callers always receive a fresh list, empty when no rules were set, so changes to the
        // returned list never affect this object.
        if (this.rules == null) {
            return new ArrayList<PolicyRule>();
        } else {
            return new ArrayList<PolicyRule>(this.rules);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // The getClass comparison means only another FullPolicyRules can match; two instances with
        // the same id and revision are equal even when their rule lists differ.
        if (getClass() != other.getClass()) {
            return false;
        }
        final FullPolicyRules otherRules = (FullPolicyRules) other;
        return Objects.equal(this.policyId, otherRules.policyId)
                && Objects.equal(this.policyRevId, otherRules.policyRevId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(policyId, policyRevId);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("policyId", policyId)
                .add("policyRevId", policyRevId)
                .toString();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        private PolicyId policyId;
        private RevId policyRevId;
        /**
         * Starts as null, so a builder whose rules setter was never called, or was called only
         * with null, yields an object whose getRules returns an empty list.
         */
        private List<PolicyRule> rules = null;

        public Builder() {
        }

        public Builder(FullPolicyRules fullPolicyRules) {
            this.policyId = fullPolicyRules.getPolicyId();
            this.policyRevId = fullPolicyRules.getPolicyRevId();
            // getRules returns a copy, so the builder owns its own list and is never null after
            // this constructor.
            this.rules = fullPolicyRules.getRules();
        }

        @JsonProperty
        public Builder policyId(PolicyId policyId) {
            this.policyId = policyId;
            return this;
        }

        @JsonProperty
        public Builder policyRevId(RevId policyRevId) {
            this.policyRevId = policyRevId;
            return this;
        }

        @JsonProperty
        public Builder rules(List<PolicyRule> rules) {
            if (rules != null) {
                this.rules = new ArrayList<PolicyRule>(rules);
            }
            return this;
        }

        public FullPolicyRules build() {
            return new FullPolicyRules(this);
        }
    }
}
