/*
 * Describes one rule of a backup policy. It states which files the rule matches (file name, folder
 * path, extension list, file groups or a custom group name), on which platform, and whether they
 * are included or excluded. Identity, ordering and lock fields go to PolicyRule, with the type
 * fixed to BACKUP. Instances are immutable and created through the nested Builder, which Jackson
 * also uses to read JSON; the keys seqNum, locked, platform and fileExtList map to their setters.
 * List getters return copies, and builder list setters copy their input.
 */
package com.hp.cmx.model.policy.backup;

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
import com.hp.cmx.model.policy.filegroups.FileGroup;
import com.hp.cmx.model.policy.rules.PolicyRule;
import com.hp.cmx.model.policy.rules.PolicyRuleLockStatus;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = BackupRule.Builder.class)
public final class BackupRule extends PolicyRule {
    private final String fileName;
    private final String folderPath;
    private final List<String> fileExtensionList;
    private final BackupAction backupAction;
    private final PlatformType platformType;
    private final List<FileGroup> fileGroupList;
    private final String customFileGroupName;

    /**
     * Stores the list references as the builder holds them, because the builder's list setters and
     * its copy constructor already made separate copies.
     */
    private BackupRule(Builder builder) {
        super(builder.ruleId,
                builder.policyId,
                builder.policyRevId,
                PolicyType.BACKUP,
                builder.ruleName,
                builder.sequenceNumber,
                builder.lockStatus);
        this.fileExtensionList = builder.fileExtensionList;
        this.backupAction = builder.backupAction;
        this.fileGroupList = builder.fileGroupList;
        this.fileName = builder.fileName;
        this.folderPath = builder.folderPath;
        this.platformType = builder.platformType;
        this.customFileGroupName = builder.customFileGroupName;
    }

    @Size(min = 0, max = 255)
    @JsonProperty
    public String getFileName() {
        return fileName;
    }

    @Size(min = 0, max = 2048)
    @JsonProperty
    public String getFolderPath() {
        return folderPath;
    }

    @JsonProperty
    public BackupAction getBackupAction() {
        return backupAction;
    }

    @JsonProperty("platform")
    public PlatformType getPlatformType() {
        return platformType;
    }

    public List<FileGroup> getFileGroupList() {
        if (fileGroupList == null) {
            return null;
        }

        return new ArrayList<FileGroup>(fileGroupList);
    }

    /**
     * Serialized under the key fileExtList, the same key the builder setter reads. Returns null
     * when unset, otherwise a copy.
     */
    @JsonProperty("fileExtList")
    public List<String> getFileExtensionList() {
        if (fileExtensionList == null) {
            return null;
        }

        return new ArrayList<String>(fileExtensionList);
    }

    @Size(min = 0, max = 50)
    @JsonProperty
    public String getCustomFileGroupName() {
        return customFileGroupName;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private Id ruleId;
        private PolicyId policyId;
        private RevId policyRevId;
        private String ruleName;
        private Integer sequenceNumber;
        /**
         * lockStatus, backupAction and platformType hold UNKNOWN unless a setter replaces them.
         * The other fields start as null.
         */
        private PolicyRuleLockStatus lockStatus = PolicyRuleLockStatus.UNKNOWN;

        private BackupAction backupAction = BackupAction.UNKNOWN;
        private PlatformType platformType = PlatformType.UNKNOWN;
        private List<FileGroup> fileGroupList = null;
        private List<String> fileExtensionList = null;
        private String fileName;
        private String folderPath;
        private String customFileGroupName;

        public Builder() {

        }

        /**
         * Seeds a builder from an existing rule. The lists come in as copies through the getters,
         * and lockStatus is copied directly rather than through locked.
         */
        public Builder(BackupRule rule) {
            this.ruleId = rule.getRuleId();
            this.policyId = rule.getPolicyId();
            this.policyRevId = rule.getPolicyRevId();
            this.ruleName = rule.getRuleName();
            this.sequenceNumber = rule.getSequenceNumber();
            this.lockStatus = rule.getLockStatus();

            this.backupAction = rule.getBackupAction();
            this.platformType = rule.getPlatformType();
            this.fileGroupList = rule.getFileGroupList();
            this.fileExtensionList = rule.getFileExtensionList();
            this.fileName = rule.getFileName();
            this.folderPath = rule.getFolderPath();
            this.customFileGroupName = rule.getCustomFileGroupName();
        }

        @JsonProperty
        public Builder ruleId(Id ruleId) {
            this.ruleId = ruleId;
            return this;
        }

        @NotNull
        @JsonProperty
        public Builder policyId(PolicyId policyId) {
            this.policyId = policyId;
            return this;
        }

        @NotNull
        @JsonProperty
        public Builder policyRevId(RevId policyRevId) {
            this.policyRevId = policyRevId;
            return this;
        }

        @JsonProperty
        public Builder ruleName(String ruleName) {
            this.ruleName = ruleName;
            return this;
        }

        /**
         * Takes a primitive int, so null cannot be passed, and the value is boxed into the Integer
         * field. If this setter is never called, the sequence number stays null.
         */
        @JsonProperty("seqNum")
        public Builder sequenceNumber(int sequenceNumber) {
            this.sequenceNumber = sequenceNumber;
            return this;
        }

        /**
         * Turns the JSON boolean locked into a status: true gives LOCKED and false gives UNLOCKED.
         * Leaving it out keeps UNKNOWN.
         */
        @JsonProperty
        public Builder locked(boolean locked) {
            this.lockStatus = locked ? PolicyRuleLockStatus.LOCKED : PolicyRuleLockStatus.UNLOCKED;
            return this;
        }

        /**
         * Hidden from JSON, so JSON can set the status only through locked. Code can still set any
         * value here, including UNKNOWN or null.
         */
        @JsonIgnore
        public Builder lockStatus(PolicyRuleLockStatus lockStatus) {
            this.lockStatus = lockStatus;
            return this;
        }

        /**
         * Copies the list. Null leaves any earlier list in place rather than clearing it.
         */
        @JsonProperty("fileExtList")
        public Builder fileExtensionList(List<String> fileExtensionList) {
            if (fileExtensionList != null) {
                this.fileExtensionList = new ArrayList<String>(fileExtensionList);
            }

            return this;
        }

        @JsonProperty
        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        @JsonProperty
        public Builder folderPath(String folderPath) {
            this.folderPath = folderPath;
            return this;
        }

        /**
         * Replaces the UNKNOWN default. Passing null stores null.
         */
        @JsonProperty
        public Builder backupAction(BackupAction backupAction) {
            this.backupAction = backupAction;
            return this;
        }

        @JsonProperty("platform")
        public Builder platformType(PlatformType platformType) {
            this.platformType = platformType;
            return this;
        }

        /**
         * Copies the list and keeps its order. Null is ignored.
         */
        @JsonProperty
        public Builder fileGroupList(List<FileGroup> fileGroupList) {
            if (fileGroupList != null) {
                this.fileGroupList = new ArrayList<FileGroup>(fileGroupList);
            }

            return this;
        }

        @JsonProperty
        public Builder customFileGroupName(String customFileGroupName) {
            this.customFileGroupName = customFileGroupName;
            return this;
        }

        /**
         * Builds without checking the declared constraints. Each call creates a new BackupRule.
         */
        public BackupRule build() {
            return new BackupRule(this);
        }
    }
}
