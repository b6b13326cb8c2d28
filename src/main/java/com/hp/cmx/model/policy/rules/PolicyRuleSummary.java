/*
 * Holds the short form of one policy rule, as used in rule listings: its identifier, type, name,
 * description, sequence number and lock status. Instances are immutable. They are made either by
 * Jackson through the nested Builder or in code from a full PolicyRule via Builder(PolicyRule).
 * The sequence number is read and written as "seqNum", the other fields use their bean names, and
 * null fields are left out of output.
 */
package com.hp.cmx.model.policy.rules;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.policy.PolicyType;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = PolicyRuleSummary.Builder.class)
public final class PolicyRuleSummary {
    private final Id ruleId;
    private final PolicyType ruleType;
    private final String ruleName;
    private final String description;
    private final int sequenceNumber;
    private final PolicyRuleLockStatus lockStatus;

    private PolicyRuleSummary(Builder builder) {
        ruleId = builder.ruleId;
        ruleType = builder.ruleType;
        sequenceNumber = builder.sequenceNumber;
        lockStatus = builder.lockStatus;
        ruleName = builder.ruleName;
        description = builder.description;
    }

    @JsonProperty
    public Id getRuleId() {
        return ruleId;
    }

    @JsonProperty
    public PolicyType getRuleType() {
        return ruleType;
    }

    /**
     * Because the field is an int, a summary always carries a number, and it is 0 when none was
     * supplied.
     */
    @JsonProperty("seqNum")
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    @JsonProperty
    public PolicyRuleLockStatus getLockStatus() {
        return lockStatus;
    }

    @JsonProperty
    public String getRuleName() {
        return ruleName;
    }

    @JsonProperty
    public String getDescription() {
        return description;
    }

    /**
     * Identity rests on ruleId alone, so two summaries of the same rule with different names or
     * sequence numbers are equal and hash alike.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (getClass() != other.getClass()) {
            return false;
        }

        PolicyRuleSummary otherRule = (PolicyRuleSummary)other;

        return Objects.equal(this.ruleId, otherRule.ruleId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(ruleId);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("ruleId", ruleId)
                .add("ruleName", ruleName)
                .toString();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private Id ruleId;
        /**
         * These defaults apply when neither the input JSON nor the caller sets the field. An
         * explicit null from JSON or from a caller still replaces them.
         */
        private PolicyType ruleType = PolicyType.UNKNOWN;
        private int sequenceNumber;
        private PolicyRuleLockStatus lockStatus = PolicyRuleLockStatus.UNKNOWN;
        private String ruleName;
        private String description;

        public Builder() {
        }

        /**
         * rule must not be null. The rule's sequence number is nullable, and when it is null the
         * summary's int keeps its default 0 instead of failing on unboxing.
         */
        public Builder(PolicyRule rule) {
            this.ruleId = rule.getRuleId();
            this.ruleType = rule.getRuleType();
            this.lockStatus = rule.getLockStatus();
            this.ruleName = rule.getRuleName();
            this.description = rule.getDescription();
            if (rule.getSequenceNumber() != null) {
                this.sequenceNumber = rule.getSequenceNumber();
            }
        }

        @JsonProperty
        public Builder ruleId(Id id) {
            this.ruleId = id;
            return this;
        }

        @JsonProperty
        public Builder ruleType(PolicyType ruleType) {
            this.ruleType = ruleType;
            return this;
        }

        @JsonProperty("seqNum")
        public Builder sequenceNumber(int seqNum) {
            this.sequenceNumber = seqNum;
            return this;
        }

        /**
         * Lets input give "locked": true or false instead of "lockStatus". Both methods write the
         * same field, so if both keys appear, the one applied last wins. Output always uses
         * "lockStatus".
         */
        @JsonProperty
        public Builder locked(boolean isLocked) {
            this.lockStatus = isLocked ? PolicyRuleLockStatus.LOCKED : PolicyRuleLockStatus.UNLOCKED;
            return this;
        }

        @JsonProperty
        public Builder lockStatus(PolicyRuleLockStatus lockStatus) {
            this.lockStatus = lockStatus;
            return this;
        }

        @JsonProperty
        public Builder ruleName(String ruleName) {
            this.ruleName = ruleName;
            return this;
        }

        @JsonProperty
        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public PolicyRuleSummary build() {
            return new PolicyRuleSummary(this);
        }
    }
}
