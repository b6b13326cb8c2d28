/*
 * Represents a single rule belonging to a policy revision and serves as the base class that
 * Jackson resolves into concrete rule types. The type comes from the JSON "ruleType" property:
 * SHARING, and any input without a recognized name, produces a plain PolicyRule, while other names
 * pick the listed subclasses. Objects are created through the Builder or through the protected
 * constructors that subclasses call. The JSON "locked" boolean is the only representation of lock
 * state, so on input it always maps to LOCKED or UNLOCKED. Equality depends only on ruleId.
 */
package com.hp.cmx.model.policy.rules;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.policy.PolicyId;
import com.hp.cmx.model.policy.PolicyType;
import com.hp.cmx.model.policy.backup.BackupRule;
import com.hp.cmx.model.policy.restrictions.SharingRestriction;
import com.hp.cmx.model.policy.retention.RetentionRule;
import com.hp.cmx.model.policy.serverbackup.ServerBackupRule;
import com.hp.cmx.model.policy.sync.SyncRule;
import com.hp.cmx.model.policy.systemresource.SystemResourceRule;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = PolicyRule.Builder.class)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl=PolicyRule.class, include = JsonTypeInfo.As.PROPERTY, property = "ruleType")
@JsonSubTypes({
    @JsonSubTypes.Type(value = SyncRule.class, name = "SYNC"),
    @JsonSubTypes.Type(value = SharingRestriction.class, name = "SHARING_SCOPE"),
    @JsonSubTypes.Type(value = PolicyRule.class, name = "SHARING"),
    @JsonSubTypes.Type(value = BackupRule.class, name = "BACKUP"),
    @JsonSubTypes.Type(value = RetentionRule.class, name = "RETENTION"),
    @JsonSubTypes.Type(value = ServerBackupRule.class, name = "SERVERBACKUP"),
    @JsonSubTypes.Type(value = SystemResourceRule.class, name = "SYSTEM_RESOURCE")
})
public class PolicyRule {

    // The id, policy id and revision are mutable through setters, so they can be assigned after
    // the rule is built.
    private Id ruleId;
    private PolicyId policyId;
    private RevId policyRevId;
    private final PolicyType ruleType;
    private final String ruleName;
    private final Integer sequenceNumber;
    private final PolicyRuleLockStatus lockStatus;
    protected String description;

    protected PolicyRule(Builder builder) {
        this.ruleId = builder.ruleId;
        this.policyId = builder.policyId;
        this.policyRevId = builder.policyRevId;
        this.ruleType = builder.ruleType;
        this.ruleName = builder.ruleName;
        this.sequenceNumber = builder.sequenceNumber;
        this.lockStatus = builder.lockStatus;
    }

    protected PolicyRule(Id ruleId, PolicyId policyId, RevId policyRevId, PolicyType ruleType, String ruleName, Integer sequenceNumber, PolicyRuleLockStatus lockStatus) {
        this.ruleId = ruleId;
        this.policyId = policyId;
        this.policyRevId = policyRevId;
        this.ruleType = ruleType;
        this.ruleName = ruleName;
        this.sequenceNumber = sequenceNumber;
        this.lockStatus = lockStatus;
    }

    public Id getRuleId() {
        return this.ruleId;
    }

    public void setRuleId(Id ruleId) {
        this.ruleId = ruleId;
    }

    @JsonProperty
    public PolicyId getPolicyId() {
        return this.policyId;
    }

    public void setPolicyId(PolicyId policyId) {
        this.policyId = policyId;
    }

    @NotNull
    @JsonProperty
    public RevId getPolicyRevId() {
        return this.policyRevId;
    }

    public void setPolicyRevId(RevId revId) {
        this.policyRevId = revId;
    }

    // Hidden from ordinary property output; on input the type name is read from the "ruleType"
    // property by the @JsonTypeInfo setting.
    @JsonIgnore
    public PolicyType getRuleType() {
        return ruleType;
    }

    /**
     * @return the ruleName
     */
    @Size(min = 0, max = 50)
    @JsonProperty
    public String getRuleName() {
        return ruleName;
    }

    /**
     * @return the description
     */
    @Size(min = 0, max = 255)
    @JsonProperty
    public String getDescription() {
        return description;
    }

    @JsonProperty("seqNum")
    public Integer getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Serialized "locked" flag; every status other than UNLOCKED counts as locked.
     *
     * @return locked
     */
    @JsonProperty
    public boolean getLocked() {
        // UNKNOWN and SYSTEM both serialize as locked=true. Reading that JSON back through
        // Builder.locked gives LOCKED, so those two statuses do not survive a JSON round trip.
        return (lockStatus != PolicyRuleLockStatus.UNLOCKED);
    }

    @JsonIgnore
    public PolicyRuleLockStatus getLockStatus() {
        return this.lockStatus;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // Requires the exact same class, so a subclass rule never equals a base PolicyRule even
        // when their ruleIds match. Two rules of the same class with null ruleIds are equal.
        if (getClass() != other.getClass()) {
            return false;
        }
        final PolicyRule otherRule = (PolicyRule) other;
        return Objects.equal(this.ruleId, otherRule.ruleId);
    }

    @Override
    public int hashCode() {
        // The hash follows ruleId, which setRuleId can change, so the hash of a rule moves
        // whenever its id is reassigned.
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
        private PolicyId policyId;
        private RevId policyRevId;
        /**
         * Defaults mean a rule built without ruleType or lock input carries UNKNOWN for both, and
         * getLocked reports an UNKNOWN lock status as locked.
         */
        private PolicyType ruleType = PolicyType.UNKNOWN;
        private String ruleName;
        private Integer sequenceNumber;
        private PolicyRuleLockStatus lockStatus = PolicyRuleLockStatus.UNKNOWN;

        public Builder() {}

        /**
         * Copies every field that the Builder holds; description is not among them.
         */
        public Builder(PolicyRule rule) {
            this.ruleId = rule.getRuleId();
            this.policyId = rule.getPolicyId();
            this.policyRevId = rule.getPolicyRevId();
            this.ruleType = rule.getRuleType();
            this.ruleName = rule.getRuleName();
            this.sequenceNumber = rule.getSequenceNumber();
            this.lockStatus = rule.getLockStatus();
        }

        @JsonProperty
        public Builder ruleId(Id ruleId) {
            this.ruleId = ruleId;
            return this;
        }

        @NotNull
        @JsonProperty
        public Builder policyId(PolicyId policyId) {
            this.policyId = policyId;
            return this;
        }

        @NotNull
        @JsonProperty
        public Builder policyRevId(RevId revId) {
            this.policyRevId = revId;
            return this;
        }

        @JsonProperty
        public Builder ruleName(String ruleName) {
            this.ruleName = ruleName;
            return this;
        }

        @JsonProperty("seqNum")
        public Builder sequenceNumber(int sequenceNumber) {
            this.sequenceNumber = sequenceNumber;
            return this;
        }

        @JsonProperty
        public Builder locked(boolean locked) {
            // Only two statuses can come from this method; SYSTEM and UNKNOWN can be set only
            // through lockStatus, which is hidden from JSON.
            this.lockStatus = locked ? PolicyRuleLockStatus.LOCKED : PolicyRuleLockStatus.UNLOCKED;
            return this;
        }

        @JsonIgnore
        public Builder lockStatus(PolicyRuleLockStatus lockStatus) {
            this.lockStatus = lockStatus;
            return this;
        }

        @JsonProperty
        public Builder ruleType(PolicyType ruleType) {
            this.ruleType = ruleType;
            return this;
        }

        /**
         * Always returns a base PolicyRule; subclasses need their own builders to produce their
         * own types.
         */
        public PolicyRule build() {
            return new PolicyRule(this);
        }
    }
}
