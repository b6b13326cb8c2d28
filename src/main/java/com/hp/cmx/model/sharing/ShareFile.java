package com.hp.cmx.model.sharing;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.AssetMetadata;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.WarningFlag;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.validation.constraints.NotNull;

/**
 * Immutable description of a single file that belongs to a share. It holds the shared asset and revision,
 * its parent, the original asset it was created from (name, path, size, dates, type, workspace), its status,
 * download URL, warning settings and recipients.
 * Instances are created through {@link Builder}, which Jackson also uses for deserialization.
 *
 * Usage
 *
 * <code>
 *     ShareFile shareFile = new ShareFile.Builder(originalFile).build();
 * </code>
 */
@SuppressWarnings("UnusedDeclaration")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ShareFile.Builder.class)
public final class  ShareFile {

    private final AssetId assetId;
    private final RevId revId;
    private final AssetId parentId;
    private final AssetId originalAssetId;
    private final RevId originalRevId;
    private final String originalFileName;
    private final String originalFilePath;
    private final Long originalFileSize;
    private final Date originalCreatedWhen;
    private final Date originalModifiedWhen;
    private final ShareFileStatus status;
    private final String downloadURL;
    private final Boolean suppressWarnings;
    private final Set<WarningFlag> warningFlags;
    private final Set<Id> recipients;
    private final String assetType;
    private final Long workspaceId;


    /**
     * Private constructor used by the builder.
     * @param builder builder object from which to derive attribute fields
     */
    private ShareFile(final Builder builder) {
        assetId = builder.assetId;
        revId = builder.revId;
        parentId = builder.parentId;
        originalAssetId = builder.originalAssetId;
        originalRevId = builder.originalRevId;
        originalFileName = builder.originalFileName;
        originalFilePath = builder.originalFilePath;
        originalCreatedWhen = builder.originalCreatedWhen;
        originalModifiedWhen = builder.originalModifiedWhen;
        originalFileSize = builder.originalFileSize;
        status = builder.status;
        downloadURL = builder.downloadURL;
        suppressWarnings = builder.suppressWarnings;
        // Sets are stored as is. Builder setters only replace them with new copies and the getters
        // copy on the way out, so a built file's sets cannot be changed through its API.
        warningFlags = builder.warningFlags;
        recipients = builder.recipients;
        assetType = builder.assetType;
        workspaceId = builder.workspaceId;
    }


    /**
     * Getters
     *
     * -------------------------------------------------------------------------------------------------------------------------------
     */

    /**
     * Returns the asset ID of the shared file.
     * @return asset ID of the object.
     */
    @NotNull
    @JsonProperty
    public AssetId getAssetId() {
        return assetId;
    }

    /**
     * Returns the rev ID of the shared file.
     * @return asset rev ID of the object.
     */
    @NotNull
    @JsonProperty
    public RevId getRevId() {
        return revId;
    }


    /**
     * Returns the parent asset ID of the file.
     * Optional.
     * @return parent asset ID (if there is one).
     */
    @JsonProperty
    public AssetId getParentId() {
        return parentId;
    }


    /**
     * Returns the asset ID of the original file.
     * Optional.
     * @return original asset ID of file (if there is one).
     */
    @JsonProperty
    public AssetId getOriginalAssetId() {
        return originalAssetId;
    }


    /**
     * Returns the rev ID of the original file.
     * Optional.
     * @return original rev ID of the file (if there is one).
     */
    @JsonProperty
    public RevId getOriginalRevId() {
        return originalRevId;
    }


    /**
     * Returns the original file name
     * Optional.
     * @return String value of original file name (if there is one).
     */
    @JsonProperty
    public String getOriginalFileName() {
        return originalFileName;
    }


    /**
     * Returns the original file path
     * Optional.
     * @return String value of original file path (if there is one).
     */
    @JsonProperty
    public String getOriginalFilePath() {
        return originalFilePath;
    }


    /**
     * Returns the original file size.
     * Optional.
     * @return Long value of original file size (if there is one).
     */
    @JsonProperty
    public Long getOriginalFileSize() {
        return originalFileSize;
    }


    /**
     * The asset type is a free-form string that identifies the asset type.
     * @return <code>String</code> that identifies the asset type.
     */
    @JsonProperty
    public String getAssetType() {
        return assetType;
    }


    /**
     * Returns the "created when" date/time.
     * @return Date/time when resource was created
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    @JsonProperty
    public Date getOriginalCreatedWhen() {
        // Returned as a copy so the stored date cannot be changed by callers.
        if (originalCreatedWhen == null) {
            return null;
        }
        return new Date(originalCreatedWhen.getTime());
    }


    /**
     * Returns the "modified when" date/time.
     * @return Date/time when resource was modified
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    @JsonProperty
    public Date getOriginalModifiedWhen() {
        if (originalModifiedWhen == null) {
            return null;
        }
        return new Date(originalModifiedWhen.getTime());
    }


    /**
     * Returns the status of the file within the share.
     * @return status of the file
     */
    @JsonProperty
    public ShareFileStatus getStatus() {
        return status;
    }


    /**
     * Returns the download URL of the file.
     * Optional.
     * @return String value of download URL (if there is one).
     */
    @JsonProperty
    public String getDownloadURL() {
        return downloadURL;
    }


    /**
     * A Boolean, not a boolean: null means not set and is left out of the JSON, which is different
     * from false.
     */
    @JsonProperty
    public Boolean getSuppressWarnings() {
        return suppressWarnings;
    }


    @JsonProperty
    public Set<WarningFlag> getWarningFlags() {
        if (warningFlags == null) {
            return null;
        }
        // Returns a new set on every call, so callers may change it without affecting this file.
        // Null stays null and is left out of the JSON.
        return new HashSet<>(warningFlags);
    }


    @JsonProperty
    public Set<Id> getRecipients() {
        if (recipients == null) {
            return null;
        }
        return new HashSet<>(recipients);
    }


    /**
     * This is the workspace id of the original file this <code>ShareFile</code> was created from.
     * @return workspace id of the original file.
     */
    @JsonProperty
    public Long getWorkspaceId() {
        return workspaceId;
    }

    /**
     * Public methods
     *
     * ---------------------------------------------------------------------------------------------------------------------------------
     */

    @Override
    public String toString() {
        // Unlike equals, the text includes every field.
        return Objects.toStringHelper(this)
                .add("assetId", assetId)
                .add("revId", revId)
                .add("parentId", parentId)
                .add("originalAssetId", originalAssetId)
                .add("originalRevId", originalRevId)
                .add("originalFileName", originalFileName)
                .add("originalFilePath", originalFilePath)
                .add("originalFileSize", originalFileSize)
                .add("originalCreatedWhen", originalCreatedWhen)
                .add("originalModifiedWhen", originalModifiedWhen)
                .add("status", status)
                .add("downloadURL", downloadURL)
                .add("suppressWarnings", suppressWarnings)
                .add("warningFlags", warningFlags)
                .add("recipients", recipients)
                .add("assetType", assetType)
                .add("workspaceId", workspaceId)
                .toString();
    }


    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, leaving out parentId, so equal files
        // always hash alike. Files that differ only in parentId share a hash but are not equal.
        // Any field added here must also be compared in equals.
        return Objects.hashCode(assetId, revId, originalAssetId, originalRevId);
    }


    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ShareFile otherFile = (ShareFile) obj;
        // Only the id fields count. Status, URL, name, path, size, dates, warnings and recipients
        // are ignored, so two files with the same ids but different status compare equal.
        return (Objects.equal(assetId, otherFile.assetId) &&
                Objects.equal(revId, otherFile.revId) &&
                Objects.equal(parentId, otherFile.parentId) &&
                Objects.equal(originalAssetId, otherFile.originalAssetId) &&
                Objects.equal(originalRevId, otherFile.originalRevId));
    }


    /**
     * Builder for <code>ShareFile</code> object.
     */
    public static class Builder {

        private AssetId assetId;
        private RevId revId;
        private AssetId parentId;
        private AssetId originalAssetId;
        private RevId originalRevId;
        private String originalFileName;
        private String originalFilePath;
        private Long originalFileSize;
        private Date originalCreatedWhen;
        private Date originalModifiedWhen;
        /**
         * A file built without an explicit status gets UNKNOWN, and so does JSON with no status
         * property. A null status is left out of the JSON and so reads back as UNKNOWN.
         */
        private ShareFileStatus status = ShareFileStatus.UNKNOWN;
        private String downloadURL;
        private Boolean suppressWarnings;
        private Set<WarningFlag> warningFlags;
        private Set<Id> recipients;
        private String assetType;
        private Long workspaceId;


        public Builder() {
            // intentionally blank constructor
        }


        /**
         * The getters return copies of dates and sets, so the new builder holds no state shared
         * with the source file.
         */
        public Builder(final ShareFile shareFile) {
            this.assetId = shareFile.getAssetId();
            this.revId = shareFile.getRevId();
            this.parentId = shareFile.getParentId();
            this.originalAssetId = shareFile.getOriginalAssetId();
            this.originalRevId = shareFile.getOriginalRevId();
            this.originalFileName = shareFile.getOriginalFileName();
            this.originalFilePath = shareFile.getOriginalFilePath();
            this.originalFileSize = shareFile.getOriginalFileSize();
            this.originalCreatedWhen = shareFile.getOriginalCreatedWhen();
            this.originalModifiedWhen = shareFile.getOriginalModifiedWhen();
            this.status = shareFile.getStatus();
            this.downloadURL = shareFile.getDownloadURL();
            this.suppressWarnings = shareFile.getSuppressWarnings();
            this.warningFlags = shareFile.getWarningFlags();
            this.recipients = shareFile.getRecipients();
            this.assetType = shareFile.getAssetType();
            this.workspaceId = shareFile.getWorkspaceId();
        }

        public Builder(final AssetMetadata originalFile) {
            this.originalAssetId = originalFile.getScopedAssetId().getAssetId();
            this.originalRevId = originalFile.getRevId();
            this.originalFileName = originalFile.getName();
            this.originalFilePath = originalFile.getName();
            this.originalFileSize = originalFile.getSize();
            this.originalCreatedWhen = originalFile.getCreatedWhen();
            this.originalModifiedWhen = originalFile.getModifiedWhen();
            this.assetType = originalFile.getType();
            this.workspaceId = originalFile.getWorkspaceId();
        }

        @JsonProperty
        public Builder assetId(final AssetId assetId) {
            this.assetId = assetId;
            return this;
        }


        @JsonProperty
        public Builder revId(final RevId revId) {
            this.revId = revId;
            return this;
        }


        @JsonProperty
        public Builder parentId(final AssetId parentId) {
            this.parentId = parentId;
            return this;
        }


        @JsonProperty
        public Builder originalAssetId(final AssetId originalAssetId) {
            this.originalAssetId = originalAssetId;
            return this;
        }


        @JsonProperty
        public Builder originalRevId(final RevId originalRevId) {
            this.originalRevId = originalRevId;
            return this;
        }


        @JsonProperty
        public Builder originalFileName(final String originalFileName) {
            this.originalFileName = originalFileName;
            return this;
        }


        @JsonProperty
        public Builder originalFilePath(final String originalFilePath) {
            this.originalFilePath = originalFilePath;
            return this;
        }


        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder originalCreatedWhen(final Date originalCreatedWhen) {
            // Null leaves an earlier date in place. Otherwise the value is copied, so the caller's
            // Date can change without affecting the file.
            if (originalCreatedWhen != null) {
                this.originalCreatedWhen = new Date(originalCreatedWhen.getTime());
            }
            return this;
        }


        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder originalModifiedWhen(final Date originalModifiedWhen) {
            // Same null and copy rule as originalCreatedWhen.
            if (originalModifiedWhen != null) {
                this.originalModifiedWhen = new Date(originalModifiedWhen.getTime());
            }
            return this;
        }


        @JsonProperty
        public Builder originalFileSize(final Long originalFileSize) {
            this.originalFileSize = originalFileSize;
            return this;
        }


        /**
         * Unlike the date and set setters, this one stores null and so replaces the UNKNOWN
         * default.
         */
        @JsonProperty
        public Builder status(final ShareFileStatus status) {
            this.status = status;
            return this;
        }


        @JsonProperty
        public Builder downloadURL(final String downloadURL) {
            this.downloadURL = downloadURL;
            return this;
        }


        @JsonProperty
        public Builder suppressWarnings(final Boolean suppressWarnings) {
            this.suppressWarnings = suppressWarnings;
            return this;
        }


        @JsonProperty
        public Builder warningFlags(final Collection<WarningFlag> warningFlags) {
            // Null is ignored and keeps any set given earlier. Copying into a HashSet drops
            // duplicates and does not keep the input's order; an empty collection gives an empty
            // set, not null.
            if (warningFlags != null) {
                this.warningFlags = new HashSet<>(warningFlags);
            }
            return this;
        }


        @JsonProperty
        public Builder assetType(final String assetType) {
            this.assetType = assetType;
            return this;
        }


        @JsonProperty
        public Builder recipients(final Collection<Id> recipients) {
            // As with warningFlags, duplicate ids collapse to one and their order is not kept.
            if (recipients != null) {
                this.recipients = new HashSet<>(recipients);
            }
            return this;
        }


        @JsonProperty
        public Builder workspaceId(final Long wsId) {
            this.workspaceId = wsId;
            return this;
        }


        public ShareFile build() {
            return new ShareFile(this);
        }
    }
}
