/*
 * Models a retention policy as a Policy whose policy type is always RETENTION, plus a retention
 * type and a list of rules. Instances are built through the nested Builder, which Jackson also
 * uses for deserialization. The nested type id resolver reads the "retentionType" property to pick
 * IndividualRetentionPolicy for CMX, SessionRetentionPolicy for SP and RetentionPolicy otherwise,
 * and writes that property back from the policy's retention type when serializing. validate() is a
 * separate step after build(): it rejects an UNKNOWN retention type and then checks every rule,
 * throwing BadRequestException on the first problem.
 */
package com.hp.cmx.model.policy.retention;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.hp.cmx.model.metadata.BaseObjectRef;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.UserObjectRef;
import com.hp.cmx.model.policy.Policy;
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

import org.apache.commons.lang.NotImplementedException;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * Because visible is true, Jackson also hands the "retentionType" property to the Builder after
 * the resolver picks the class, so the built object's retentionType field is filled from the same
 * JSON value that chose its subclass.
 */
@JsonTypeIdResolver(RetentionPolicy.RetentionPolicyTypeIdResolver.class)
@JsonTypeInfo(
        use = JsonTypeInfo.Id.CUSTOM,
        include = JsonTypeInfo.As.PROPERTY,
        property = "retentionType",
        visible = true
)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = RetentionPolicy.Builder.class)
public class RetentionPolicy extends Policy {

    private final RetentionType retentionType;

    /**
     * Passes policyType through unchanged, unlike the Builder constructor, which always uses
     * RETENTION.
     */
    protected RetentionPolicy(
            final Id realmId,
            final Id parentNodeId,
            final PolicyId policyId,
            final RevId revId,
            final PolicyType policyType,
            final PolicyStatus status,
            final String name,
            final String description,
            final Date createdDate,
            final Date modifiedDate,
            final Date expirationDate,
            final UserObjectRef createdBy,
            final UserObjectRef modifiedBy,
            final PolicyId parentPolicyId,
            final PolicyId childPolicyId,
            final Set<BaseObjectRef> appliedTo,
            final EntityType appliedToType,
            final List<PolicyRule> rules,
            final RetentionType retentionType
    ) {
        super(realmId,
                parentNodeId,
                policyId,
                revId,
                policyType,
                status,
                name,
                description,
                createdDate,
                modifiedDate,
                expirationDate,
                createdBy,
                modifiedBy,
                parentPolicyId,
                childPolicyId,
                appliedTo,
                appliedToType,
                rules);
        this.retentionType = retentionType;
    }

    /**
     * Forces PolicyType.RETENTION whatever the builder holds, because Builder.policyType()
     * discards its argument.
     */
    protected RetentionPolicy(final RetentionPolicy.Builder builder) {
        super(builder.realmId,
                builder.parentNodeId,
                builder.policyId,
                builder.revId,
                PolicyType.RETENTION,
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
                builder.rules);
        this.retentionType = builder.retentionType;
    }

    /**
     * Ignored as a plain property so that "retentionType" is not written twice; the type id
     * resolver already emits it.
     */
    @JsonIgnore
    public RetentionType getRetentionType() {
        return retentionType;
    }

    /**
     * Serialized under the JSON name "policyType" and always returns RETENTION, matching what the
     * Builder constructor passes to the superclass.
     */
    @JsonProperty(value = "policyType")
    @Override
    public PolicyType getApiPolicyType() {
        return PolicyType.RETENTION;
    }

    /**
     * Never returns false: every failure is thrown as BadRequestException, so callers treat a
     * normal return as success. The retention type is checked before any rule.
     */
    @Override
    public boolean validate(){
        if (getRetentionType() == RetentionType.UNKNOWN){
            throw new BadRequestException(CoreMessageCode.InvalidRetentionType);
        }

        //Validate Rules
        validateRules();

        return true;
    }

    /**
     * Checks each rule in list order and stops at the first failure. The per-rule checks run in a
     * fixed sequence (rule class, metric type known, value present and non-negative, not a
     * high-water-mark type, not a duplicate), so a rule with a negative value and a HWM type
     * reports InvalidMetricValue. The map's values are stored, but only its keys are consulted, to
     * detect a repeated metric type.
     */
    private void validateRules(){
        //Validate the Policy Rules
        Map<MetricType, Integer> metricTypeValueHashMap = new HashMap<>();
        for (final PolicyRule policyRule : getRules()) {

            if (!(policyRule instanceof RetentionRule)) {
                throw new BadRequestException(CoreMessageCode.RuleTypeMismatch);
            }

            RetentionRule retentionRule = (RetentionRule) policyRule;

            if (retentionRule.getMetricType() == MetricType.UNKNOWN) {
                throw new BadRequestException(CoreMessageCode.InvalidMetricType);
            }

            // The null test must come first, because the `< 0` comparison unboxes the Integer and
            // would throw NullPointerException on null. Zero is accepted.
            if (retentionRule.getMetricValue() == null ||
                    retentionRule.getMetricValue() < 0) {
                throw new BadRequestException(CoreMessageCode.InvalidMetricValue, new String[]{retentionRule.getMetricType().toString()});
            }

            // High-water-mark metric types cannot be supplied in a policy; any of these seven
            // types causes a rejection that names the type.
            if (retentionRule.getMetricType() == MetricType.QUARTERLY_HWM ||
                    retentionRule.getMetricType() == MetricType.WEEKLY_HWM ||
                    retentionRule.getMetricType() == MetricType.MONTHLY_HWM ||
                    retentionRule.getMetricType() == MetricType.YEARLY_HWM ||
                    retentionRule.getMetricType() == MetricType.MOST_RECENT_MAX_TIME_FRAME_HWM ||
                    retentionRule.getMetricType() == MetricType.DAILY_HWM ||
                    retentionRule.getMetricType() == MetricType.RECENT_VERSION_HWM
                    ) {
                throw new BadRequestException(CoreMessageCode.CannotCreateHighWaterMarks, new String[]{retentionRule.getMetricType().toString()});
            }

            // Example: two rules with the same non-HWM metric type both pass the earlier checks.
            // The first is stored in the map, and the second hits containsKey and fails with
            // DuplicateMetricType.
            if (metricTypeValueHashMap.containsKey(retentionRule.getMetricType())) {
                throw new BadRequestException(CoreMessageCode.DuplicateMetricType, new String[]{retentionRule.getMetricType().toString()});
            }
            else {
                metricTypeValueHashMap.put(retentionRule.getMetricType(), retentionRule.getMetricValue());
            }

        }

    }

    /**
     * Scans the rules linearly and returns true on the first rule whose id equals ruleId. It
     * returns false when no rule matches, including when the rule list is empty.
     */
    public boolean isExistRule(Id ruleId){

        for (final PolicyRule rule : getRules()) {

            if (rule.getRuleId().equals(ruleId)) {
                return true;
            }

        }

        return false;
    }

    /**
     * A mutable builder that is also Jackson's deserialization target for RetentionPolicy. Unset
     * status and appliedToType default to UNKNOWN, while retentionType has no default and stays
     * null until set.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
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
        private RetentionType retentionType;
        private List<PolicyRule> rules;

        public Builder() {}

        /**
         * Copies the policy's values as its getters return them, with no copying of collections or
         * dates here. By contrast, the rules() and appliedTo() setters copy their input into new
         * collections.
         */
        public Builder(
                final RetentionPolicy policy
        ) {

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
            this.retentionType = policy.getRetentionType();
            this.rules =  policy.getRules();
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

        @JsonIgnore
        public Builder policyType(final PolicyType policyType) {
            // Policy type is always RETENTION; the value is accepted and ignored
            return this;
        }

        @JsonProperty
        public Builder status(final PolicyStatus status) {
            this.status = status;
            return this;
        }

        @NotEmpty
        @JsonProperty
        @Size(min = 1, max = 50)
        public Builder name(final String name) {
            this.name = name;
            return this;
        }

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
            // A null argument leaves any earlier value in place rather than clearing it. A
            // non-null date is copied, so later changes to the caller's Date object do not reach
            // the builder. The other two date setters follow the same rule.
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
            // Copies into a new HashSet, so later changes to the caller's collection have no
            // effect and elements that are equal collapse into one. A null argument keeps the
            // previous value.
            if (appliedTo != null) {
                this.appliedTo = new HashSet<BaseObjectRef>(appliedTo);
            }
            return this;
        }

        @JsonProperty
        public Builder appliedToType(final EntityType appliedToType) {
            this.appliedToType = appliedToType;
            return this;
        }

        @JsonProperty
        public Builder retentionType(final RetentionType retentionType) {
            this.retentionType = retentionType;
            return this;
        }


        @JsonProperty
        public Builder rules(final List<PolicyRule> rules) {
            if (rules != null) {
                // Copies into a new ArrayList, keeping the caller's order and detaching the
                // builder from later changes to the caller's list. A null argument keeps the
                // previous value.
                this.rules = new ArrayList<>(rules);
            }
            return this;
        }



        /**
         * Performs no checks; call validate() on the result to enforce the retention type and rule
         * rules.
         */
        public RetentionPolicy build() {
            return new RetentionPolicy(this);
        }
    }

    // Maps the retentionType property to the matching RetentionPolicy subclass
    public static class RetentionPolicyTypeIdResolver implements TypeIdResolver {

        /**
         * Set by Jackson through init() and read only by idFromBaseType().
         */
        private JavaType baseType;

        @Override
        public void init(JavaType baseType) {
            this.baseType = baseType;
        }

        @Override
        public JsonTypeInfo.Id getMechanism() {
            return JsonTypeInfo.Id.CUSTOM;
        }

        @Override
        public String idFromValue(Object value) {
            return idFromValueAndType(value, value.getClass());
        }

        @Override
        public String idFromBaseType() {
            // Passes a null value, so this always returns "UNKNOWN" whatever the base type is.
            return idFromValueAndType(null, this.baseType.getRawClass());
        }

        /**
         * Maps a policy's retention type to its enum name: CMX gives "CMX", SP gives "SP", and
         * UNKNOWN or a null retention type gives "UNKNOWN". A null value also gives "UNKNOWN". Any
         * non-RetentionPolicy object throws IllegalStateException.
         */
        @Override
        public String idFromValueAndType(Object value, Class<?> suggestedType) {
            if (value == null) {
                return RetentionType.UNKNOWN.name();
            }
            if ((value instanceof RetentionPolicy)) {
                final RetentionPolicy policy = (RetentionPolicy) value;
                RetentionType type = policy.getRetentionType();
                if (type == RetentionType.CMX) {
                    return RetentionType.CMX.name();
                } else if (type == RetentionType.SP) {
                    return RetentionType.SP.name();
                } else {
                    return RetentionType.UNKNOWN.name();
                }
            }

            throw new IllegalStateException("Class " + suggestedType + " is not a valid RetentionPolicy type.");
        }

        @Override
        public JavaType typeFromId(String id) {
            throw new NotImplementedException();
        }

        /**
         * Matches the id without regard to case, so "sp" and "SP" both give
         * SessionRetentionPolicy. A null id, "UNKNOWN" or any other string falls through to the
         * base RetentionPolicy class rather than failing.
         */
        @Override
        public JavaType typeFromId(DatabindContext context, String id) {
            if (id != null)
            {
                if (id.equalsIgnoreCase(RetentionType.CMX.name())) {
                    return TypeFactory.defaultInstance().constructType(IndividualRetentionPolicy.class);
                }
                else if (id.equalsIgnoreCase(RetentionType.SP.name())) {
                    return TypeFactory.defaultInstance().constructType(SessionRetentionPolicy.class);
                }
            }
            return TypeFactory.defaultInstance().constructType(RetentionPolicy.class);
        }
    }



}
