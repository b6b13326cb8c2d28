/*
 * Represents a compiled backup rule that selects files by extension list, file name and folder
 * path, on top of the source node, action and lock flag kept by CompiledPolicyRule. Every instance
 * comes from the nested Builder, which Jackson also uses when the ruleType property reads BACKUP,
 * and the constructor always passes PolicyType.BACKUP to the base class. The extension list is
 * copied on the way in and again on the way out, so no caller holds the list stored in a rule.
 */
package com.hp.cmx.model.policy.compiled;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.policy.PolicyType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.validation.constraints.Size;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = CompiledBackupRule.Builder.class)
public final class CompiledBackupRule extends CompiledPolicyRule {
    /**
     * Either null or an ArrayList built by the Builder's setter, and it is never handed out
     * directly.
     */
    private final List<String> fileExtensionList;
    private final String fileName;
    private final String folderPath;

    private CompiledBackupRule(final Builder builder) {
        super(PolicyType.BACKUP, builder.sourceNodeId, builder.sourceNodePath, builder.sourceNodeType, builder.action, builder.locked);
        fileExtensionList = builder.fileExtensionList;
        fileName = builder.fileName;
        folderPath = builder.folderPath;
    }

    /**
     * Serialized under the name fileExtList. Returns null rather than an empty list when unset, so
     * NON_NULL omits the field.
     */
    @JsonProperty("fileExtList")
    public List<String> getFileExtensionList() {
        if (fileExtensionList == null) {
            return null;
        }
        return new ArrayList<>(fileExtensionList);
    }

    /**
     * Bean Validation bounds the name to 255 characters and the folder path below to 2048. These
     * limits are checked only when a validator runs over the rule, not by the builder.
     */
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

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        final CompiledBackupRule otherRule = (CompiledBackupRule) other;
        // Equality covers the rule type and action through the base class plus the extension list,
        // file name and folder path, and hashCode below uses the same five values.
        return super.equals(otherRule) && Objects.equal(fileExtensionList, otherRule.fileExtensionList) && Objects.equal(fileName, otherRule.fileName) && Objects.equal(folderPath, otherRule.folderPath);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getRuleType(), getAction(), fileExtensionList, fileName, folderPath);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("ruleType", getRuleType())
                .add("action", getAction())
                .add("fileExtList", fileExtensionList)
                .add("fileName", fileName)
                .add("folderPath", folderPath)
                .toString();
    }

    /**
     * Source node id, path and type can be set only in code because their setters are hidden from
     * JSON, so a deserialized rule has them null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private Id sourceNodeId;
        private String sourceNodePath;
        private EntityType sourceNodeType;
        private PolicyAction action = PolicyAction.UNKNOWN;
        private Boolean locked = null;
        private List<String> fileExtensionList = null;
        private String fileName;
        private String folderPath;

        public Builder() {
        }

        /**
         * Copying through getFileExtensionList gives the new builder its own list, so changes made
         * through this builder never reach the source rule.
         */
        public Builder(final CompiledBackupRule rule) {
            sourceNodeId = rule.getSourceNodeId();
            sourceNodePath = rule.getSourceNodePath();
            sourceNodeType = rule.getSourceNodeType();
            action = rule.getAction();
            locked = rule.getLocked();
            fileExtensionList = rule.getFileExtensionList();
            fileName = rule.getFileName();
            folderPath = rule.getFolderPath();
        }

        @JsonIgnore
        public Builder sourceNodeId(final Id sourceNodeId) {
            this.sourceNodeId = sourceNodeId;
            return this;
        }

        @JsonIgnore
        public Builder sourceNodePath(final String sourceNodePath) {
            this.sourceNodePath = sourceNodePath;
            return this;
        }

        @JsonIgnore
        public Builder sourceNodeType(final EntityType sourceNodeType) {
            this.sourceNodeType = sourceNodeType;
            return this;
        }

        @JsonProperty
        public Builder action(final PolicyAction action) {
            this.action = action;
            return this;
        }

        @JsonProperty
        public Builder locked(final Boolean locked) {
            this.locked = locked;
            return this;
        }

        /**
         * A null argument is skipped rather than stored, so a list once set cannot be cleared. For
         * example, fileExtensionList(List.of("doc")) followed by fileExtensionList(null) still
         * builds with [doc].
         */
        @JsonProperty("fileExtList")
        public Builder fileExtensionList(final Collection<String> fileExtensionList) {
            if (fileExtensionList != null) {
                this.fileExtensionList = new ArrayList<>(fileExtensionList);
            }
            return this;
        }

        @JsonProperty
        public Builder fileName(final String fileName) {
            this.fileName = fileName;
            return this;
        }

        @JsonProperty
        public Builder folderPath(final String folderPath) {
            this.folderPath = folderPath;
            return this;
        }

        public CompiledBackupRule build() {
            return new CompiledBackupRule(this);
        }
    }
}
