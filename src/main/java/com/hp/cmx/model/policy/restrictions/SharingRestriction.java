/*
 * Immutable policy rule of type SHARING_SCOPE that adds sharing limits: user type, restriction
 * type, share duration, file extension and private domain lists, and three flags. The rule id,
 * policy id, revision id, name, sequence number and lock status go to PolicyRule's constructor,
 * and the rest stay here. Jackson deserializes through the nested Builder and serializes through
 * the getters, omitting nulls. Both lists are copied on the way into the builder and out of the
 * getters. If no description was stored, one is derived from the extension list the first time it
 * is requested.
 */
package com.hp.cmx.model.policy.restrictions;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.UserType;
import com.hp.cmx.model.policy.PolicyId;
import com.hp.cmx.model.policy.PolicyType;
import com.hp.cmx.model.policy.rules.PolicyRule;
import com.hp.cmx.model.policy.rules.PolicyRuleLockStatus;
import com.hp.cmx.model.policy.sync.SyncRule;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = SharingRestriction.Builder.class)
public final class SharingRestriction extends PolicyRule {

    private final UserType userType;
    private final RestrictionType restrictionType;
    private final int shareDuration;
    private final List<String> fileExtList;
    private final List<String> privateDomainList;
    private final boolean preventPersonalInfo;
    private final boolean preventUnanalyzed;
    private final boolean allowContentOverride;

    private SharingRestriction(final Builder builder) {
        // The policy type is always SHARING_SCOPE; the builder has no way to set it.
        super(builder.ruleId, builder.policyId, builder.policyRevId, PolicyType.SHARING_SCOPE, builder.ruleName,
                builder.seqNum, builder.lockStatus);

        this.userType = builder.userType;
        this.restrictionType = builder.restrictionType;
        this.shareDuration = builder.shareDuration;
        this.fileExtList = builder.fileExtList;
        this.privateDomainList = builder.privateDomainList;
        this.preventPersonalInfo = builder.preventPersonalInfo;
        this.preventUnanalyzed = builder.preventUnanalyzed;
        this.allowContentOverride = builder.allowContentOverride;
    }

    @NotNull
    @JsonProperty
    public UserType getUserType() {
        return this.userType;
    }

    @NotNull
    @JsonProperty
    public RestrictionType getRestrictionType() {
        return this.restrictionType;
    }

    /**
     * The builder default is 0. A restriction without a duration therefore serializes as 0 rather
     * than being omitted, since NON_NULL never drops a primitive.
     */
    @JsonProperty
    @Min(value = 0)
    public int getShareDuration() {
        return this.shareDuration;
    }

    @JsonProperty
    public boolean isPreventPersonalInfo() {
        return this.preventPersonalInfo;
    }

    @JsonProperty
    public boolean isPreventUnanalyzed() {
        return this.preventUnanalyzed;
    }

    @JsonProperty
    public boolean isAllowContentOverride() {
        return this.allowContentOverride;
    }

    @JsonProperty
    public List<String> getFileExtList() {
        // When no list was set this returns null rather than an empty list; otherwise the caller
        // gets a copy it can change without touching this rule.
        if (null == this.fileExtList) {
            return null;
        }
        return new ArrayList<String>(this.fileExtList);
    }

    @JsonProperty
    public List<String> getPrivateDomainList() {
        if (null == this.privateDomainList) {
            return null;
        }
        return new ArrayList<String>(this.privateDomainList);
    }

    @Override
    @Size(min = 0, max = 255)
    @JsonProperty
    public String getDescription() {
        // When no description was stored, one is generated from the extension list on first read
        // and kept in the inherited description field, so later reads return that same text. This
        // getter therefore writes to the object.
        if (null == description) {
            description = SyncRule.generateDescription(this.fileExtList);
        }

        return description;
    }

    @Override
    public String toString() {
        // Only the sharing-specific fields appear; the rule id, policy id, name and other
        // inherited fields are left out.
        return Objects.toStringHelper(this).add("User Type", this.userType)
                .add("Restriction Type", this.restrictionType).add("Share Duration", this.shareDuration)
                .add("File ExtList", this.fileExtList).add("Private DomainList", this.privateDomainList)
                .add("Prevent PersonalInfo", this.preventPersonalInfo)
                .add("Prevent Unanalyzed", this.preventUnanalyzed)
                .add("Allow Override", this.allowContentOverride).toString();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        private Id ruleId;
        private PolicyId policyId;
        private RevId policyRevId;
        private String ruleName;
        /**
         * Boxed: a builder never given a sequence number passes null to PolicyRule rather than 0.
         */
        private Integer seqNum;
        /**
         * Lock status, user type and restriction type start as UNKNOWN, so each has a non-null
         * value even when not supplied.
         */
        private PolicyRuleLockStatus lockStatus = PolicyRuleLockStatus.UNKNOWN;
        private UserType userType = UserType.UNKNOWN;
        private RestrictionType restrictionType = RestrictionType.UNKNOWN;
        private int shareDuration;
        private List<String> fileExtList;
        private List<String> privateDomainList;
        private boolean preventPersonalInfo;
        private boolean preventUnanalyzed;
        private boolean allowContentOverride;

        public Builder() {

        }

        /**
         * Copies every field, inherited ones included, so a caller can change a few and build a
         * new restriction; the two lists arrive already copied by the getters.
         */
        public Builder(final SharingRestriction sharingRestriction) {
            this.ruleId = sharingRestriction.getRuleId();
            this.policyId = sharingRestriction.getPolicyId();
            this.policyRevId = sharingRestriction.getPolicyRevId();
            this.ruleName = sharingRestriction.getRuleName();
            this.seqNum = sharingRestriction.getSequenceNumber();
            this.lockStatus = sharingRestriction.getLockStatus();
            this.userType = sharingRestriction.getUserType();
            this.restrictionType = sharingRestriction.getRestrictionType();
            this.shareDuration = sharingRestriction.getShareDuration();
            this.fileExtList = sharingRestriction.getFileExtList();
            this.privateDomainList = sharingRestriction.getPrivateDomainList();
            this.preventPersonalInfo = sharingRestriction.isPreventPersonalInfo();
            this.preventUnanalyzed = sharingRestriction.isPreventUnanalyzed();
            this.allowContentOverride = sharingRestriction.isAllowContentOverride();
        }

        @JsonProperty
        public Builder ruleId(final Id ruleId) {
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
        public Builder ruleName(final String ruleName) {
            this.ruleName = ruleName;
            return this;
        }

        /**
         * The JSON key seqNum feeds this setter; the int is boxed into the Integer field.
         */
        @JsonProperty(value = "seqNum")
        public Builder sequenceNumber(final int seqNum) {
            this.seqNum = seqNum;
            return this;
        }

        /**
         * JSON carries a boolean locked, which maps true to LOCKED and false to UNLOCKED. UNKNOWN
         * remains only when neither this nor lockStatus is called.
         */
        @JsonProperty
        public Builder locked(final boolean locked) {
            this.lockStatus = locked ? PolicyRuleLockStatus.LOCKED : PolicyRuleLockStatus.UNLOCKED;
            return this;
        }

        /**
         * Hidden from JSON, so deserialization sets the status only through locked; code can still
         * set any status here, UNKNOWN included.
         */
        @JsonIgnore
        public Builder lockStatus(final PolicyRuleLockStatus lockStatus) {
            this.lockStatus = lockStatus;
            return this;
        }

        @NotNull
        @JsonProperty
        public Builder userType(final UserType userType) {
            this.userType = userType;
            return this;
        }

        @NotNull
        @JsonProperty
        public Builder restrictionType(final RestrictionType restrictionType) {
            this.restrictionType = restrictionType;
            return this;
        }

        @JsonProperty
        @Min(value = 0)
        public Builder shareDuration(final int shareDuration) {
            this.shareDuration = shareDuration;
            return this;
        }

        @JsonProperty
        public Builder preventPersonalInfo(final boolean preventPersonalInfo) {
            this.preventPersonalInfo = preventPersonalInfo;
            return this;
        }

        @JsonProperty
        public Builder preventUnanalyzed(final boolean preventUnanalyzed) {
            this.preventUnanalyzed = preventUnanalyzed;
            return this;
        }

        @JsonProperty
        public Builder allowContentOverride(final boolean allowContentOverride) {
            this.allowContentOverride = allowContentOverride;
            return this;
        }

        @JsonProperty
        public Builder fileExtList(final List<String> fileExtList) {
            // Null keeps the earlier list instead of clearing it. A non-null list is copied, so
            // later edits by the caller do not reach the built rule.
            if (null != fileExtList) {
                this.fileExtList = new ArrayList<String>(fileExtList);
            }
            return this;
        }

        @JsonProperty
        public Builder privateDomainList(final List<String> privateDomainList) {
            // Same null rule as fileExtList: null keeps the earlier list, and a non-null one is
            // copied.
            if (null != privateDomainList) {
                this.privateDomainList = new ArrayList<String>(privateDomainList);
            }
            return this;
        }

        /**
         * The built rule takes the builder's lists by reference. The setters only ever replace
         * those lists, so calling them again after build() leaves earlier rules unchanged.
         */
        public SharingRestriction build() {
            return new SharingRestriction(this);
        }
    };
}
