/*
 * Models a server-backup policy that is created only through its nested Builder and exposes only
 * getters. It adds locality, workspace, disabled and custom-schedule flags, pre- and post-backup
 * scripts, and references to a data host, schedule and retention policy to the common Policy
 * fields. The Builder collects values from chained setters, or from JSON properties when Jackson
 * uses the class-level builder binding. build() hands the builder to the private constructor,
 * which passes the shared fields to Policy with the type fixed to SERVERBACKUP. The
 * copy-constructor form of Builder lets a caller start from an existing policy, change some values
 * and build a new one.
 */
package com.hp.cmx.model.policy.serverbackup;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.hp.cmx.model.metadata.BaseObjectRef;
import com.hp.cmx.model.metadata.DataHostObjectRef;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.PolicyObjectRef;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScheduleObjectRef;
import com.hp.cmx.model.metadata.UserObjectRef;
import com.hp.cmx.model.policy.Policy;
import com.hp.cmx.model.policy.PolicyId;
import com.hp.cmx.model.policy.PolicyStatus;
import com.hp.cmx.model.policy.PolicyType;
import com.hp.cmx.model.policy.rules.PolicyRule;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Policy details for server policies based on the {@link com.hp.cmx.model.policy.PolicyType} SERVERBACKUP
 * <p/>
 * It can also be created using {@link com.hp.cmx.model.policy.serverbackup.ServerBackupPolicy.Builder}
 * <p/>
 * Make sure to add attributes to the builder, constructor and getters
 * <p/>
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ServerBackupPolicy.Builder.class)
public final class ServerBackupPolicy extends Policy {

    /**
     * Optional extra fields; any left unset on the builder stay null here (or false for the
     * booleans), and NON_NULL keeps the null ones out of serialized JSON.
     */
    private final LocalityId localityId;
    private final Id workspaceId;
    private boolean isDisabled;
    private final boolean hasCustomSchedule;

    private final String preBackupScript;
    private final String postBackupScript;
    private final DataHostObjectRef dataHostObjectRef;
    private final ScheduleObjectRef scheduleObjectRef;
    private final PolicyObjectRef retentionObjectRef;

    /**
     * Only reachable from Builder.build(); every value is carried across as it stands, with no
     * check for null or for the validation annotations declared on the builder.
     */
    private ServerBackupPolicy(Builder builder) {
        // The type argument is the constant SERVERBACKUP rather than a builder value, so every
        // instance reports that type whatever JSON or builder calls supplied.
        super(builder.realmId,
              builder.parentNodeId,
              builder.policyId,
              builder.revId,
              PolicyType.SERVERBACKUP,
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
        this.isDisabled = builder.isDisabled;
        this.localityId = builder.localityId;
        this.workspaceId = builder.workspaceId;
        this.postBackupScript = builder.postBackupScript;
        this.preBackupScript = builder.preBackupScript;
        this.hasCustomSchedule = builder.hasCustomSchedule;
        this.dataHostObjectRef = builder.dataHostObjectRef;
        this.scheduleObjectRef = builder.scheduleObjectRef;
        this.retentionObjectRef = builder.retentionObjectRef;
    }

    @JsonProperty
    public LocalityId getLocalityId() {
        return this.localityId;
    }

    @JsonProperty
    public Id getWorkspaceId() {
        return this.workspaceId;
    }

    /**
     * The explicit name keeps the JSON key identical to the isDisabled builder property, so
     * serialized output deserializes back through the builder.
     */
    @JsonProperty("isDisabled")
    public boolean getIsDisabled() {
        return isDisabled;
    }

    /**
     * Pinned to the same key the hasCustomSchedule builder method reads, giving the same round
     * trip.
     */
    @JsonProperty("hasCustomSchedule")
    public boolean getHasCustomSchedule() {
        return hasCustomSchedule;
    }

    @JsonProperty
    public String getPreBackupScript() {
        return this.preBackupScript;
    }

    @JsonProperty
    public String getPostBackupScript() {
        return this.postBackupScript;
    }


    @JsonProperty
    public DataHostObjectRef getDataHostObjectRef() {
        return this.dataHostObjectRef;
    }

    @JsonProperty
    public ScheduleObjectRef getScheduleObjectRef() {
        return this.scheduleObjectRef;
    }

    @JsonProperty
    public PolicyObjectRef getRetentionObjectRef() {
        return this.retentionObjectRef;
    }

    /**
     * Builder pattern to create a new {@link com.hp.cmx.model.policy.serverbackup.ServerBackupPolicy}
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        /**
         * Mirrors the Policy constructor arguments; all start null except status and
         * appliedToType.
         */
        private Id realmId;
        private Id parentNodeId;
        private PolicyId policyId;
        private RevId revId;
        /**
         * Default used when neither JSON nor a caller sets a status; an explicit status(null)
         * still overwrites it with null.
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
         * Same defaulting rule as status: UNKNOWN unless appliedToType is called, even with null.
         */
        private EntityType appliedToType = EntityType.UNKNOWN;
        private List<PolicyRule> rules;

        private LocalityId localityId;
        private Id workspaceId;
        private boolean isDisabled;
        private Id dataHostPermanentId;
        private boolean hasCustomSchedule;
        private Id schedulePermanentId;
        private Id retentionPermanentId;
        private String preBackupScript;
        private String postBackupScript;
        private DataHostObjectRef dataHostObjectRef;
        private ScheduleObjectRef scheduleObjectRef;
        private PolicyObjectRef retentionObjectRef;

        /**
         * Starts an empty builder for callers and for Jackson, which needs a no-argument
         * constructor to deserialize through the builder.
         */
        public Builder() {
        }

        /**
         * Seeds every field the private constructor reads from an existing policy, so a caller can
         * change a few values and build a modified copy; the policy type needs no copying because
         * it is always SERVERBACKUP. appliedTo and rules are assigned from the getters directly
         * rather than passed through their setters, so they skip the HashSet and ArrayList copies
         * those setters make.
         */
        public Builder(ServerBackupPolicy backupPolicy) {
            this.realmId = backupPolicy.getRealmId();
            this.parentNodeId = backupPolicy.getParentNodeId();
            this.policyId = backupPolicy.getPolicyId();
            this.revId = backupPolicy.getRevId();
            this.status = backupPolicy.getStatus();
            this.name = backupPolicy.getName();
            this.description = backupPolicy.getDescription();
            this.createdDate = backupPolicy.getCreatedDate();
            this.modifiedDate = backupPolicy.getModifiedDate();
            this.expirationDate = backupPolicy.getExpirationDate();
            this.createdBy = backupPolicy.getCreatedBy();
            this.modifiedBy = backupPolicy.getModifiedBy();
            this.parentPolicyId = backupPolicy.getParentPolicyId();
            this.childPolicyId = backupPolicy.getChildPolicyId();
            this.appliedTo = backupPolicy.getAppliedTo();
            this.appliedToType = backupPolicy.getAppliedToType();
            this.localityId = backupPolicy.getLocalityId();
            this.workspaceId = backupPolicy.getWorkspaceId();
            this.isDisabled = backupPolicy.getIsDisabled();
            this.hasCustomSchedule = backupPolicy.getHasCustomSchedule();
            this.preBackupScript = backupPolicy.getPreBackupScript();
            this.postBackupScript = backupPolicy.getPostBackupScript();
            this.dataHostObjectRef = backupPolicy.getDataHostObjectRef();
            this.scheduleObjectRef = backupPolicy.getScheduleObjectRef();
            this.retentionObjectRef = backupPolicy.getRetentionObjectRef();
            this.rules = backupPolicy.getRules();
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

        @JsonIgnore
        public Builder policyType(PolicyType policyType) {
            //Always SERVERBACKUP.
            return this;
        }

        @JsonProperty
        public Builder status(PolicyStatus status) {
            this.status = status;
            return this;
        }

        /**
         * The constraints declare a name of 1 to 50 characters, but they take effect only where a
         * validator checks this method; the setter and build() store any value, including null.
         */
        @NotEmpty
        @JsonProperty
        @Size(min = 1, max = 50)
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Same arrangement as name, with a 255-character limit for the description.
         */
        @NotEmpty
        @JsonProperty
        @Size(min = 1, max = 255)
        public Builder description(String description) {
            this.description = description;
            return this;
        }

        /**
         * The JSON value for this property is read with JsonDateDeserializer.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder createdDate(Date createdDate) {
            // Stores a copy of the Date so later changes to the caller's object do not reach the
            // builder; null is ignored rather than stored, so createdDate(d) followed by
            // createdDate(null) keeps d.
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
            // Same copy-and-ignore-null rule as createdDate.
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
            // Same copy-and-ignore-null rule as createdDate.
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
            // The collection is copied into a new HashSet, so entries that are equal collapse to
            // one (a list of three refs with two equal ones gives a set of two) and any original
            // ordering is lost; null leaves the current value, which is null unless the copy
            // constructor or an earlier call set it.
            if (appliedTo != null) {
                this.appliedTo = new HashSet<>(appliedTo);
            }
            return this;
        }

        @JsonProperty
        public Builder appliedToType(EntityType appliedToType) {
            this.appliedToType = appliedToType;
            return this;
        }

        //Optional.

        @JsonProperty
        public Builder localityId(LocalityId localityId) {
            this.localityId = localityId;
            return this;
        }

        @JsonProperty
        public Builder workspaceId(Id workspaceId) {
            this.workspaceId = workspaceId;
            return this;
        }

        /**
         * Jackson binds the JSON isDisabled key here, matching the name the getter writes.
         */
        @JsonProperty
        public Builder isDisabled(boolean isDisabled) {
            this.isDisabled = isDisabled;
            return this;
        }

        @JsonProperty("hasCustomSchedule")
        public Builder hasCustomSchedule(boolean hasCustomSchedule) {
            this.hasCustomSchedule = hasCustomSchedule;
            return this;
        }

        @JsonProperty
        public Builder preBackupScript(String preBackupScript) {
            this.preBackupScript = preBackupScript;
            return this;
        }

        @JsonProperty
        public Builder postBackupScript(String postBackupScript) {
            this.postBackupScript = postBackupScript;
            return this;
        }

        @JsonProperty
        public Builder dataHostObjectRef(DataHostObjectRef dataHostObjectRef) {
            this.dataHostObjectRef = dataHostObjectRef;
            return this;
        }

        @JsonProperty
        public Builder scheduleObjectRef(ScheduleObjectRef scheduleObjectRef) {
            this.scheduleObjectRef = scheduleObjectRef;
            return this;
        }

        @JsonProperty
        public Builder retentionObjectRef(PolicyObjectRef retentionObjectRef) {
            this.retentionObjectRef = retentionObjectRef;
            return this;
        }

        @JsonProperty
        public Builder rules(List<PolicyRule> rules) {
            // Copies into a new ArrayList so the caller's list can change afterwards without
            // affecting the builder; null is ignored the same way as in appliedTo.
            if (rules != null) {
                this.rules = new ArrayList<>(rules);
            }
            return this;
        }

        /**
         * Each call constructs a new ServerBackupPolicy from the values currently held, so the
         * builder can be reused after further setter calls.
         */
        public ServerBackupPolicy build() {
            return new ServerBackupPolicy(this);
        }
    }


}
