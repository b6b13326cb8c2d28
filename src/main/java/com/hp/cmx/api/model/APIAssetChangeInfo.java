/*
 * Immutable, JSON-mapped view of one asset's metadata inside a change set, created only through
 * the nested Builder, which Jackson also uses to deserialize it. Builder setters collect values,
 * build() hands the builder to the private constructor, and that constructor copies each field
 * across. Dates are cloned when they enter the builder and again when a getter hands them out, so
 * no caller can change a stored Date. A second Builder constructor converts a domain
 * AssetChangeInfo by pairing each of its ids with a LocalityId. Equality, hashing and toString
 * rely on the asset id alone.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.annotations.ContentSignature;
import com.hp.cmx.model.metadata.AssetChangeInfo;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.serializers.RevIdDeserializer;
import com.hp.cmx.model.serializers.RevIdSerializer;
import com.hp.sync.common.model.ContentSignatureType;
import com.hp.sync.common.model.MetadataSignatureType;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * A group of metadata properties of an asset that is part of a changeSet.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = APIAssetChangeInfo.Builder.class)
public final class APIAssetChangeInfo {

    /**
     * The asset id is the only field used by equals, hashCode and toString, so it acts as the
     * identity of a change entry.
     */
    private final ScopedAssetId assetId;
    private final ScopedAssetId parentId;
    private final String name;
    private final Date createdWhen;
    private final Date modifiedWhen;
    private final Long size;
    private final String contentSignature;
    private final ContentSignatureType contentSignatureType;
    private final String metadataSignature;
    private final MetadataSignatureType metadataSignatureType;
    private final String type;
    private final RevId revId;
    private final ScopedAssetId movedFrom;

    /**
     * Takes builder values as they are. The dates need no clone here because the builder setters
     * already hold private copies. No checks run, so required fields may still be null.
     */
    private APIAssetChangeInfo(final Builder builder) {
        this.assetId = builder.assetId;
        this.parentId = builder.parentId;
        this.name = builder.name;
        this.createdWhen = builder.createdWhen;
        this.modifiedWhen = builder.modifiedWhen;
        this.size = builder.size;
        this.contentSignatureType = builder.contentSignatureType;
        this.contentSignature = builder.contentSignature;
        this.metadataSignatureType = builder.metadataSignatureType;
        this.metadataSignature = builder.metadataSignature;
        this.type = builder.type;
        this.revId = builder.revId;
        this.movedFrom = builder.movedFrom;
    }
    
    @JsonProperty
    public ScopedAssetId getAssetId() {
        return assetId;
    }

    @JsonProperty
    public ScopedAssetId getParentId() {
        return parentId;
    }

    /**
     * Serialized as moved_from rather than the field name; the Builder's movedFrom setter carries
     * the same name, so a written object reads back in.
     */
    @JsonProperty("moved_from")
    public ScopedAssetId getMovedFrom() {
        return movedFrom;
    }

    @JsonProperty
    public String getName() {
        return name;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    @JsonProperty
    public Date getCreatedWhen() {
        // Without this guard, clone() would throw on a missing date; the copy keeps callers from
        // changing the stored timestamp.
        if (createdWhen == null) {
            return null;
        }

        return (Date) createdWhen.clone();
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    @JsonProperty
    public Date getModifiedWhen() {
        // Same null guard and defensive copy as getCreatedWhen.
        if (modifiedWhen == null) {
            return null;
        }

        return (Date) modifiedWhen.clone();
    }

    /**
     * These constraints take effect only when a Bean Validation validator is run on the object:
     * size must then be present and not negative.
     */
    @NotNull
    @Min(0)
    @Max(Long.MAX_VALUE)
    @JsonProperty
    public Long getSize() {
        return size;
    }

    @ContentSignature
    @JsonProperty
    public String getContentSignature() {
        return contentSignature;
    }

    @JsonProperty
    public ContentSignatureType getContentSignatureType() {
        return contentSignatureType;
    }

    @JsonProperty
    public String getMetadataSignature() {
        return metadataSignature;
    }

    @JsonProperty
    public MetadataSignatureType getMetadataSignatureType() {
        return metadataSignatureType;
    }

    /**
     * Under validation the type must be non-null with at least one character.
     */
    @NotEmpty
    @JsonProperty
    public String getType() {
        return type;
    }

    /**
     * The accessor is named revId rather than getRevId, so this explicit property name is what
     * puts it into the JSON. The serializer pair here matches the one on the Builder's revId
     * setter.
     */
    @JsonProperty("revId")
    @JsonSerialize(using = RevIdSerializer.class)
    @JsonDeserialize(using = RevIdDeserializer.class)
    public RevId revId() {
        return revId;
    }

    /**
     * Only assetId is compared, so two entries for the same asset with, say, sizes 10 and 20 or
     * different revIds are equal, and a set of them keeps one entry per asset.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (getClass() != other.getClass()) {
            return false;
        }

        APIAssetChangeInfo otherAssetChangeInfo = (APIAssetChangeInfo) other;

        return Objects.equal(assetId, otherAssetChangeInfo.assetId);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, keeping the two consistent.
        return Objects.hashCode(assetId);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("Asset Identifier", assetId).toString();
    }

    public static class Builder {
        private ScopedAssetId assetId;
        private ScopedAssetId parentId;
        private String name;
        private Date createdWhen;
        private Date modifiedWhen;
        private Long size;
        private String contentSignature;
        private ContentSignatureType contentSignatureType;
        private String metadataSignature;
        private MetadataSignatureType metadataSignatureType;
        private String type;
        private RevId revId;
        private ScopedAssetId movedFrom;

        public Builder() {
        }

        /**
         * Copies another instance field by field through the setters, so its dates are cloned
         * again rather than shared.
         */
        public Builder(final APIAssetChangeInfo other) {
            assetId(other.assetId);
            parentId(other.parentId);
            movedFrom(other.movedFrom);
            name(other.name);
            createdWhen(other.createdWhen);
            modifiedWhen(other.modifiedWhen);
            type(other.type);
            contentSignature(other.contentSignature);
            contentSignatureType(other.contentSignatureType);
            size(other.size);
            metadataSignature(other.metadataSignature);
            metadataSignatureType(other.metadataSignatureType);
            revId(other.revId);
        }

        /**
         * Each plain id from the domain object is turned into a ScopedAssetId with the given
         * locality; the asset id is converted unconditionally. Parent and moved-from ids are
         * converted only when present, so fromParts is never given a null parent or moved-from id
         * and those fields simply stay null.
         */
        public Builder(final AssetChangeInfo other, LocalityId localityId) {
            assetId(ScopedAssetId.fromParts(localityId, other.getAssetId()));
            if (other.getParentId() != null) {
                parentId(ScopedAssetId.fromParts(localityId, other.getParentId()));
            }
            movedFrom(other.getMovedFrom() == null ? null : ScopedAssetId.fromParts(localityId, other.getMovedFrom()));
            name(other.getName());
            createdWhen(other.getCreatedWhen());
            modifiedWhen(other.getModifiedWhen());
            type(other.getType());
            contentSignature(other.getContentSignature());
            contentSignatureType(other.getContentSignatureType());
            size(other.getSize());
            metadataSignature(other.getMetadataSignature());
            metadataSignatureType(other.getMetadataSignatureType());
            revId(other.revId());
        }

        @JsonProperty
        public Builder assetId(final ScopedAssetId assetId) {
            this.assetId = assetId;
            return this;
        }

        @JsonProperty
        public Builder parentId(final ScopedAssetId parentId) {
            this.parentId = parentId;
            return this;
        }

        @JsonProperty("moved_from")
        public Builder movedFrom(final ScopedAssetId movedParentId) {
            this.movedFrom = movedParentId;
            return this;
        }

        @JsonProperty
        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        /**
         * Stores a copy so a caller changing its Date afterwards does not alter the builder; null
         * clears the value.
         */
        @JsonProperty
        public Builder createdWhen(final Date createdWhen) {
            if (createdWhen == null) {
                this.createdWhen = null;
            } else {
                this.createdWhen = (Date) createdWhen.clone();
            }
            return this;
        }

        /**
         * Same copy-on-set rule as createdWhen.
         */
        @JsonProperty
        public Builder modifiedWhen(final Date modifiedWhen) {
            if (modifiedWhen == null) {
                this.modifiedWhen = null;
            } else {
                this.modifiedWhen = (Date) modifiedWhen.clone();
            }
            return this;
        }

        @JsonProperty
        public Builder size(final Long size) {
            this.size = size;
            return this;
        }

        @JsonProperty
        public Builder contentSignature(final String contentSignature) {
            this.contentSignature = contentSignature;
            return this;
        }

        @JsonProperty
        public Builder contentSignatureType(ContentSignatureType contentSignatureType) {
            this.contentSignatureType = contentSignatureType;
            return this;
        }

        @JsonProperty
        public Builder metadataSignature(final String metadataSignature) {
            this.metadataSignature = metadataSignature;
            return this;
        }

        @JsonProperty
        public Builder metadataSignatureType(MetadataSignatureType metadataSignatureType) {
            this.metadataSignatureType = metadataSignatureType;
            return this;
        }


        @JsonProperty
        public Builder type(final String type) {
            this.type = type;
            return this;
        }

        /**
         * Carries the same property name and serializer pair as the revId accessor, so written and
         * read JSON agree.
         */
        @JsonProperty("revId")
        @JsonSerialize(using = RevIdSerializer.class)
        @JsonDeserialize(using = RevIdDeserializer.class)
        public Builder revId(RevId revId) {
            this.revId = revId;
            return this;
        }

        /**
         * Performs no validation; a builder with nothing set yields an object with every field
         * null.
         */
        public APIAssetChangeInfo build() {
            return new APIAssetChangeInfo(this);
        }
    }
}
