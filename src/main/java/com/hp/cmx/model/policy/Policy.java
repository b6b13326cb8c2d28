package com.hp.cmx.model.policy;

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
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.BaseObjectRef;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.UserObjectRef;
import com.hp.cmx.model.policy.backup.BackupPolicy;
import com.hp.cmx.model.policy.retention.IndividualRetentionPolicy;
import com.hp.cmx.model.policy.retention.RetentionPolicy;
import com.hp.cmx.model.policy.retention.SessionRetentionPolicy;
import com.hp.cmx.model.policy.rules.PolicyRule;
import com.hp.cmx.model.policy.serverbackup.ServerBackupPolicy;
import com.hp.cmx.model.policy.sync.SyncPolicy;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.lang.NotImplementedException;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * A Policy.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = Policy.Builder.class)
@JsonTypeInfo(
    use = JsonTypeInfo.Id.CUSTOM,
    property="policyType",
    defaultImpl = Policy.class,
    include = JsonTypeInfo.As.PROPERTY,
    visible = true)
@JsonTypeIdResolver(Policy.PolicyTypeIdResolver.class)
public class Policy {

    /**
     * Cloud Resource Id.
     */
    private final Id realmId;
    /**
     * Parent Node Id.
     */
    private final Id parentNodeId;
    /**
     * Unique ID number for this policy.
     */
    private final PolicyId policyId;
    /**
     * Uniquely identifies a draft or published revision of this policy.
     */
    private final RevId revId;
    /**
     * The type of the policy.
     */
    private final PolicyType policyType;
    /**
     * This policy's status.
     */
    private final PolicyStatus status;
    /** The name of the policy. */
    private final String name;
    /** The description of the policy. */
    private final String description;
    /** The date this policy was created. */
    private final Date createdDate;
    /** The date this policy was last modified. */
    private final Date modifiedDate;
    /** The date this policy expires. */
    private final Date expirationDate;
    /** The user who created this policy. */
    private final UserObjectRef createdBy;
    /** The user who last modified this policy. */
    private final UserObjectRef modifiedBy;
    /** The Policy Id for the Parent Policy (or null if there is no Parent Policy). */
    private final PolicyId parentPolicyId;
    /** The Policy Id for the Child Policy (or null if there is no Child Policy). */
    private final PolicyId childPolicyId;
    /** Policy scope - The entity ids to which this policy applies. */
    private final Set<BaseObjectRef> appliedTo;
    /** Policy scope - The entity type to which this policy applies. */
    private final EntityType appliedToType;

    /**
     * The ordered policy rules.
     */
    private final List<PolicyRule> rules;

    /**
     * Initializes the object.
     *
     * @param builder the builder used to construct the object.
     */
    protected Policy(final Builder builder) {
        // Collections are stored as the builder holds them. The builder's setters already made
        // copies and the getters return copies, so callers never reach the stored set or list.
        this.realmId = builder.realmId;
        this.parentNodeId = builder.parentNodeId;
        this.policyId = builder.policyId;
        this.revId = builder.revId;
        this.policyType = builder.policyType;
        this.status = builder.status;
        this.name = builder.name;
        this.description = builder.description;
        this.createdDate = builder.createdDate;
        this.modifiedDate = builder.modifiedDate;
        this.expirationDate = builder.expirationDate;
        this.createdBy = builder.createdBy;
        this.modifiedBy = builder.modifiedBy;
        this.parentPolicyId = builder.parentPolicyId;
        this.childPolicyId = builder.childPolicyId;
        this.appliedTo = builder.appliedTo;
        this.appliedToType = builder.appliedToType;
        this.rules = builder.rules;
    }

    /**
     * Initializes the object.
     *
     * @param realmId the cloud resource id for this object.
     * @param nodeId the parent node id of this object.
     * @param policyId unique id for this object.
     * @param revId revision id for this object.
     * @param policyType the policy type.
     * @param status the policy status.
     * @param name the name of this policy.
     * @param description the description of this policy.
     * @param createdDate the create date of this policy.
     * @param modifiedDate the modified date of this policy.
     * @param expirationDate the expiration date of this policy.
     * @param createdBy the id of the user who created this policy
     * @param modifiedBy the id of the user who last modified this policy.
     * @param parentPolicyId the id of the parent policy for this policy (this can be null).
     * @param childPolicyId the id of the child policy for this policy (this can be null).
     * @param appliedTo the ids of the entities to which this policy applies.
     * @param appliedToType the type of entity to which this policy is applied.
     * @param rules the list of rules for this policy
     */
    protected Policy(
        final Id realmId,
        final Id nodeId,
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
        final List<PolicyRule> rules) {
        // Unlike the builder path, these arguments are stored as given, without copies. A Date,
        // set or list the caller changes later shows through in this object.
        this.realmId = realmId;
        this.parentNodeId = nodeId;
        this.policyId = policyId;
        this.revId = revId;
        this.policyType = policyType;
        this.status = status;
        this.name = name;
        this.description = description;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
        this.expirationDate = expirationDate;
        this.createdBy = createdBy;
        this.modifiedBy = modifiedBy;
        this.parentPolicyId = parentPolicyId;
        this.childPolicyId = childPolicyId;
        this.appliedTo = appliedTo;
        this.appliedToType = appliedToType;
        this.rules = rules;
    }

    /**
     * Cloud Resource Id.
     *
     * @return the cloud resource id.
     */
    @JsonProperty
    public Id getRealmId() {
        return realmId;
    }

    /**
     * Parent Node Id.
     *
     * @return the parent node id.
     */
    @JsonProperty
    public Id getParentNodeId() {
        return parentNodeId;
    }

    /**
     * Unique ID number for this policy.
     *
     * @return PolicyId
     */
    @JsonProperty
    public PolicyId getPolicyId() {
        return policyId;
    }

    /**
     * Uniquely identifies a draft or published revision of this policy.
     *
     * @return RevId
     */
    @JsonProperty
    public RevId getRevId() {
        return revId;
    }

    /**
     * Gets the policy type.
     *
     * @return PolicyType
     */
    @NotNull
    @JsonIgnore
    public PolicyType getPolicyType() {
        // Ignored as a regular property because the type-id resolver writes "policyType" itself.
        // With visible=true, Jackson also passes that property on to the builder's policyType
        // setter when reading.
        return policyType;
    }

    /**
     * The policy type the API reports. Protected, so Jackson skips it here, where the type-id
     * resolver writes "policyType"; a subclass whose type id is another property makes it public
     * and writes it under "policyType" itself.
     *
     * @return PolicyType
     */
    protected PolicyType getApiPolicyType() {
        return policyType;
    }

    /**
     * POST-construction policy-specific validation. A plain policy has no rules of its own beyond
     * the bean constraints; subclasses throw BadRequestException on a fault.
     *
     * @return true when valid
     */
    public boolean validate() {
        return true;
    }

    /**
     * Gets the status of this policy.
     *
     * @return the status
     */
    @JsonProperty
    public PolicyStatus getStatus() {
        return status;
    }

    /**
     * The name of the policy.
     *
     * @return the name.
     */
    @NotEmpty
    @Size(min = 0, max = 50)
    @JsonProperty
    public String getName() {
        return name;
    }

    /**
     * The description of this policy.
     *
     * @return the description.
     */
    @Size(min = 0, max = 255)
    @JsonProperty
    public String getDescription() {
        return description;
    }

    /**
     * The date this policy was created.
     *
     * @return a copy of the created date, or null if not set.
     */
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getCreatedDate() {
        // Returns a copy so callers cannot change the stored date through the returned object.
        if (createdDate == null) {
            return null;
        }
        return new Date(createdDate.getTime());
    }

    /**
     * The date this policy was last modified.
     *
     * @return a copy of the date it was last modified, or null if not set.
     */
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getModifiedDate() {
        if (modifiedDate == null) {
            return null;
        }
        return new Date(modifiedDate.getTime());
    }

    /**
     * The date this policy expires.
     *
     * @return a copy of the date this policy expires, or null if not set.
     */
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getExpirationDate() {
        if (expirationDate == null) {
            return null;
        }
        return new Date(expirationDate.getTime());
    }

    /**
     * The user who created this policy.
     *
     * @return the ref to the user who created the policy.
     */
    @JsonProperty
    public UserObjectRef getCreatedBy() {
        return createdBy;
    }

    /**
     * The user who last modified this policy.
     *
     * @return the ref to the user who last modified this policy.
     */
    @JsonProperty
    public UserObjectRef getModifiedBy() {
        return modifiedBy;
    }

    /**
     * Identifies the policy from which this policy inherits.
     *
     * @return the parentPolicyId.
     */
    @JsonProperty
    public PolicyId getParentPolicyId() {
        return parentPolicyId;
    }

    /**
     * Identifies the policy that inherits from this policy.
     *
     * @return the childPolicyId.
     */
    @JsonProperty
    public PolicyId getChildPolicyId() {
        return childPolicyId;
    }

    /**
     * Policy scope - The entity ids to which this policy applies.
     *
     * @return the appliedTo.
     */
    @JsonProperty
    public Set<BaseObjectRef> getAppliedTo() {
        // A missing set comes back as a new empty set. Under NON_NULL an empty set is still
        // written, e.g. "appliedTo": [].
        if (appliedTo == null) {
            return new HashSet<>();
        }
        return new HashSet<>(appliedTo);
    }

    /**
     * Policy scope - The entity type to which this policy applies.
     *
     * @return the appliedToType.
     */
    @JsonProperty
    public EntityType getAppliedToType() {
        return appliedToType;
    }

    /**
     * The ordered policy rules.
     *
     * @return the rules
     */
    @JsonProperty
    public List<PolicyRule> getRules() {
        // A missing list comes back as a new empty list. The copy keeps rule order.
        if (rules == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rules);
    }

    /**
     * Identity is policyId plus revId only; name, status, dates and rules are not compared. Two
     * revisions of one policy are unequal. An instance of a subclass never equals a plain Policy
     * because the exact classes must match. Two policies with both ids null are equal.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        if (this.getClass() != other.getClass()) {
            return false;
        }
        final Policy otherPolicy = (Policy) other;
        return Objects.equal(this.policyId, otherPolicy.policyId)
            && Objects.equal(this.revId, otherPolicy.revId);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal policies hash alike.
        return Objects.hashCode(policyId, revId);
    }

    @Override
    public String toString() {
        // Prints only the identity fields plus name and description.
        return Objects.toStringHelper(this)
            .add("policyId", policyId)
            .add("revId", revId)
            .add("name", name)
            .add("description", description)
            .toString();
    }

    /**
     * Builder for the Policy object.
     * If unknown properties are detected, that are not able to be mapped to a field then they are simply ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        private Id realmId;
        private Id parentNodeId;
        private PolicyId policyId;
        private RevId revId;
        private PolicyType policyType;
        /**
         * A builder starts with status UNKNOWN unless status is set, even to null.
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
         * A builder starts with appliedToType UNKNOWN unless it is set explicitly.
         */
        private EntityType appliedToType = EntityType.UNKNOWN;
        private List<PolicyRule> rules;

        public Builder() {
        }

        /**
         * Initializes the builder with the values of an existing policy.
         *
         * @param policy the policy to copy.
         */
        public Builder(final Policy policy) {
            // Copies through the getters, so dates and collections arrive as fresh copies. A null
            // appliedTo or rules on the source becomes an empty collection in the builder, so the
            // rebuilt policy holds empty rather than null collections.
            this.realmId = policy.getRealmId();
            this.parentNodeId = policy.getParentNodeId();
            this.policyId = policy.getPolicyId();
            this.revId = policy.getRevId();
            this.policyType = policy.getPolicyType();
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

        @NotEmpty
        @JsonProperty
        public Builder policyType(final PolicyType policyType) {
            this.policyType = policyType;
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

        /**
         * Sets a copy of the created date; a null value is ignored.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder createdDate(final Date createdDate) {
            // Because null is ignored, a date set earlier on this builder cannot be cleared
            // through this method.
            if (createdDate != null) {
                this.createdDate = new Date(createdDate.getTime());
            }
            return this;
        }

        /**
         * Sets a copy of the modified date; a null value is ignored.
         */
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

        /**
         * Sets a copy of the expiration date; a null value is ignored.
         */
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

        /**
         * Sets a copy of the entities this policy applies to; a null value is ignored.
         */
        @JsonProperty
        public Builder appliedTo(final Collection<? extends BaseObjectRef> appliedTo) {
            // Copying into a HashSet drops duplicate refs and does not keep their order.
            if (appliedTo != null) {
                this.appliedTo = new HashSet<>(appliedTo);
            }
            return this;
        }

        @JsonProperty
        public Builder appliedToType(final EntityType appliedToType) {
            this.appliedToType = appliedToType;
            return this;
        }

        /**
         * Sets a copy of the rules; a null value is ignored.
         */
        @JsonProperty
        public Builder rules(final List<PolicyRule> rules) {
            if (rules != null) {
                // The copy keeps the given order; later changes to the caller's list do not reach
                // the builder.
                this.rules = new ArrayList<>(rules);
            }
            return this;
        }

        /**
         * Builds an instance of the Policy.
         *
         * @return the Policy
         */
        public Policy build() {
            // Always creates the base Policy class.
            return new Policy(this);
        }
    }

    /**
     * Resolves the policy type id to the matching Policy subclass.
     */
    public static class PolicyTypeIdResolver implements TypeIdResolver {

        /**
         * Set by init and read only by idFromBaseType.
         */
        private JavaType baseType;

        @Override
        public void init(final JavaType baseType) {
            this.baseType = baseType;
        }

        @Override
        public JsonTypeInfo.Id getMechanism() {
            return JsonTypeInfo.Id.CUSTOM;
        }

        @Override
        public String idFromValue(final Object value) {
            return idFromValueAndType(value, value.getClass());
        }

        @Override
        public String idFromBaseType() {
            // No value is passed, so this always yields "UNKNOWN".
            return idFromValueAndType(null, baseType.getRawClass());
        }

        @Override
        public String idFromValueAndType(final Object value, final Class<?> suggestedType) {
            // The id comes from the policy's own policyType field, not from its Java class. A
            // policy with no type is written as "UNKNOWN".
            if (value == null) {
                return PolicyType.UNKNOWN.name();
            }
            if (value instanceof Policy) {
                final Policy policy = (Policy) value;
                final PolicyType policyType = policy.getPolicyType();
                if (policyType == null) {
                    return PolicyType.UNKNOWN.name();
                }
                return policyType.name();
            }
            // Any value that is not a Policy fails here.
            throw new IllegalStateException("Class " + suggestedType + " is not a Policy type.");
        }

        /**
         * Not supported; typeFromId(DatabindContext context, String id) is used instead.
         */
        @Override
        public JavaType typeFromId(final String id) {
            // Only the context form below is implemented; this form always throws.
            throw new NotImplementedException();
        }

        @Override
        public JavaType typeFromId(final DatabindContext context, final String id) {
            // Matches exact, case-sensitive enum names. Null, UNKNOWN, SHARING, SHARING_SCOPE,
            // SYSTEM_RESOURCE and any unrecognized id all fall back to the base Policy class. A
            // new subclass needs its own branch here or it is read back as a plain Policy.
            if (id != null) {
                if (id.equals(PolicyType.BACKUP.name())) {
                    return TypeFactory.defaultInstance().constructType(BackupPolicy.class);
                } else if (id.equals(PolicyType.SYNC.name())) {
                    return TypeFactory.defaultInstance().constructType(SyncPolicy.class);
                } else if (id.equals(PolicyType.RETENTION.name())) {
                    return TypeFactory.defaultInstance().constructType(RetentionPolicy.class);
                } else if (id.equals(PolicyType.RETENTION_INDIVIDUAL.name())) {
                    return TypeFactory.defaultInstance().constructType(IndividualRetentionPolicy.class);
                } else if (id.equals(PolicyType.RETENTION_SESSION.name())) {
                    return TypeFactory.defaultInstance().constructType(SessionRetentionPolicy.class);
                } else if (id.equals(PolicyType.SERVERBACKUP.name())) {
                    return TypeFactory.defaultInstance().constructType(ServerBackupPolicy.class);
                }
            }
            return TypeFactory.defaultInstance().constructType(Policy.class);
        }
    }
}
