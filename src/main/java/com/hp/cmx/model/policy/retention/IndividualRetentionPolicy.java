/*
 * Retention policy of the individual kind, whose constructor forwards every builder value to
 * RetentionPolicy while fixing the policy type to RETENTION_INDIVIDUAL and the retention type to
 * CMX. Jackson deserializes through the nested Builder, whose setters copy incoming dates and
 * collections before storing them. validate() runs the parent's checks and then its own rules:
 * appliedTo and appliedToType must agree, DAILY, MOST_RECENT_MAX_TIME_FRAME and RECENT_VERSIONS
 * rules must all be present, the time frame must equal the daily value, and weekly-or-longer
 * metrics are refused. Every failure is reported by throwing BadRequestException, never by
 * returning false.
 */
package com.hp.cmx.model.policy.retention;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.hp.cmx.model.metadata.BaseObjectRef;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.UserObjectRef;
import com.hp.cmx.model.policy.PolicyId;
import com.hp.cmx.model.policy.PolicyStatus;
import com.hp.cmx.model.policy.PolicyType;
import com.hp.cmx.model.policy.rules.PolicyRule;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder=IndividualRetentionPolicy.Builder.class)
public final class IndividualRetentionPolicy extends RetentionPolicy {

    /**
     * The builder's policyType and retentionType setters do nothing, so whatever JSON or a caller
     * passes for them, these two constants are what the policy gets.
     */
    private IndividualRetentionPolicy(final Builder builder) {
        super(builder.realmId,
                builder.parentNodeId,
                builder.policyId,
                builder.revId,
                PolicyType.RETENTION_INDIVIDUAL,
                builder.status,
                builder.name,
                builder.description,
                builder.createdDate,
                builder.modifiedDate,
                builder.expirationDate,
                builder.createdBy,
                builder.modifiedBy,
                builder.parentPolicyId,
                builder.childPolicyId,
                builder.appliedTo,
                builder.appliedToType,
                builder.rules,
                RetentionType.CMX);
    }

    /**
     * Validates integrity of policy data.
     * @return true if valid, exception if not.
     * @throws BadRequestException if the policy data is invalid
     */
    @Override
    public boolean validate() {
        // Parent checks run first, so their exceptions take priority over every check below.
        super.validate();
        // Collects each rule's metric type and value; if two rules share a type, the later one in
        // the list overwrites the earlier, so duplicates are not reported.
        final Map<MetricType, Integer> metricTypeValueHashMap = new HashMap<>();

        // An empty target set is only allowed with type UNKNOWN; a concrete type with no targets
        // is refused here.
        if (this.getAppliedTo().isEmpty() && this.getAppliedToType() != EntityType.UNKNOWN) {
            throw new BadRequestException(CoreMessageCode.InvalidAppliedTo);
        }
        // The reverse case: targets are given but their type is still UNKNOWN.
        if (!this.getAppliedTo().isEmpty() && this.getAppliedToType() == EntityType.UNKNOWN) {
            throw new BadRequestException(CoreMessageCode.InvalidEntityType);
        }

        for (PolicyRule policyRule: this.getRules()) {
            // Every rule must be a RetentionRule; any other PolicyRule fails this cast with
            // ClassCastException rather than BadRequestException.
            final RetentionRule retentionRule = (RetentionRule) policyRule;
            metricTypeValueHashMap.put(retentionRule.getMetricType(), retentionRule.getMetricValue());
        }

        //All required rules must be present
        List<MetricType> metricTypeArray = new ArrayList<>();
        // The required types are checked in this order, so a policy missing both DAILY and
        // RECENT_VERSIONS reports DAILY.
        metricTypeArray.add(MetricType.DAILY);
        metricTypeArray.add(MetricType.MOST_RECENT_MAX_TIME_FRAME);
        metricTypeArray.add(MetricType.RECENT_VERSIONS);

        for (MetricType metricType : metricTypeArray) {
            if (!metricTypeValueHashMap.containsKey(metricType)) {
                // The missing type's name is passed as the message argument.
                throw new BadRequestException(CoreMessageCode.MissingRetentionRule, new String[]{metricType.toString()});
            }
        }

        // HashMap iteration order is not defined, so when several entries are invalid, which of
        // the exceptions below is thrown can vary.
        for (final Map.Entry<MetricType, Integer> entry: metricTypeValueHashMap.entrySet()) {
            // daily value must be >= 1
            if (entry.getKey() == MetricType.DAILY && entry.getValue() < 1) {
                // A DAILY value of 0 or less is refused; a null DAILY value fails earlier with
                // NullPointerException when it is unboxed for the comparison.
                throw new BadRequestException(CoreMessageCode.InvalidDailyValue);
            }
            // MAX_TIME_FRAME must be == daily_value
            else if (entry.getKey() == MetricType.MOST_RECENT_MAX_TIME_FRAME && !entry.getValue().equals(metricTypeValueHashMap.get(MetricType.DAILY))) {
                // Example: DAILY 7 with MOST_RECENT_MAX_TIME_FRAME 7 passes, while DAILY 7 with 30
                // fails here naming MOST_RECENT_MAX_TIME_FRAME; a null time-frame value throws
                // NullPointerException from equals instead.
                throw new BadRequestException(CoreMessageCode.InvalidMetricValue, new String[]{entry.getKey().toString()});
            }
            // weekly/monthly/quarterly/yearly must not be present
            else if (entry.getKey() == MetricType.WEEKLY
                    || entry.getKey() == MetricType.MONTHLY
                    || entry.getKey() == MetricType.QUARTERLY
                    || entry.getKey() == MetricType.YEARLY) {
                // Any WEEKLY, MONTHLY, QUARTERLY or YEARLY rule is refused; other types such as
                // DELETED_ASSETS_RETENTION_DAYS, UNKNOWN or the HWM kinds pass this loop
                // unchecked.
                throw new BadRequestException(CoreMessageCode.InvalidMetricType, new String[]{entry.getKey().toString()});
            }
        }


        // Reached only when every check has passed.
        return true;
    }


    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class Builder {
        private Id realmId;
        private Id parentNodeId;
        private PolicyId policyId;
        private RevId revId;
        /**
         * Used when the field is never set, from JSON or from code.
         */
        private PolicyStatus status = PolicyStatus.UNKNOWN;
        private String name;
        private String description;
        private Date createdDate;
        private Date modifiedDate;
        private Date expirationDate;
        private UserObjectRef createdBy;
        private UserObjectRef modifiedBy;
        private PolicyId parentPolicyId;
        private PolicyId childPolicyId;
        private Set<BaseObjectRef> appliedTo;
        /**
         * The UNKNOWN default matches an empty or unset appliedTo under the agreement rule in
         * validate().
         */
        private EntityType appliedToType = EntityType.UNKNOWN;
        private List<PolicyRule> rules;

        public Builder() {
        }

        /**
         * Starts a builder from an existing policy so that it can be changed and rebuilt; the
         * getters' results are assigned directly, without the defensive copies the setters make.
         */
        public Builder(final IndividualRetentionPolicy policy) {
            this.realmId = policy.getRealmId();
            this.parentNodeId = policy.getParentNodeId();
            this.policyId = policy.getPolicyId();
            this.revId = policy.getRevId();
            this.status = policy.getStatus();
            this.name = policy.getName();
            this.description = policy.getDescription();
            this.createdDate = policy.getCreatedDate();
            this.modifiedDate = policy.getModifiedDate();
            this.expirationDate = policy.getExpirationDate();
            this.createdBy = policy.getCreatedBy();
            this.modifiedBy = policy.getModifiedBy();
            this.parentPolicyId = policy.getParentPolicyId();
            this.childPolicyId = policy.getChildPolicyId();
            this.appliedTo = policy.getAppliedTo();
            this.appliedToType = policy.getAppliedToType();
            this.rules = policy.getRules();
        }

        @JsonProperty
        public Builder realmId(final Id realmId) {
            this.realmId = realmId;
            return this;
        }

        @JsonProperty
        public Builder parentNodeId(final Id parentNodeId) {
            this.parentNodeId = parentNodeId;
            return this;
        }

        @JsonProperty
        public Builder policyId(final PolicyId policyId) {
            this.policyId = policyId;
            return this;
        }

        @JsonProperty
        public Builder revId(final RevId revId) {
            this.revId = revId;
            return this;
        }

        /**
         * Ignored both in JSON and in code; the constructor always uses RETENTION_INDIVIDUAL.
         */
        @JsonIgnore
        public Builder policyType(final PolicyType policyType) {
            return this;
        }

        @JsonProperty
        public Builder status(final PolicyStatus status) {
            this.status = status;
            return this;
        }

        /**
         * Constraint annotations declare the name required and 1 to 50 characters long.
         */
        @NotEmpty
        @JsonProperty
        @Size(min = 1, max = 50)
        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        /**
         * Constraint annotations declare the description required and 1 to 255 characters long.
         */
        @NotEmpty
        @JsonProperty
        @Size(min = 1, max = 255)
        public Builder description(final String description) {
            this.description = description;
            return this;
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder createdDate(final Date createdDate) {
            // A null argument leaves any earlier value in place rather than clearing it; a
            // non-null date is copied, so later changes to the caller's Date do not reach the
            // builder.
            if (createdDate != null) {
                this.createdDate = new Date(createdDate.getTime());
            }
            return this;
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder modifiedDate(final Date modifiedDate) {
            // Same null and copy rules as createdDate.
            if (modifiedDate != null) {
                this.modifiedDate = new Date(modifiedDate.getTime());
            }
            return this;
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder expirationDate(final Date expirationDate) {
            // Same null and copy rules as createdDate.
            if (expirationDate != null) {
                this.expirationDate = new Date(expirationDate.getTime());
            }
            return this;
        }

        @JsonProperty
        public Builder createdBy(final UserObjectRef createdBy) {
            this.createdBy = createdBy;
            return this;
        }

        @JsonProperty
        public Builder modifiedBy(final UserObjectRef modifiedBy) {
            this.modifiedBy = modifiedBy;
            return this;
        }

        @JsonProperty
        public Builder parentPolicyId(final PolicyId parentPolicyId) {
            this.parentPolicyId = parentPolicyId;
            return this;
        }

        @JsonProperty
        public Builder childPolicyId(final PolicyId childPolicyId) {
            this.childPolicyId = childPolicyId;
            return this;
        }

        @JsonProperty
        public Builder appliedTo(final Collection<? extends BaseObjectRef> appliedTo) {
            if (appliedTo != null) {
                // Copied into a new HashSet, which drops entries that are equal to each other; a
                // null argument keeps the earlier value.
                this.appliedTo = new HashSet<>(appliedTo);
            }
            return this;
        }

        @JsonProperty
        public Builder appliedToType(final EntityType appliedToType) {
            this.appliedToType = appliedToType;
            return this;
        }

        @JsonProperty
        public Builder rules(final List<PolicyRule> rules) {
            if (rules != null) {
                // Copied into a new list in the same order; that order decides which duplicate
                // metric type wins in validate().
                this.rules = new ArrayList<>(rules);
            }
            return this;
        }

        /**
         * Ignored; the constructor always uses RetentionType.CMX.
         */
        @JsonIgnore
        public Builder retentionType(final RetentionType retentionType) {
            return this;
        }

        /**
         * Builds without calling validate(), so an invalid policy can be built and must be
         * validated as a separate step.
         */
        public IndividualRetentionPolicy build() {
            return new IndividualRetentionPolicy(this);
        }
    }
}
