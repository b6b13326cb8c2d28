/*
 * Holds the settings of a backup policy as an immutable value built through the nested Builder,
 * which Jackson also uses to read the policy from JSON. The common policy fields go to the Policy
 * superclass, with the type always set to BACKUP. The backup-specific fields stay here: interval,
 * metered use, smart scan, download, preview, skipped drives and volumes, and upload concurrency.
 * Builder setters copy incoming dates and collections, and the list getters return fresh copies.
 * To change a policy, seed a Builder from it, override some fields and call build().
 */
package com.hp.cmx.model.policy.backup;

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
import com.hp.cmx.model.policy.Policy;
import com.hp.cmx.model.policy.PolicyId;
import com.hp.cmx.model.policy.PolicyStatus;
import com.hp.cmx.model.policy.PolicyType;
import com.hp.cmx.model.policy.ThreadConcurrencyType;
import com.hp.cmx.model.policy.rules.PolicyRule;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Null properties are left out of the output and unrecognized JSON properties are skipped on
 * input. Deserialization is routed through Builder, so every value read from JSON goes through the
 * copying and null-skipping logic of its setters.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = BackupPolicy.Builder.class)
public final class BackupPolicy extends Policy {
    /**
     * The backup-specific fields are boxed, so a setting the builder never received stays null
     * rather than false or 0. NON_NULL then drops it from the JSON.
     */
    private final Integer backupIntervalMinutes;
    private final Boolean backupOverMetered;
    private final Boolean enabledSmartScan;
    private final Boolean enabledDownload;
    private final Boolean enabledPreview;
    private final List<String> skipDrivesWindows;
    private final List<String> skipVolumesMac;
    private final ThreadConcurrencyType uploadThreadConcurrency;

    /**
     * Takes the builder's references as they are, because the builder already copied collections
     * and dates when they were set. Later setter calls on the same builder swap in new objects
     * rather than altering these, so a policy that is already built keeps its values.
     */
    private BackupPolicy(Builder builder) {
        // The policy type is fixed to BACKUP here, whatever was passed to Builder.policyType. The
        // other arguments are forwarded in the order the Policy constructor takes them.
        super(builder.realmId,
                builder.parentNodeId,
                builder.policyId,
                builder.revId,
                PolicyType.BACKUP,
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

        this.backupIntervalMinutes = builder.backupIntervalMinutes;
        this.backupOverMetered = builder.backupOverMetered;
        this.enabledSmartScan = builder.enabledSmartScan;
        this.enabledDownload = builder.enabledDownload;
        this.enabledPreview = builder.enabledPreview;
        // The skip lists are stored without copying because Builder.skipDrivesWindows,
        // Builder.skipVolumesMac and the Builder copy constructor already produced separate lists.
        this.skipDrivesWindows = builder.skipDrivesWindows;
        this.skipVolumesMac = builder.skipVolumesMac;
        this.uploadThreadConcurrency = builder.uploadThreadConcurrency;
     }

    @Min(1)
    @JsonProperty
    public Integer getBackupIntervalMinutes() {
        return backupIntervalMinutes;
    }

    @JsonProperty
    public Boolean getBackupOverMetered() {
        return backupOverMetered;
    }

    @JsonProperty
    public Boolean getEnabledSmartScan() {
        return enabledSmartScan;
    }

    @JsonProperty
    public Boolean getEnabledDownload() {
        return enabledDownload;
    }

    @JsonProperty
    public Boolean getEnabledPreview() {
        return enabledPreview;
    }

    /**
     * Returns null when the list was never set. Otherwise each call returns a new ArrayList, so a
     * caller who adds or removes entries leaves the policy's list unchanged.
     */
    @JsonProperty
    public List<String> getSkipDrivesWindows() {
        if (skipDrivesWindows == null) {
            return null;
        }

        return new ArrayList<String>(skipDrivesWindows);
    }

    /**
     * Works like getSkipDrivesWindows: null when unset, otherwise a fresh copy on every call.
     */
    @JsonProperty
    public List<String> getSkipVolumesMac() {
        if (skipVolumesMac == null) {
            return null;
        }

        return new ArrayList<String>(skipVolumesMac);
    }

    @JsonProperty
    public ThreadConcurrencyType getUploadThreadConcurrency() {
        return uploadThreadConcurrency;
    }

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
        private Integer backupIntervalMinutes;
        private Boolean backupOverMetered;
        private Boolean enabledSmartScan;
        private Boolean enabledDownload;
        private Boolean enabledPreview;
        private List<String> skipDrivesWindows;
        private List<String> skipVolumesMac;
        private ThreadConcurrencyType uploadThreadConcurrency;

        public Builder() {

        }

        /**
         * Seeds a builder from an existing policy so that selected fields can be changed before
         * building a new one. The skip lists arrive as copies through their getters, and the other
         * values are taken as the getters return them.
         */
        public Builder(BackupPolicy policy) {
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
            this.backupIntervalMinutes = policy.getBackupIntervalMinutes();
            this.backupOverMetered = policy.getBackupOverMetered();
            this.enabledSmartScan = policy.getEnabledSmartScan();
            this.enabledDownload = policy.getEnabledDownload();
            this.enabledPreview = policy.getEnabledPreview();
            this.skipDrivesWindows = policy.getSkipDrivesWindows();
            this.skipVolumesMac = policy.getSkipVolumesMac();
            this.uploadThreadConcurrency = policy.getUploadThreadConcurrency();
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
            return this;
        }

        /**
         * Stores null if given null, which replaces the UNKNOWN default.
         */
        @JsonProperty
        public Builder status(PolicyStatus status) {
            this.status = status;
            return this;
        }

        /**
         * The annotations declare a name of 1 to 50 characters. The setter itself stores any
         * value, including null, without checking it.
         */
        @NotEmpty
        @JsonProperty
        @Size(min = 1, max = 50)
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * The declared limit is 1 to 255 characters. As with name, nothing is checked here.
         */
        @NotEmpty
        @JsonProperty
        @Size(min = 1, max = 255)
        public Builder description(String description) {
            this.description = description;
            return this;
        }

        /**
         * Stores a copy of the Date, so changing the caller's Date later does not alter the
         * policy. A null argument is ignored and keeps any earlier value rather than clearing it.
         * When read from JSON, the value goes through JsonDateDeserializer.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder createdDate(Date createdDate) {
            if (createdDate != null) {
                this.createdDate = new Date(createdDate.getTime());
            }
            return this;
        }

        /**
         * Copies the Date and skips null, the same way createdDate does.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder modifiedDate(Date modifiedDate) {
            if (modifiedDate != null) {
                this.modifiedDate = new Date(modifiedDate.getTime());
            }
            return this;
        }

        /**
         * Copies the Date and skips null. For example, calling expirationDate(d) and then
         * expirationDate(null) leaves the copy of d in place.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder expirationDate(Date expirationDate) {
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

        /**
         * Copies into a HashSet, so equal refs collapse into one and the order is not kept. A list
         * of three refs in which two are equal yields a set of two. Null is ignored.
         */
        @JsonProperty
        public Builder appliedTo(Collection<? extends BaseObjectRef> appliedTo) {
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

        /**
         * Copies the rule list and keeps its order. Null leaves any earlier rules in place.
         */
        @JsonProperty
        public Builder rules(List<PolicyRule> rules) {
            if (rules != null) {
                this.rules = new ArrayList<PolicyRule>(rules);
            }

            return this;
        }

        @JsonProperty
        public Builder backupIntervalMinutes(Integer backupIntervalMinutes) {
            this.backupIntervalMinutes = backupIntervalMinutes;
            return this;
        }

        @JsonProperty
        public Builder backupOverMetered(Boolean backupOverMetered) {
            this.backupOverMetered = backupOverMetered;
            return this;
        }

        @JsonProperty
        public Builder enabledSmartScan(Boolean enabledSmartScan) {
            this.enabledSmartScan = enabledSmartScan;
            return this;
        }

        @JsonProperty
        public Builder enabledDownload(Boolean enabledDownload) {
            this.enabledDownload = enabledDownload;
            return this;
        }

        @JsonProperty
        public Builder enabledPreview(Boolean enabledPreview) {
            this.enabledPreview = enabledPreview;
            return this;
        }

        /**
         * Accepts any Collection and copies it into an ArrayList in the collection's iteration
         * order. Null is ignored rather than clearing the list.
         */
        @JsonProperty
        public Builder skipDrivesWindows(Collection<String> skipDrivesWindows) {
            if (skipDrivesWindows != null) {
                this.skipDrivesWindows = new ArrayList<String>(skipDrivesWindows);
            }

            return this;
        }

        /**
         * Copies the collection and ignores null, the same way skipDrivesWindows does.
         */
        @JsonProperty
        public Builder skipVolumesMac(Collection<String> skipVolumesMac) {
            if (skipVolumesMac != null) {
                this.skipVolumesMac = new ArrayList<String>(skipVolumesMac);
            }

            return this;
        }

        @JsonProperty
        public Builder uploadThreadConcurrency(ThreadConcurrencyType uploadThreadConcurrency) {
            this.uploadThreadConcurrency = uploadThreadConcurrency;
            return this;
        }

        /**
         * Performs no validation. Each call creates a new BackupPolicy from the builder's current
         * values, so one builder can produce several policies.
         */
        public BackupPolicy build() {
            return new BackupPolicy(this);
        }
    }
}
