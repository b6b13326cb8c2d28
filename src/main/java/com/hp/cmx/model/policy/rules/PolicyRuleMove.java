/*
 * Describes a request to move one policy rule to a new sequence position. Only the policy revision
 * and the new sequence number travel in JSON; the rule and policy identifiers are kept out of JSON
 * in both directions and are filled in by code, through the builder or the setters. Jackson
 * creates instances through the nested Builder, whose JSON names match the getters' names.
 */
package com.hp.cmx.model.policy.rules;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.policy.PolicyId;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = PolicyRuleMove.Builder.class)
public final class PolicyRuleMove {
    /**
     * These two fields are final and come only from the builder, while ruleId and policyId stay
     * mutable so they can be set after the object is built.
     */
    private final RevId policyRevId;
    private final int newSequenceNumber;
    private Id ruleId;
    private PolicyId policyId;

    private PolicyRuleMove(Builder builder) {
        ruleId = builder.ruleId;
        policyId = builder.policyId;
        policyRevId = builder.policyRevId;
        newSequenceNumber = builder.newSequenceNumber;
    }

    @JsonIgnore
    public Id getRuleId() {
        return ruleId;
    }

    public void setRuleId(Id ruleId) {
        this.ruleId = ruleId;
    }

    @JsonIgnore
    public PolicyId getPolicyId() {
        return policyId;
    }

    public void setPolicyId(PolicyId policyId) {
        this.policyId = policyId;
    }

    @JsonProperty("policyRevId")
    @NotNull
    public RevId getPolicyRevId() {
        return policyRevId;
    }

    @JsonProperty("newSeqNum")
    @NotNull
    @Min(1)
    public int getNewSequenceNumber() {
        return newSequenceNumber;
    }


    /**
     * Two moves are equal when ruleId and newSequenceNumber match. policyId and policyRevId are
     * not compared, and hashCode uses the same two fields so it stays consistent with equals.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (getClass() != other.getClass()) {
            return false;
        }

        PolicyRuleMove otherRule = (PolicyRuleMove)other;

        return Objects.equal(this.ruleId, otherRule.ruleId) &&
                Objects.equal(this.newSequenceNumber, otherRule.newSequenceNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(ruleId, newSequenceNumber);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("ruleId", ruleId)
                .add("newSequenceNumber", newSequenceNumber)
                .toString();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private Id ruleId;
        private PolicyId policyId;
        private RevId policyRevId;
        private int newSequenceNumber;

        public Builder() {}

        /**
         * Copies all four values through the getters, so ruleMove must not be null. Building from
         * a copy gives a changed move without touching the original's final fields.
         */
        public Builder(PolicyRuleMove ruleMove) {
            this.ruleId = ruleMove.getRuleId();
            this.policyId = ruleMove.getPolicyId();
            this.policyRevId = ruleMove.getPolicyRevId();
            this.newSequenceNumber = ruleMove.getNewSequenceNumber();
        }

        @JsonIgnore
        public Builder ruleId(Id ruleId) {
            this.ruleId = ruleId;
            return this;
        }

        @JsonIgnore
        public Builder policyId(PolicyId policyId) {
            this.policyId = policyId;
            return this;
        }

        @JsonProperty("policyRevId")
        @NotNull
        public Builder policyRevId(RevId rev) {
            this.policyRevId = rev;
            return this;
        }

        @JsonProperty("newSeqNum")
        @NotNull
        public Builder newSequenceNumber(int newSequenceNumber) {
            this.newSequenceNumber = newSequenceNumber;
            return this;
        }

        public PolicyRuleMove build() {
            return new PolicyRuleMove(this);
        }
    }
}
