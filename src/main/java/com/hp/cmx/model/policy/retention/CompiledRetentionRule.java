/*
 * Immutable value object for one retention rule, holding a metric type, its integer value, a rule
 * name and a lock status. Jackson builds it through the nested Builder: each setter records one
 * field, and build() hands the builder to the private constructor, which copies all four values
 * into final fields. Lock status is ignored by JSON on both the getter and the builder setter, so
 * it can only be set from code. Null fields are left out of the output, and unknown input
 * properties are skipped.
 */
package com.hp.cmx.model.policy.retention;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.policy.rules.PolicyRuleLockStatus;

import javax.validation.constraints.Size;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder=CompiledRetentionRule.Builder.class)
public final class CompiledRetentionRule {

    private final MetricType metricType;
    private final Integer metricValue;
    private final String ruleName;
    private final PolicyRuleLockStatus lockStatus;

    /**
     * Reads the builder's current values once, so later calls on the same builder do not change
     * this instance, and the builder can be reused to make another rule.
     */
    private CompiledRetentionRule(final Builder builder) {
        this.metricType = builder.metricType;
        this.metricValue = builder.metricValue;
        this.ruleName = builder.ruleName;
        this.lockStatus = builder.lockStatus;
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
     * Never serialized; together with the ignored builder setter this means a JSON round trip
     * always comes back with a null lock status.
     */
    @JsonIgnore
    public PolicyRuleLockStatus getLockStatus() {
        return lockStatus;
    }

    @Size(min = 0, max = 50)
    @JsonProperty
    public String getRuleName() {
        return ruleName;
    }

    public String toString() {
        return Objects.toStringHelper(this).
                add("metricType", metricType).
                add("metricValue", metricValue).
                add("ruleName", ruleName).
                add("lockStatus", lockStatus).
                toString();
    }

    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class Builder {
        private MetricType metricType;
        private Integer metricValue;
        private String ruleName;
        private PolicyRuleLockStatus lockStatus;

        @JsonProperty
        public Builder metricType(final MetricType metricType) {
            this.metricType = metricType;
            return this;
        }

        @JsonProperty
        public Builder metricValue(final Integer metricValue) {
            this.metricValue = metricValue;
            return this;
        }

        @JsonProperty
        public Builder ruleName(final String ruleName) {
            this.ruleName = ruleName;
            return this;
        }

        @JsonIgnore
        public Builder lockStatus(final PolicyRuleLockStatus lockStatus) {
            this.lockStatus = lockStatus;
            return this;
        }

        /**
         * Performs no checks, so any of the four fields may still be null in the result.
         */
        public CompiledRetentionRule build() {
            return new CompiledRetentionRule(this);
        }
    }
}
