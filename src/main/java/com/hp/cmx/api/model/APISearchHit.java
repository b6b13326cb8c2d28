package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AssetStatus;
import com.hp.cmx.model.metadata.DeviceObjectRef;
import com.hp.cmx.model.metadata.GroupObjectRef;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.metadata.UserObjectRef;
import com.hp.cmx.model.metadata.WorkspaceType;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

/**
 * <p>
 * An individual hit returned from a search operation
 * </p>
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = APISearchHit.Builder.class)
public final class APISearchHit {
    /**
     * Immutable search result built only through Builder, and JSON is read back through Builder as
     * well.
     */
    private final ScopedAssetId scopedAssetId;
    private final RevId revId;
    private final ScopedAssetId scopedParentId;
    private final String type;
    private final String name;
    private final String extension;
    private final String path;
    /**
     * Boxed so an unknown size stays null and is left out of JSON, which keeps it distinct from a
     * size of 0.
     */
    private final Long size;
    private final Date modifiedWhen;
    private final AssetStatus status;
    private final UserObjectRef user;
    private final GroupObjectRef group;
    private final WorkspaceType workspaceType;
    private final DeviceObjectRef device;
    private final Id collaborationId;

    private APISearchHit(final Builder builder) {
        this.scopedAssetId = builder.scopedAssetId;
        this.revId = builder.revId;
        this.scopedParentId = builder.scopedParentId;
        this.type = builder.type;
        this.name = builder.name;
        this.extension = builder.extension;
        this.path = builder.path;
        this.size = builder.size;
        this.modifiedWhen = builder.modifiedWhen;
        this.status = builder.status;
        this.user = builder.user;
        this.group = builder.group;
        this.device = builder.device;
        this.workspaceType = builder.workspaceType;
        this.collaborationId = builder.collaborationId;
    }

    /**
     * Return the Collaboration Id for this search hit
     * 
     * @return
     */
    @JsonProperty("collaborationId")
    public Id getCollaborationId() {
        return this.collaborationId;
    }

    /**
     * Return the Asset Id for this search hit
     * 
     * @return
     */
    @JsonProperty("assetId")
    public ScopedAssetId getScopedAssetId() {
        // Serialized as "assetId", not "scopedAssetId". The builder's scopedAssetId(...) uses the
        // same name, so a hit reads back what it writes.
        return this.scopedAssetId;
    }

    /**
     * Return the Rev Id for this search hit
     * 
     * @return
     */
    @JsonProperty
    public RevId getRevId() {
        return this.revId;
    }

    /**
     * Return the Parent Id for this search hit
     * 
     * @return
     */
    @JsonProperty("parentId")
    public ScopedAssetId getScopedParentId() {
        // Serialized as "parentId", matched by the builder's scopedParentId(...).
        return this.scopedParentId;
    }

    /**
     * The type for this Search Hit
     * 
     * @return
     */
    @JsonProperty
    public String getType() {
        return this.type;
    }

    /**
     * Return the name of the asset
     * 
     * @return
     */
    @JsonProperty
    public String getName() {
        return this.name;
    }

    /**
     * Return the file extension
     * 
     * @return
     */
    @JsonProperty
    public String getExtension() {
        return this.extension;
    }

    /**
     * Return the path of the asset
     * 
     * @return
     */
    @JsonProperty
    public String getPath() {
        return this.path;
    }

    /**
     * Return the size of the asset
     * 
     * @return
     */
    @JsonProperty
    public Long getSize() {
        return this.size;
    }

    /**
     * Return the User object.
     * 
     * @see UserObjectRef
     * @return
     */
    public UserObjectRef getUser() {
        // Even without @JsonProperty this is written as "user", because Jackson picks up public
        // getters by default. The builder's user(...) reads it back. Group and device work the
        // same way.
        return this.user;
    }

    /**
     * Return the group object
     * 
     * @see GroupObjectRef
     * @return
     */
    public GroupObjectRef getGroup() {
        return this.group;
    }

    /**
     * Return the Device object
     * 
     * @see DeviceObjectRef
     * @return
     */
    public DeviceObjectRef getDevice() {
        return this.device;
    }

    /**
     * Return the workspace type
     * 
     * @see WorkspaceType
     * @return
     */
    @JsonProperty
    public WorkspaceType getWorkspaceType() {
        return this.workspaceType;
    }

    /**
     * Return the modified when date for this asset
     * 
     * @return
     */
    @JsonProperty
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getModifiedWhen() {
        // Date is mutable, so a copy is returned. Null stays null and NON_NULL leaves it out of
        // JSON.
        if (this.modifiedWhen == null) {
            return null;
        }
        return new Date(this.modifiedWhen.getTime());
    }

    /**
     * Return the status of the asset
     * 
     * @see AssetStatus
     * @return
     */
    @JsonProperty
    public AssetStatus getStatus() {
        return this.status;
    }

    /**
     * An {@link APISearchHit} object is equal to another if their asset identifiers and revisions identifiers are equal.
     */
    @Override
    public boolean equals(final Object inOther) {
        if (inOther == null) {
            return false;
        }
        if (getClass() != inOther.getClass()) {
            return false;
        }
        final APISearchHit otherSearchHit = (APISearchHit) inOther;
        // Identity is asset id plus revision. The same asset at two revisions gives two unequal
        // hits, and name, path, status and the other fields are ignored. Null ids on both sides
        // compare equal.
        return Objects.equal(this.scopedAssetId, otherSearchHit.scopedAssetId)
                && Objects.equal(this.revId, otherSearchHit.revId);
    }

    /**
     * <p>
     * Hash code for an APISearchHit object is derived from its asset identifier and revision identifier.
     * </p>
     */
    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal hits hash alike.
        return Objects.hashCode(this.scopedAssetId, this.revId);
    }

    @Override
    public String toString() {
        // Null fields are skipped, so only what the hit carries appears.
        return Objects.toStringHelper(this)
                .omitNullValues()
                .add("Asset Identifier", this.getScopedAssetId())
                .add("Revision Identifier", this.getRevId())
                .add("Parent Identifier", this.getScopedParentId())
                .add("Name", this.getName())
                .add("Extension", this.getExtension())
                .add("Size", this.getSize())
                .add("Path", this.getPath())
                .add("ModifiedWhen", this.getModifiedWhen())
                .add("Status", this.status)
                .add("type", this.getType())
                .add("user", this.user)
                .add("group", this.group)
                .add("device", this.device)
                .add("collaborationId", this.getCollaborationId())
                .add("workspaceType", this.workspaceType)
                .toString();
    }

    /**
     * Builder class for an APISearchHit object
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        /**
         * Every field starts null, and anything never set stays null and is omitted from JSON.
         */
        private ScopedAssetId scopedAssetId;
        private RevId revId;
        private ScopedAssetId scopedParentId;
        private String type;
        private String name;
        private String extension;
        private String path;
        private Long size;
        private Date modifiedWhen;
        private AssetStatus status;
        private UserObjectRef user;
        private GroupObjectRef group;
        private DeviceObjectRef device;
        private WorkspaceType workspaceType;
        private Id collaborationId;

        public Builder() {
        }

        /**
         * Copies every field, so building from an unchanged copy gives a hit equal to searchHit
         * with the same content.
         */
        public Builder(final APISearchHit searchHit) {
            this.scopedAssetId = searchHit.scopedAssetId;
            this.revId = searchHit.revId;
            this.scopedParentId = searchHit.scopedParentId;
            this.type = searchHit.type;
            this.name = searchHit.name;
            this.extension = searchHit.extension;
            this.path = searchHit.path;
            this.size = searchHit.size;
            this.modifiedWhen = searchHit.modifiedWhen;
            this.status = searchHit.status;
            this.user = searchHit.user;
            this.group = searchHit.group;
            this.device = searchHit.device;
            this.workspaceType = searchHit.workspaceType;
            this.collaborationId = searchHit.collaborationId;
        }

        /**
         * Set the Collaboration Id value
         * 
         * @param collaborationId
         * @return
         */
        @JsonProperty("collaborationId")
        public Builder collaborationId(final Id collaborationId) {
            this.collaborationId = collaborationId;
            return this;
        }

        /**
         * Set the asset id value
         * 
         * @param inAssetId
         * @return
         */
        @JsonProperty("assetId")
        public Builder scopedAssetId(final ScopedAssetId inAssetId) {
            // The JSON name "assetId" matches the getter. Because unknown properties are ignored,
            // a mismatch here would drop the id silently rather than fail.
            this.scopedAssetId = inAssetId;
            return this;
        }

        /**
         * Set the Rev Id value
         * 
         * @param inRevId
         * @return
         */
        @JsonProperty
        public Builder revId(final RevId inRevId) {
            this.revId = inRevId;
            return this;
        }

        /**
         * Set the Parent Id value
         * 
         * @param inParentId
         * @return
         */
        @JsonProperty("parentId")
        public Builder scopedParentId(final ScopedAssetId inParentId) {
            // Same pairing as the asset id, for "parentId".
            this.scopedParentId = inParentId;
            return this;
        }

        /**
         * Set the type value
         * 
         * @param inType
         * @return
         */
        @JsonProperty
        public Builder type(final String inType) {
            this.type = inType;
            return this;
        }

        /**
         * Set the name value
         * 
         * @param inName
         * @return
         */
        @JsonProperty
        public Builder name(final String inName) {
            this.name = inName;
            return this;
        }

        /**
         * Set the extension value
         * 
         * @param inExtension
         * @return
         */
        @JsonProperty
        public Builder extension(final String inExtension) {
            this.extension = inExtension;
            return this;
        }

        /**
         * Set the path value
         * 
         * @param inPath
         * @return
         */
        @JsonProperty
        public Builder path(final String inPath) {
            this.path = inPath;
            return this;
        }

        /**
         * Set the size value
         * 
         * @param inSize
         * @return
         */
        @JsonProperty
        public Builder size(final Long inSize) {
            this.size = inSize;
            return this;
        }

        /**
         * Set the modified when value.
         * 
         * @param inModifiedWhen
         * @return
         */
        @JsonProperty
        public Builder modifiedWhen(final Date inModifiedWhen) {
            this.modifiedWhen = inModifiedWhen;
            return this;
        }

        /**
         * Set the status value for this search hit
         * 
         * @see AssetStatus
         */
        @JsonProperty
        public Builder status(final AssetStatus inStatus) {
            this.status = inStatus;
            return this;
        }

        /**
         * Set the value of the user value
         * 
         * @see UserObjectRef
         * @param inUser
         * @return
         */
        @JsonProperty
        public Builder user(final UserObjectRef inUser) {
            this.user = inUser;
            return this;
        }

        /**
         * Set the value of the group value
         * 
         * @see GroupObjectRef
         * @param inGroup
         * @return
         */
        @JsonProperty
        public Builder group(final GroupObjectRef inGroup) {
            this.group = inGroup;
            return this;
        }

        /**
         * Set the value of the device value
         * 
         * @see DeviceObjectRef
         * @param inDevice
         * @return
         */
        @JsonProperty
        public Builder device(final DeviceObjectRef inDevice) {
            this.device = inDevice;
            return this;
        }

        /**
         * Set the value of the workspace type value
         * 
         * @see WorkspaceType
         * @param inWorkspaceType
         * @return
         */
        @JsonProperty
        public Builder workspaceType(final WorkspaceType inWorkspaceType) {
            this.workspaceType = inWorkspaceType;
            return this;
        }

        /**
         * No field is required. A hit can be built with null ids, and two such hits compare equal.
         */
        public APISearchHit build() {
            return new APISearchHit(this);
        }
    }
}
