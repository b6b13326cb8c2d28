/*
 * Represents a sync-type policy: the generic policy fields, which are handed to the Policy base
 * class, plus three sync-specific settings for metered networks and upload thread concurrency.
 * Instances are created only through the nested Builder. Jackson uses that Builder to read JSON,
 * and code can seed it from an existing policy to produce a modified copy. The constructor always
 * passes PolicyType.SYNC, so no input can change the policy type. The builder copies incoming
 * dates and the applied-to and rule collections, so later changes to the caller's objects do not
 * reach it.
 */
package com.hp.cmx.model.policy.sync;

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

import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = SyncPolicy.Builder.class)
public final class SyncPolicy extends Policy {

    /////////////////////////////////////////////////////
    // FIELD DECLARATIONS
    /////////////////////////////////////////////////////

    private final Boolean syncOverMeteredPC;
    /**
     * Both metered flags are nullable; null means unset and is omitted from JSON output by the
     * class-level NON_NULL rule.
     */
    private final Boolean syncOverMeteredMobile;
    /**
     * Passed through unchanged from the builder; this class does not interpret its value.
     */
    private final ThreadConcurrencyType uploadThreadConcurrency;


    /////////////////////////////////////////////////////
    // CONSTRUCTOR (private)
    /////////////////////////////////////////////////////

    private SyncPolicy(Builder builder) {
        // PARENT VARS
        super(builder.realmId, builder.parentNodeId, builder.policyId, builder.revId,
                PolicyType.SYNC,
                builder.status,
                builder.name, builder.description,
                builder.createdDate, builder.modifiedDate, builder.expirationDate,
                builder.createdBy, builder.modifiedBy,
                builder.parentPolicyId, builder.childPolicyId,
                builder.appliedTo, builder.appliedToType,
                builder.rules);
        // CHILD VARS
        this.syncOverMeteredPC = builder.syncOverMeteredPC;
        // The sync-specific values are stored only after the base constructor has received every
        // generic field from the builder.
        this.syncOverMeteredMobile = builder.syncOverMeteredMobile;
        this.uploadThreadConcurrency = builder.uploadThreadConcurrency;
    }


    /////////////////////////////////////////////////////
    // PROPERTY ACCESSORS
    /////////////////////////////////////////////////////

    @JsonProperty
    public Boolean getSyncOverMeteredPC() {
        return syncOverMeteredPC;
    }

    @JsonProperty
    public Boolean getSyncOverMeteredMobile() {
        return syncOverMeteredMobile;
    }

    @JsonProperty
    public ThreadConcurrencyType getUploadThreadConcurrency() {
        return uploadThreadConcurrency;
    }


    /////////////////////////////////////////////////////
    // INNER CLASS: Builder
    /////////////////////////////////////////////////////

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        /////////////////////////////////////////////////////
        // FIELD DECLARATIONS
        /////////////////////////////////////////////////////

        // PARENT VARS
        private Id realmId;
        private Id parentNodeId;
        private PolicyId policyId;
        private RevId revId;
        /**
         * Status and appliedToType start as UNKNOWN when they are never set; every other builder
         * field starts as null.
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
        private EntityType appliedToType = EntityType.UNKNOWN;
        /**
         * Stays null unless rules() receives a non-null list; the constructor hands it to the base
         * class as it stands.
         */
        private List<PolicyRule> rules;
        // CHILD VARS
        private Boolean syncOverMeteredPC;
        private Boolean syncOverMeteredMobile;
        private ThreadConcurrencyType uploadThreadConcurrency;


        /////////////////////////////////////////////////////
        // CONSTRUCTORS
        /////////////////////////////////////////////////////

        // Required empty constructor
        public Builder() {
        }

        // Copy constructor
        public Builder(SyncPolicy policy) {
            // PARENT VARS
            realmId = policy.getRealmId();
            parentNodeId = policy.getParentNodeId();
            policyId = policy.getPolicyId();
            revId = policy.getRevId();
            // Copies the status as returned, so a null status on the source replaces the UNKNOWN
            // default.
            status = policy.getStatus();
            name = policy.getName();
            description = policy.getDescription();
            createdDate = policy.getCreatedDate();
            modifiedDate = policy.getModifiedDate();
            expirationDate = policy.getExpirationDate();
            createdBy = policy.getCreatedBy();
            modifiedBy = policy.getModifiedBy();
            parentPolicyId = policy.getParentPolicyId();
            childPolicyId = policy.getChildPolicyId();
            // Unlike the appliedTo and rules setters, these assignments store whatever the getters
            // return, without building new collections.
            appliedTo = policy.getAppliedTo();
            appliedToType = policy.getAppliedToType();
            rules = policy.getRules();
            // CHILD VARS
            syncOverMeteredPC = policy.getSyncOverMeteredPC();
            syncOverMeteredMobile = policy.getSyncOverMeteredMobile();
            uploadThreadConcurrency = policy.getUploadThreadConcurrency();
        }


        /////////////////////////////////////////////////////
        // SETTERS
        /////////////////////////////////////////////////////

        // PARENT VARS
        //
        // for easier Jackson deserialization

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
         * Accepts and discards its argument, and JsonIgnore keeps a policyType in input from
         * reaching it. The built policy is SYNC whatever is passed.
         */
        @JsonIgnore // always hardcoded
        public Builder policyType(PolicyType policyType) {
            // must always be PolicyType.SYNC
            return this;
        }

        @JsonProperty
        public Builder status(PolicyStatus status) {
            this.status = status;
            return this;
        }


        /**
         * The NotEmpty and Size constraints annotate the method, but the body does no checking: it
         * stores any value, including null or a name longer than 50 characters.
         */
        @NotEmpty
        @JsonProperty
        @Size(min = 1, max = 50)
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Like name, this stores any value as given; the annotations declare a 1 to 255 character
         * range that the body itself does not enforce.
         */
        @NotEmpty
        @JsonProperty
        @Size(min = 1, max = 255)
        public Builder description(String description) {
            this.description = description;
            return this;
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder createdDate(Date createdDate) {
            // A null argument is ignored rather than clearing an earlier value, so createdDate(d)
            // followed by createdDate(null) keeps d. A non-null date is copied, so mutating the
            // caller's Date afterwards does not change the builder.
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
            // Same null-keeps-previous and copy-on-set behaviour as createdDate.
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
            // Same null-keeps-previous and copy-on-set behaviour as createdDate.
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
            // copy the argument into a new Set
            if (appliedTo != null) {
                // Copying into a HashSet drops entries that BaseObjectRef's equals treats as
                // duplicates and does not keep input order; the elements themselves are shared,
                // not copied.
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
            // A null list keeps the previous value. A non-null one is copied into a new ArrayList
            // that keeps its order but shares the PolicyRule objects.
            if (rules != null) {
                this.rules = new ArrayList<PolicyRule>(rules);
            }
            return this;
        }


        // CHILD VARS

        @JsonProperty
        public Builder syncOverMeteredPC(Boolean syncOverMeteredPC) {
            this.syncOverMeteredPC = syncOverMeteredPC;
            return this;
        }

        @JsonProperty
        public Builder syncOverMeteredMobile(Boolean syncOverMeteredMobile) {
            this.syncOverMeteredMobile = syncOverMeteredMobile;
            return this;
        }

        @JsonProperty
        public Builder uploadThreadConcurrency(ThreadConcurrencyType uploadThreadConcurrency) {
            // Stored as given, including null, with no default.
            this.uploadThreadConcurrency = uploadThreadConcurrency;
            return this;
        }


        /////////////////////////////////////////////////////
        // OBJECT CREATION METHOD
        /////////////////////////////////////////////////////

        // Create a new SyncPolicy based on this Builder settings.
        public SyncPolicy build() {
            // The builder's appliedTo set and rules list are passed as they are to the base
            // constructor, so reusing the builder after build hands the same collection objects to
            // the next policy.
            return new SyncPolicy(this);
        }

    }

}
