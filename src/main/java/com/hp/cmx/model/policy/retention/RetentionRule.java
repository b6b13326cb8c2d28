/*
 * Defines a retention rule: a PolicyRule with a fixed RETENTION policy type plus a metric type and
 * an integer metric value. It can be created only through the nested Builder, which Jackson also
 * uses to deserialize it. The rule does no checking itself; RetentionPolicy.validateRules()
 * rejects rules with an UNKNOWN or high-water-mark metric type, a null or negative value, or a
 * repeated type.
 */
package com.hp.cmx.model.policy.retention;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.policy.PolicyId;
import com.hp.cmx.model.policy.PolicyType;
import com.hp.cmx.model.policy.rules.PolicyRule;
import com.hp.cmx.model.policy.rules.PolicyRuleLockStatus;

import javax.validation.constraints.NotNull;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = RetentionRule.Builder.class)
public final class RetentionRule extends PolicyRule {

    private final MetricType metricType;
    /**
     * May be null, because the builder does not require it; RetentionPolicy validation rejects
     * null and negative values.
     */
    private final Integer metricValue;

    /**
     * Private, so the only way to build a rule is Builder.build(). The policy type is always
     * RETENTION, whatever the input.
     */
    private RetentionRule(
            final RetentionRule.Builder builder
    ){
        super(builder.ruleId,
                builder.policyId,
                builder.policyRevId,
                PolicyType.RETENTION,
                builder.ruleName,
                builder.sequenceNumber,
                builder.lockStatus);
        this.metricType = builder.metricType;
        this.metricValue = builder.metricValue;
    }

    @JsonProperty
    public MetricType getMetricType() {
        return metricType;
    }

    @JsonProperty
    public Integer getMetricValue() {
        return metricValue;
    }

    /**
     * Unset lockStatus and metricType default to UNKNOWN. For metricType, that default is rejected
     * when the owning policy is validated.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        private Id ruleId;
        private PolicyId policyId;
        private RevId policyRevId;
        private String ruleName;
        private Integer sequenceNumber;
        private PolicyRuleLockStatus lockStatus = PolicyRuleLockStatus.UNKNOWN;
        private MetricType metricType = MetricType.UNKNOWN;
        private Integer metricValue;

        public Builder(){}

        public Builder(
                final RetentionRule rule
        ) {
            this.ruleId = rule.getRuleId();
            this.policyId = rule.getPolicyId();
            this.policyRevId = rule.getPolicyRevId();
            this.ruleName = rule.getRuleName();
            this.sequenceNumber = rule.getSequenceNumber();
            this.lockStatus = rule.getLockStatus();
            this.metricType = rule.getMetricType();
            this.metricValue = rule.getMetricValue();
        }

        @JsonProperty
        public Builder ruleId(
                final Id ruleId
        ){
            this.ruleId = ruleId;
            return this;
        }

        @NotNull
        @JsonProperty
        public Builder policyId(final PolicyId policyId) {
            this.policyId = policyId;
            return this;
        }

        @NotNull
        @JsonProperty
        public Builder policyRevId(final RevId policyRevId) {
            this.policyRevId = policyRevId;
            return this;
        }

        @JsonProperty
        public Builder ruleName(
                final String ruleName
        ){
            this.ruleName = ruleName;
            return this;
        }

        /**
         * Read from the JSON field "seqNum". The int parameter is boxed into the Integer field, so
         * a built rule has a null sequence number only if this setter is never called.
         */
        @JsonProperty("seqNum")
        public Builder sequenceNumber(
                final int sequenceNumber
        ){
            this.sequenceNumber = sequenceNumber;
            return this;
        }

        /**
         * Turns the JSON boolean "locked" into LOCKED or UNLOCKED. If the field is absent,
         * lockStatus keeps its UNKNOWN default.
         */
        @JsonProperty
        public Builder locked(
                final boolean locked
        ){
            this.lockStatus = locked ? PolicyRuleLockStatus.LOCKED : PolicyRuleLockStatus.UNLOCKED;
            return this;
        }

        /**
         * Hidden from JSON, so deserialized input can set the lock state only through "locked";
         * code can set any PolicyRuleLockStatus here, including UNKNOWN.
         */
        @JsonIgnore
        public Builder lockStatus(
                final PolicyRuleLockStatus lockStatus
        ){
            this.lockStatus = lockStatus;
            return this;
        }


        @JsonProperty
        public Builder metricType(
                final MetricType metricType
        ) {
            this.metricType = metricType;
            return this;
        }
        @JsonProperty
        public Builder metricValue(
                final Integer metricValue
        ) {
            this.metricValue = metricValue;
            return this;
        }


        /**
         * Does no validation, so a rule with an UNKNOWN metric type or a null value can be built
         * and is caught only by RetentionPolicy.validate().
         */
        public RetentionRule build(){
            return new RetentionRule(this);
        }

    }
}
