/*
 * Immutable model of a file group (its type, display name, platform, file extension list, file
 * name, folder path and three optional Boolean flags) that is read from and written to JSON.
 * Values gather on the nested Builder and are fixed by build(). Jackson deserializes through that
 * Builder and serializes through the getters. The JSON keys fileGroup, name, platform and
 * fileExtList stand in for the longer Java names. The extension list is copied whenever it enters
 * the builder or leaves a getter, so no caller ends up holding the list a built group stores.
 */
package com.hp.cmx.model.policy.filegroups;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.policy.backup.PlatformType;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

/**
 * Null fields are left out of the output, and unknown JSON keys are skipped rather than failing.
 * Reading goes through Builder, the only way to set the final fields.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = FileGroup.Builder.class)
public final class FileGroup {

    private final FileGroupType fileGroupType;
    private final String groupName;
    private final PlatformType platformType;
    private final List<String> fileExtensionList;
    private final String fileName;
    private final String folderPath;
    private final Boolean newerAvailable;
    private final Boolean commonlyIncluded;
    private final Boolean commonlyExcluded;

    private FileGroup(final Builder builder) {
        this.fileGroupType = builder.fileGroupType;
        this.groupName = builder.groupName;
        this.platformType = builder.platformType;
        this.fileExtensionList = builder.fileExtensionList;
        this.fileName = builder.fileName;
        this.folderPath = builder.folderPath;
        this.newerAvailable = builder.newerAvailable;
        this.commonlyIncluded = builder.commonlyIncluded;
        this.commonlyExcluded = builder.commonlyExcluded;
    }

    @NotNull
    @JsonProperty(value = "fileGroup")
    public FileGroupType getFileGroupType() {
        return this.fileGroupType;
    }

    @JsonProperty(value = "name")
    public String getGroupName() {
        return this.groupName;
    }

    @JsonProperty(value = "platform")
    public PlatformType getPlatformType() {
        return this.platformType;
    }

    @JsonProperty(value = "fileExtList")
    public List<String> getFileExtensionList() {
        // A group built without an extension list returns null here, not an empty list, so callers
        // must check for null.
        if (null == this.fileExtensionList) {
            return null;
        }
        // Returning a copy keeps the stored list unchanged when a caller edits the result.
        return new ArrayList<String>(this.fileExtensionList);
    }

    @JsonProperty
    public String getFileName() {
        return this.fileName;
    }

    @JsonProperty
    public String getFolderPath() {
        return this.folderPath;
    }

    @JsonProperty
    public Boolean getNewerAvailable() {
        return this.newerAvailable;
    }

    @JsonProperty
    public Boolean getCommonlyIncluded() {
        return this.commonlyIncluded;
    }

    @JsonProperty
    public Boolean getCommonlyExcluded() {
        return this.commonlyExcluded;
    }

    @Override
    public boolean equals(final Object other) {

        if (null == other) {
            return false;
        }
        if (this.getClass() != other.getClass()) {
            return false;
        }

        final FileGroup otherGroup = (FileGroup)other;

        // Equality compares only the type, extension list, file name and folder path, so two
        // groups that differ just in name, platform or the Boolean flags are equal. The lists
        // compare element by element, in order.
        return Objects.equal(this.fileGroupType, otherGroup.fileGroupType)
                && Objects.equal(this.fileExtensionList, otherGroup.fileExtensionList)
                && Objects.equal(this.fileName, otherGroup.fileName)
                && Objects.equal(this.folderPath, otherGroup.folderPath);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal groups share a hash code as
        // HashMap and HashSet require.
        return Objects.hashCode(this.fileGroupType, this.fileExtensionList, this.fileName, this.folderPath);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("fileGroupType", this.fileGroupType)
                .add("groupName", this.groupName)
                .add("platformType", this.platformType)
                .add("fileExtensionList", this.fileExtensionList)
                .add("fileName", this.fileName)
                .add("folderPath", this.folderPath)
                .add("newerAvailable", this.newerAvailable).toString();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        /**
         * Type and platform start as UNKNOWN, so a group built or deserialized without them still
         * has a non-null value; the other fields start as null.
         */
        private FileGroupType fileGroupType = FileGroupType.UNKNOWN;
        private String groupName;
        private PlatformType platformType = PlatformType.UNKNOWN;
        private List<String> fileExtensionList = null;
        private String fileName;
        private String folderPath;
        private Boolean newerAvailable;
        private Boolean commonlyIncluded;
        private Boolean commonlyExcluded;

        public Builder() {

        }

        /**
         * Copies every field of an existing group so a caller can change a few and build a new
         * one; the extension list arrives already copied by getFileExtensionList.
         */
        public Builder(final FileGroup group) {
            this.fileGroupType = group.getFileGroupType();
            this.groupName = group.getGroupName();
            this.platformType = group.getPlatformType();
            this.fileExtensionList = group.getFileExtensionList();
            this.fileName = group.getFileName();
            this.folderPath = group.getFolderPath();
            this.newerAvailable = group.getNewerAvailable();
            this.commonlyIncluded = group.getCommonlyIncluded();
            this.commonlyExcluded = group.getCommonlyExcluded();
        }

        @NotNull
        @JsonProperty(value = "fileGroup")
        public Builder fileGroupType(final FileGroupType fileGroupType) {
            this.fileGroupType = fileGroupType;
            return this;
        }

        @JsonProperty(value = "name")
        public Builder groupName(final String groupName) {
            this.groupName = groupName;
            return this;
        }

        @JsonProperty(value = "platform")
        public Builder platformType(final PlatformType platformType) {
            this.platformType = platformType;
            return this;
        }

        @JsonProperty(value = "fileExtList")
        public Builder fileExtensionList(final List<String> fileExtensionList) {
            // Passing null keeps whatever list was set before instead of clearing it, so once set,
            // the list cannot be reset to null through this builder.
            if (null != fileExtensionList) {
                this.fileExtensionList = new ArrayList<String>(fileExtensionList);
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

        @JsonProperty
        public Builder newerAvailable(final Boolean newerAvailable) {
            this.newerAvailable = newerAvailable;
            return this;
        }

        @JsonProperty
        public Builder commonlyIncluded(final Boolean commonlyIncluded) {
            this.commonlyIncluded = commonlyIncluded;
            return this;
        }

        @JsonProperty
        public Builder commonlyExcluded(final Boolean commonlyExcluded) {
            this.commonlyExcluded = commonlyExcluded;
            return this;
        }

        /**
         * The new group takes the builder's list by reference. The builder only ever replaces that
         * list and never edits it, so reusing the builder after build() leaves earlier groups
         * unchanged.
         */
        public FileGroup build() {
            return new FileGroup(this);
        }
    };

}
