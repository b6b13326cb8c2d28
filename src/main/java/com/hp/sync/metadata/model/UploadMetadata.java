/*
 * Carries one upload's record: ids for the upload, user, content, locality and workspace, the
 * asset metadata text, creation and update timestamps, status, send type and manifest id. It also
 * holds wrapped locality and workspace keys, a client context and a block size. Instances are
 * built either from a database row through Builder(ResultSet) or field by field, including by
 * Jackson during deserialization. Only uploadId, the two keys, clientContext, blockSize and the
 * send type (under the JSON name uploadType) pass through JSON, since the other accessors are
 * marked @JsonIgnore. The two keys, the client context and the block size can still be replaced
 * after build through setters.
 */
package com.hp.sync.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.SendType;
import com.hp.sync.common.model.ContentId;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * This class represents the metadata for an Upload.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = UploadMetadata.Builder.class)
public final class UploadMetadata {

    private final Id uploadId;
    private final Id userId;
    private final ContentId contentId;
    private final LocalityId localityId;
    private final Id workspaceId;
    private final String assetMetadata;
    private final Date uploadDate;
    private final Date updateDate;
    private final UploadStatus status;
    /**
     * The two keys, clientContext and blockSize are replaced after build by the setters further
     * down.
     */
    private WrappedKey localityKey;
    private WrappedKey workspaceKey;
    private String clientContext;
    private Integer blockSize;
    private SendType sendType;
    private String manifestId;

    /**
     * This Builder is used to build and deserialize an UploadMetadata
     */
    public static class Builder {

        private Id uploadId;
        private Id userId;
        private ContentId contentId;
        private LocalityId localityId;
        private WrappedKey localityKey;
        private Id workspaceId;
        private WrappedKey workspaceKey;
        private String assetMetadata;
        private Date uploadDate;
        private Date updateDate;
        private UploadStatus status;
        private String clientContext;
        private Integer blockSize;
        /**
         * Defaults to UNKNOWN, so a builder that never gets a send type, including one fed JSON
         * without uploadType, yields SendType.UNKNOWN rather than null.
         */
        private SendType sendType = SendType.UNKNOWN;
        private String manifestId;

        public Builder() {
        }

        // Fills the builder from a database row
        public Builder(final ResultSet rs) throws SQLException {
            // Reads only the current row of rs. The locality, workspace, keys, clientContext and
            // blockSize are not read and stay null unless set afterwards. A SQL NULL in a numeric
            // column comes back from getLong or getInt as 0.
            uploadId = new Id(rs.getLong("upload_id"));
            contentId = new ContentId(rs.getLong("content_id"));
            userId = new Id(rs.getLong("user_id"));
            assetMetadata = rs.getString("asset_metadata");
            // getTimestamp returns a java.sql.Timestamp, a Date subclass, which is stored without
            // cloning. A SQL NULL gives a null date.
            uploadDate = rs.getTimestamp("sys_created_when");
            updateDate = rs.getTimestamp("sys_updated_when");
            // fromValue throws IllegalArgumentException for any status integer other than 0, 1 or
            // 2.
            status = UploadStatus.fromValue(rs.getInt("status"));
            // The column holds the enum ordinal, so value 0 maps to the first declared SendType. A
            // number outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException, and
            // reordering the SendType constants changes how stored rows decode.
            sendType = SendType.values()[rs.getInt("send_type")];
            manifestId = rs.getString("manifest_id");
        }

        @JsonProperty
        public Builder uploadId(final Id aUploadId) {
            uploadId = aUploadId;
            return this;
        }

        @JsonIgnore
        public Builder userId(final Id user) {
            userId = user;
            return this;
        }

        @JsonProperty
        public Builder localityKey(final WrappedKey aWrappedKey) {
            localityKey = aWrappedKey;
            return this;
        }

        @JsonProperty
        public Builder workspaceKey(final WrappedKey aWrappedKey) {
            workspaceKey = aWrappedKey;
            return this;
        }

        @JsonIgnore
        public Builder contentId(final ContentId aContentId) {
            contentId = aContentId;
            return this;
        }

        @JsonIgnore
        public Builder localityId(final LocalityId aLocalityId) {
            localityId = aLocalityId;
            return this;
        }

        @JsonIgnore
        public Builder workspaceId(final Id aWorkspaceId) {
            workspaceId = aWorkspaceId;
            return this;
        }

        @JsonIgnore
        public Builder assetMetadata(final String metadata) {
            assetMetadata = metadata;
            return this;
        }

        /**
         * Stores a clone so that later changes to the caller's Date do not alter the built object.
         * A null date throws NullPointerException from clone.
         */
        @JsonIgnore
        public Builder uploadDate(final Date date) {
            uploadDate = (Date) date.clone();
            return this;
        }

        @JsonIgnore
        public Builder updateDate(final Date date) {
            updateDate = (Date) date.clone();
            return this;
        }

        @JsonIgnore
        public Builder status(final UploadStatus newStatus) {
            status = newStatus;
            return this;
        }

        @JsonProperty
        public Builder clientContext(final String aclientContext) {
            clientContext = aclientContext;
            return this;
        }

        @JsonProperty
        public Builder blockSize(final Integer aBlockSize) {
            blockSize = aBlockSize;
            return this;
        }

        /**
         * The JSON name is uploadType while the field is sendType. The getter uses the same name,
         * so serialization and deserialization agree.
         */
        @JsonProperty("uploadType")
        public Builder sendType(final SendType aSentType) {
            sendType = aSentType;
            return this;
        }

        @JsonIgnore
        public Builder manifestId(final String aManifestId) {
            manifestId = aManifestId;
            return this;
        }

        public UploadMetadata build() {
            return new UploadMetadata(this);
        }
    }

    /**
     * Copies references straight from the builder. The builder setters have already cloned the
     * dates, but a builder filled from a ResultSet hands over its Timestamps directly.
     */
    private UploadMetadata(final Builder builder) {
        this.uploadId = builder.uploadId;
        this.userId = builder.userId;
        this.contentId = builder.contentId;
        this.localityId = builder.localityId;
        this.localityKey = builder.localityKey;
        this.workspaceId = builder.workspaceId;
        this.workspaceKey = builder.workspaceKey;
        this.assetMetadata = builder.assetMetadata;
        this. uploadDate = builder. uploadDate;
        this.updateDate = builder.updateDate;
        this.status = builder.status;
        this.clientContext = builder.clientContext;
        this.blockSize = builder.blockSize;
        this.sendType = builder.sendType;
        this.manifestId = builder.manifestId;
    }

    @JsonIgnore
    public Id getUserId() {
        return this.userId;
    }

    @JsonProperty
    public Id getUploadId() {
        return this.uploadId;
    }

    @JsonIgnore
    public ContentId getContentId() {
        return this.contentId;
    }

    @JsonProperty
    public WrappedKey getlocalityKey() {
        return this.localityKey;
    }

    /**
     * Replaces the key after build. Neither key takes part in equals or hashCode, so swapping a
     * key leaves equality and the hash unchanged.
     */
    public void setlocalityKey(final WrappedKey aWrappedKey) {
        this.localityKey = aWrappedKey;
    }

    @JsonProperty
    public WrappedKey getWorkspaceKey() {
        return this.workspaceKey;
    }

    public void setWorkspaceKey(final WrappedKey aWrappedKey) {
        this.workspaceKey = aWrappedKey;
    }

    @JsonIgnore
    public String getAssetMetadata() {
        return this.assetMetadata;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    @JsonIgnore
    public Date getUploadDate() {
        // Returns a clone so callers cannot change the stored date. If no upload date was set,
        // this throws NullPointerException.
        return (Date) this.uploadDate.clone();
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    @JsonIgnore
    public Date getUpdateDate() {
        // Follows the same cloning rule as getUploadDate, including the NullPointerException when
        // no update date was set.
        return (Date) this.updateDate.clone();
    }

    @JsonIgnore
    public UploadStatus getStatus() {
        return this.status;
    }

    @JsonProperty
    public String getClientContext() {
        return this.clientContext;
    }

    /**
     * clientContext takes part in both equals and hashCode, so calling this changes both results
     * for the instance.
     */
    public void setClientContext(final String aClientContext) {
        this.clientContext = aClientContext;
    }

    @JsonProperty
    public Integer getBlockSize() {
        return this.blockSize;
    }

    /**
     * blockSize is compared by equals but not hashed, so changing it alters equality without
     * changing the hash code.
     */
    public void setBlockSize(final Integer aBlockSize) {
        this.blockSize = aBlockSize;
    }


    @JsonIgnore
    public LocalityId getLocalityId() {
        return this.localityId;
    }

    @JsonIgnore
    public Id getWorkspaceId() {
        return this.workspaceId;
    }

    @JsonProperty("uploadType")
    public SendType getSendType() {
        return this.sendType;
    }

    @JsonIgnore
    public String getManifestId() {
        return this.manifestId;
    }

    /**
     * Compares twelve fields null-safely. The two wrapped keys and workspaceId are left out, so
     * uploads that differ only in those count as equal.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        if (this.getClass() != other.getClass()) {
            return false;
        }
        final UploadMetadata otherUpload = (UploadMetadata) other;
        return Objects.equal(uploadId, otherUpload.uploadId)
                && Objects.equal(userId, otherUpload.userId)
                && Objects.equal(contentId, otherUpload.contentId)
                && Objects.equal(assetMetadata, otherUpload.assetMetadata)
                && Objects.equal(uploadDate, otherUpload.uploadDate)
                && Objects.equal(updateDate, otherUpload.updateDate)
                && Objects.equal(status, otherUpload.status)
                && Objects.equal(clientContext, otherUpload.clientContext)
                && Objects.equal(blockSize, otherUpload.blockSize)
                && Objects.equal(sendType, otherUpload.sendType)
                && Objects.equal(localityId, otherUpload.localityId)
                && Objects.equal(manifestId, otherUpload.manifestId);
    }

    /**
     * Hashes eleven of those fields, leaving out blockSize as well. Equal instances still hash the
     * same, because every hashed field is one that equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(uploadId, userId, contentId, assetMetadata, uploadDate, updateDate,
                status, clientContext, sendType, manifestId, localityId);
    }

    @Override
    public String toString() {
        // Prints the same twelve fields that equals compares and omits both wrapped keys.
        return Objects.toStringHelper(this)
                .add("Upload Id", this.uploadId)
                .add("User Id", this.userId)
                .add("Content Id", this.contentId)
                .add("Asset Metadata", this.assetMetadata)
                .add("Upload Date", this.uploadDate)
                .add("Update Date", this.updateDate)
                .add("Status", this.status)
                .add("Client Context", this.clientContext)
                .add("Block Size", this.blockSize)
                .add("Send Type", this.sendType)
                .add("Manifest Id", this.manifestId)
                .add("localityId", this.localityId)
                .toString();
    }

}
