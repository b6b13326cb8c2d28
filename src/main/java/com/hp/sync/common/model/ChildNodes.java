/*
 * Describes one file or folder entry returned by a browse: name, type, size, last modified time
 * and five nullable flags. Instances are built through Builder, which Jackson also uses when
 * reading JSON, and the @JsonProperty values fix the JSON names. The Date is copied when it enters
 * through the builder and cloned again on every read, so no caller can change the stored time.
 * equals, hashCode and toString all cover the same nine fields.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

/**
 * <p>
 * Class, represents the browsable files and folder.
 * </p>
 * 
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ChildNodes.Builder.class)
public class ChildNodes {

    private String fileName;
    private String fileType;
    private Long fileSize;
    /**
     * The date's JSON form is written by JsonDateSerializer and read by JsonDateDeserializer
     * rather than by Jackson's default Date handling.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    private Date lastModifiedTime;
    /**
     * The flags are Boolean wrappers, so each can be null for "not given"; NON_NULL drops such
     * flags from written JSON instead of writing false.
     */
    private Boolean isSysStateFile;
    private Boolean isContainer;
    private Boolean isSelectable;
    private Boolean isAutoExcluded;
    private Boolean isIncluded;

    /**
     * Keeps the builder's Date reference; the builder never changes that object in place, so later
     * builder calls do not reach this instance.
     */
    public ChildNodes(Builder builder) {
        this.fileName = builder.fileName;
        this.fileType = builder.fileType;
        this.fileSize = builder.fileSize;
        this.lastModifiedTime = builder.lastModifiedTime;
        this.isSysStateFile = builder.isSysStateFile;
        this.isContainer = builder.isContainer;
        this.isSelectable = builder.isSelectable;
        this.isAutoExcluded = builder.isAutoExcluded;
        this.isIncluded = builder.isIncluded;
    }

    /**
     * Gets the file name.
     * 
     * @return the file name.
     */
    @JsonProperty(value = "fileName")
    public String getFileName() {
        return fileName;
    }

    /**
     * Gets the file type.
     * 
     * @return the file type.
     */
    @JsonProperty(value = "fileType")
    public String getFileType() {
        return fileType;
    }

    /**
     * Gets the file size.
     * 
     * @return the file size.
     */
    @JsonProperty(value = "fileSize")
    public Long getFileSize() {
        return fileSize;
    }

    /**
     * Gets the last modified time.
     * 
     * @return the last modified time.
     */
    @JsonProperty(value = "lastModifiedTime")
    public Date getLastModifiedTime() {
        // With no date set, the getter returns null rather than a placeholder time.
        if (lastModifiedTime == null) {
            return null;
        }

        // Returns a clone, so changes made to the returned Date leave the stored value untouched.
        return (Date) lastModifiedTime.clone();
    }

    /**
     * Is this file/folder is system file/folder.
     * 
     * @return true if file/folder is system file/folder, false if file/folder is Non-system file/folder.
     */
    @JsonProperty(value = "isSysStateFile")
    public Boolean isSysStateFile() {
        // These getters return Boolean and may return null; the explicit @JsonProperty name, e.g.
        // "isSysStateFile", keeps the is prefix in the JSON field name.
        return isSysStateFile;
    }

    /**
     * Gets is this file/folder is a container for more files/folders.
     * 
     * @return true if this file/folder contains more files/folders, false otherwise.
     */
    @JsonProperty(value = "isContainer")
    public Boolean isContainer() {
        return isContainer;
    }

    /**
     * Gets whether this file/folder can be selected or not.
     * 
     * @return true if this file/folder can be selected, false is not.
     */
    @JsonProperty(value = "isSelectable")
    public Boolean isSelectable() {
        return isSelectable;
    }

    /**
     * Gets whether the child belong to exclude set or not.
     * 
     * @return true if this file/folder belongs to exclude set, false otherwise.
     */
    @JsonProperty(value = "isAutoExcluded")
    public Boolean isAutoExcluded() {
        return isAutoExcluded;
    }

    /**
     * Gets whether the file has been marked to be included in the backup set.
     * 
     * @return true if the file/folder is marked to be included, false otherwise.
     */
    @JsonProperty(value = "isIncluded")
    public Boolean isIncluded() {
        return isIncluded;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // The exact-class check means an instance of a subclass never equals a plain ChildNodes,
        // which keeps equals symmetric.
        if (getClass() != other.getClass()) {
            return false;
        }
        ChildNodes otherNodes = (ChildNodes) other;
        // Null-safe comparison of all nine fields; Dates compare by their millisecond value, so
        // two separate Date objects for the same instant match.
        return Objects.equal(this.fileName, otherNodes.fileName) && Objects.equal(this.fileType, otherNodes.fileType)
                && Objects.equal(this.fileSize, otherNodes.fileSize)
                && Objects.equal(this.lastModifiedTime, otherNodes.lastModifiedTime)
                && Objects.equal(this.isSysStateFile, otherNodes.isSysStateFile)
                && Objects.equal(this.isContainer, otherNodes.isContainer)
                && Objects.equal(this.isSelectable, otherNodes.isSelectable)
                && Objects.equal(this.isAutoExcluded, otherNodes.isAutoExcluded)
                && Objects.equal(this.isIncluded, otherNodes.isIncluded);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal objects get equal hash codes.
        return java.util.Objects.hash(fileName, fileType, fileSize, lastModifiedTime, isSysStateFile, isContainer,
                isSelectable, isAutoExcluded, isIncluded);
    }

    @Override
    public String toString() {
        // Prints the stored Date itself, not a copy, along with the other eight fields; null
        // fields appear as null.
        return Objects.toStringHelper(this).add("fileName", fileName).add("fileType", fileType)
                .add("fileSize", fileSize).add("lastModifiedTime", lastModifiedTime)
                .add("isSysStateFile", isSysStateFile).add("isContainer", isContainer)
                .add("isSelectable", isSelectable).add("isAutoExcluded", isAutoExcluded)
                .add("isIncluded", isIncluded).toString();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private String fileName;
        private String fileType;
        private Long fileSize;
        private Date lastModifiedTime;
        private Boolean isSysStateFile;
        private Boolean isContainer;
        private Boolean isSelectable;
        private Boolean isAutoExcluded;
        private Boolean isIncluded;

        public Builder() {

        }

        /**
         * Copies field by field and shares the Date reference with the source; neither class
         * changes a stored Date in place and the getter clones it, so the sharing is not visible
         * to callers.
         */
        public Builder(ChildNodes childNodes) {
            this.fileName = childNodes.fileName;
            this.fileType = childNodes.fileType;
            this.fileSize = childNodes.fileSize;
            this.lastModifiedTime = childNodes.lastModifiedTime;
            this.isSysStateFile = childNodes.isSysStateFile;
            this.isContainer = childNodes.isContainer;
            this.isSelectable = childNodes.isSelectable;
            this.isAutoExcluded = childNodes.isAutoExcluded;
            this.isIncluded = childNodes.isIncluded;
        }

        @JsonProperty(value = "fileName")
        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        @JsonProperty(value = "fileType")
        public Builder fileType(String fileType) {
            this.fileType = fileType;
            return this;
        }

        @JsonProperty(value = "fileSize")
        public Builder fileSize(Long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        /**
         * Stores a copy built from getTime(), so the caller's Date can change later without
         * effect; passing null keeps whatever date was set before, e.g. one taken over by the copy
         * constructor.
         */
        @JsonProperty(value = "lastModifiedTime")
        public Builder lastModifiedTime(Date lastModifiedTime) {
            if (lastModifiedTime != null) {
                this.lastModifiedTime = new Date(lastModifiedTime.getTime());
            }

            return this;
        }

        @JsonProperty(value = "isSysStateFile")
        public Builder isSysStateFile(Boolean isSysStateFile) {
            this.isSysStateFile = isSysStateFile;
            return this;
        }

        @JsonProperty(value = "isContainer")
        public Builder isContainer(Boolean isContainer) {
            this.isContainer = isContainer;
            return this;
        }

        @JsonProperty(value = "isSelectable")
        public Builder isSelectable(Boolean isSelectable) {
            this.isSelectable = isSelectable;
            return this;
        }

        @JsonProperty(value = "isAutoExcluded")
        public Builder isAutoExcluded(Boolean isAutoExcluded) {
            this.isAutoExcluded = isAutoExcluded;
            return this;
        }

        @JsonProperty(value = "isIncluded")
        public Builder isIncluded(Boolean isIncluded) {
            this.isIncluded = isIncluded;
            return this;
        }

        /**
         * Each call makes a new instance from the current builder values, so the builder can be
         * reused.
         */
        public ChildNodes build() {
            return new ChildNodes(this);
        }
    }
}
