/*
 * Carries the list of rule summaries for one revision of a policy, together with the policy and
 * revision identifiers. The Builder copies any list it is given, and getRules returns a fresh copy
 * on each call. As a result, neither the caller's list nor a returned list can change the stored
 * one. Jackson deserializes through the Builder.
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
@JsonDeserialize(builder = PolicyRules.Builder.class)
public final class PolicyRules {
    private final PolicyId policyId;
    private final RevId policyRevId;
    private final List<PolicyRuleSummary> rules;

    private PolicyRules(Builder builder) {
        policyId = builder.policyId;
        policyRevId = builder.policyRevId;
        rules = builder.rules;
    }

    @JsonProperty
    public PolicyId getPolicyId() {
        return policyId;
    }

    @JsonProperty
    public RevId getPolicyRevId() {
        return policyRevId;
    }

    /**
     * Returns an empty list instead of null, so serialization always emits a "rules" array even
     * though the class sets NON_NULL.
     */
    @JsonProperty
    public List<PolicyRuleSummary>
    getRules() {
        if (rules == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rules);
    }

    /**
     * Equality and hashCode use only policyId and policyRevId, so two instances for the same
     * revision compare equal whatever their rule lists hold.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (getClass() != other.getClass()) {
            return false;
        }

        PolicyRules otherRules = (PolicyRules) other;

        return Objects.equal(this.policyId, otherRules.policyId) &&
                Objects.equal(this.policyRevId, otherRules.policyRevId);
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
        private List<PolicyRuleSummary> rules = null;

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

        /**
         * A null argument is ignored and leaves any earlier list in place. With a fresh builder, a
         * null in input therefore ends up as an empty list from getRules.
         */
        @JsonProperty
        public Builder rules(List<PolicyRuleSummary> rules) {
            if (rules != null) {
                this.rules = new ArrayList<>(rules);
            }
            return this;
        }

        public PolicyRules build() {
            return new PolicyRules(this);
        }
    }
}
