/*
 * Builds and validates retention policies whose type is always RETENTION_SESSION and whose
 * retention type is always SP, passing every other field from a Builder to the RetentionPolicy
 * superclass. Jackson deserializes JSON through the Builder; setters marked @JsonProperty receive
 * the properties, and build() creates the policy. validate() runs the superclass checks first,
 * then applies session-specific rules. The policy must not be applied to anything. Its rules must
 * cover seven metric types, with MOST_RECENT_MAX_TIME_FRAME equal to 7 and at least one other
 * metric above zero.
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
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = SessionRetentionPolicy.Builder.class)
public final class SessionRetentionPolicy extends RetentionPolicy {

    /**
     * The policy type and retention type are fixed here, so values passed to the Builder's
     * policyType or retentionType never reach the object.
     */
    private SessionRetentionPolicy(Builder builder) {
        super(builder.realmId, builder.parentNodeId, builder.policyId, builder.revId, PolicyType.RETENTION_SESSION, builder.status, builder.name, builder.description, builder.createdDate, builder.modifiedDate, builder.expirationDate, builder.createdBy,
                builder.modifiedBy, builder.parentPolicyId, builder.childPolicyId, builder.appliedTo, builder.appliedToType, builder.rules, RetentionType.SP);
    }

    @Override
    public boolean validate() {
        super.validate();

        // A session policy is rejected as soon as its appliedTo set holds any entry.
        if (getAppliedTo().isEmpty() == false) {
            throw new BadRequestException(CoreMessageCode.UnableApplyPolicy);
        }

        // The map is keyed by metric type, so if a type appears in several rules, the value of the
        // last one in list order wins.
        Map<MetricType, Integer> metricTypeValueHashMap = new HashMap<MetricType, Integer>();

        for (PolicyRule policyRule : this.getRules()) {
            // The cast assumes every rule is a RetentionRule; any other PolicyRule subclass stops
            // validation with a ClassCastException.
            RetentionRule retentionRule = (RetentionRule) policyRule;
            metricTypeValueHashMap.put(retentionRule.getMetricType(), retentionRule.getMetricValue());
        }

        // Seven metric types are required; the rules may also carry other types, which this check
        // ignores.
        List<MetricType> metricTypeArray = new ArrayList<MetricType>();
        metricTypeArray.add(MetricType.MOST_RECENT_MAX_TIME_FRAME);
        metricTypeArray.add(MetricType.RECENT_VERSIONS);
        metricTypeArray.add(MetricType.DAILY);
        metricTypeArray.add(MetricType.WEEKLY);
        metricTypeArray.add(MetricType.MONTHLY);
        metricTypeArray.add(MetricType.QUARTERLY);
        metricTypeArray.add(MetricType.YEARLY);

        // validate rules
        for (MetricType metricType : metricTypeArray) {
            if (!metricTypeValueHashMap.containsKey(metricType)) {
                throw new BadRequestException(CoreMessageCode.MissingRetentionRule, new String[] { metricType.toString() });
            }
        }

        // This pass walks the rule list rather than the map, so every MOST_RECENT_MAX_TIME_FRAME
        // rule must hold 7, including duplicates that the map collapsed.
        for (PolicyRule policyRule : this.getRules()) {
            RetentionRule retentionRule = (RetentionRule) policyRule;
            if (retentionRule.getMetricType() == MetricType.MOST_RECENT_MAX_TIME_FRAME) {
                if (retentionRule.getMetricValue() != 7) {
                    throw new BadRequestException(CoreMessageCode.InvalidMetricValue, new String[] { retentionRule.getMetricType().toString() });
                }
            }
        }

        // At least one metric other than MOST_RECENT_MAX_TIME_FRAME must be positive. For example,
        // with DAILY, WEEKLY, MONTHLY, QUARTERLY, YEARLY and RECENT_VERSIONS all at 0, validation
        // fails with InvalidRules, while WEEKLY at 4 is enough to pass.
        boolean isValidRules = false;
        for (Map.Entry<MetricType, Integer> entry : metricTypeValueHashMap.entrySet()) {
            if (entry.getKey() != MetricType.MOST_RECENT_MAX_TIME_FRAME && entry.getValue().intValue() > 0) {
                isValidRules = true;
            }
        }
        if (isValidRules == false) {
            throw new BadRequestException(CoreMessageCode.InvalidRules);
        }
        return true;
    }

    /**
     * Unknown JSON properties are skipped, and fields left unset keep their defaults: status and
     * appliedToType are UNKNOWN, everything else is null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        private Id realmId;
        private Id parentNodeId;
        private PolicyId policyId;
        private RevId revId;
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
        private EntityType appliedToType = EntityType.UNKNOWN;
        private List<PolicyRule> rules;

        public Builder() {
        }

        /**
         * Seeds the builder from an existing policy so a modified copy can be built; the
         * collections are taken directly from the getters.
         */
        public Builder(SessionRetentionPolicy policy) {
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
        public Builder realmId(Id realmId) {
            this.realmId = realmId;
            return this;
        }

        @JsonProperty
        public Builder parentNodeId(Id parentNodeId) {
            this.parentNodeId = parentNodeId;
            return this;
        }

        @JsonProperty
        public Builder policyId(PolicyId policyId) {
            this.policyId = policyId;
            return this;
        }

        @JsonProperty
        public Builder revId(RevId revId) {
            this.revId = revId;
            return this;
        }

        /**
         * Accepts the value and discards it, so JSON or callers setting a policy type cannot
         * override RETENTION_SESSION.
         */
        @JsonIgnore
        public Builder policyType(PolicyType policyType) {
            return this;
        }

        @JsonProperty
        public Builder status(PolicyStatus status) {
            this.status = status;
            return this;
        }

        /**
         * The constraints give a length of 1 to 50 characters; they take effect only where a
         * validator checks the builder.
         */
        @NotEmpty
        @Size(min = 1, max = 50)
        @JsonProperty
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        @NotEmpty
        @Size(min = 1, max = 255)
        @JsonProperty
        public Builder description(String description) {
            this.description = description;
            return this;
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder createdDate(Date createdDate) {
            // Keeps a private copy of the date so later changes to the caller's Date object do not
            // leak in; a null argument leaves the earlier value unchanged.
            if (createdDate != null) {
                this.createdDate = new Date(createdDate.getTime());
            }
            return this;
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder modifiedDate(Date modifiedDate) {
            // Same copying rule as createdDate: a null argument is ignored rather than clearing
            // the field.
            if (modifiedDate != null) {
                this.modifiedDate = new Date(modifiedDate.getTime());
            }
            return this;
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder expirationDate(Date expirationDate) {
            // Same copying rule as createdDate: a null argument is ignored rather than clearing
            // the field.
            if (expirationDate != null) {
                this.expirationDate = new Date(expirationDate.getTime());
            }
            return this;
        }

        @JsonProperty
        public Builder createdBy(UserObjectRef createdBy) {
            this.createdBy = createdBy;
            return this;
        }

        @JsonProperty
        public Builder modifiedBy(UserObjectRef modifiedBy) {
            this.modifiedBy = modifiedBy;
            return this;
        }

        @JsonProperty
        public Builder parentPolicyId(PolicyId parentPolicyId) {
            this.parentPolicyId = parentPolicyId;
            return this;
        }

        @JsonProperty
        public Builder childPolicyId(PolicyId childPolicyId) {
            this.childPolicyId = childPolicyId;
            return this;
        }

        @JsonProperty
        public Builder appliedTo(Collection<? extends BaseObjectRef> appliedTo) {
            // Copies the input into a new HashSet, which drops entries that are equal to each
            // other. A null argument keeps the previous set.
            if (appliedTo != null) {
                this.appliedTo = new HashSet<BaseObjectRef>(appliedTo);
            }
            return this;
        }

        @JsonProperty
        public Builder appliedToType(EntityType appliedToType) {
            this.appliedToType = appliedToType;
            return this;
        }

        @JsonProperty
        public Builder rules(List<PolicyRule> rules) {
            // Copies the list so the caller's list and the builder's list are independent; a null
            // argument keeps the previous rules.
            if (rules != null) {
                this.rules = new ArrayList<PolicyRule>(rules);
            }
            return this;
        }

        /**
         * Accepts the value and discards it, so the retention type stays SP regardless of input.
         */
        @JsonIgnore
        public Builder retentionType(RetentionType retentionType) {
            return this;
        }

        public SessionRetentionPolicy build() {
            return new SessionRetentionPolicy(this);
        }
    }
}
