/*
 * Immutable JSON model of a shared file, created only through its nested Builder, which Jackson
 * also uses to read incoming JSON. The Builder is filled from JSON setters, from another instance,
 * or from a domain ShareFile plus two locality ids, and build() hands its fields to the private
 * constructor. getShareFile converts the other way, removing the locality from each ScopedAssetId
 * to produce the domain ShareFile. Getters return copies of dates and sets, and the JSON-facing
 * builder setters copy what they receive. Null fields are left out of serialized JSON.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.metadata.WarningFlag;
import com.hp.cmx.model.sharing.ShareFile;
import com.hp.cmx.model.sharing.ShareFileStatus;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.validation.constraints.NotNull;

/**
 * JSON type for files that may be shared on CMX.
 * Just a union of all the properties for a ShareFile.
 */
@JsonInclude(Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = APIShareFile.Builder.class)
public final class APIShareFile {

    /**
     * Identity of this shared file, each id scoped to a locality; getShareFile keeps only the
     * asset id part of each.
     */
    private final ScopedAssetId assetId;
    private final RevId revId;
    private final ScopedAssetId parentId;

    /**
     * Describe the file the share was made from; in the ShareFile-based Builder constructor,
     * originalAssetId is scoped with the original locality rather than the share locality.
     */
    private final ScopedAssetId originalAssetId;
    private final RevId originalRevId;
    private final String originalFileName;
    private final String originalFilePath;
    private final Long originalFileSize;
    private final Date originalCreatedWhen;
    private final Date originalModifiedWhen;

    /**
     * Never null unless set to null explicitly, because the builder starts it at UNKNOWN.
     */
    private final ShareFileStatus status;

    private final String downloadURL;
    private final Boolean suppressWarnings;

    /**
     * A null set means the value was never set, which is different from an empty set: getters
     * return null and the JSON property is omitted.
     */
    private final Set<WarningFlag> warningFlags;
    private final Set<Id> recipients;
    private final String assetType;

    /**
     * Takes each builder field by reference, with no copying or checks; any copying has already
     * been done by the builder setters, and the getters copy again on the way out.
     */
    private APIShareFile(Builder builder) {
        this.assetId = builder.assetId;
        this.revId = builder.revId;
        this.parentId = builder.parentId;
        
        this.originalAssetId = builder.originalAssetId;
        this.originalRevId = builder.originalRevId;
        this.originalFileName = builder.originalFileName;
        this.originalFilePath = builder.originalFilePath;
        this.originalCreatedWhen = builder.originalCreatedWhen;
        this.originalModifiedWhen = builder.originalModifiedWhen;
        this.originalFileSize = builder.originalFileSize;
        
        this.status = builder.status;
        this.downloadURL = builder.downloadURL;
        this.suppressWarnings = builder.suppressWarnings;
        
        this.warningFlags = builder.warningFlags;
        this.recipients = builder.recipients;
        this.assetType = builder.assetType;
    }

    @NotNull
    @JsonProperty
    public ScopedAssetId getAssetId() {
        return assetId;
    }

    @NotNull
    @JsonProperty
    public RevId getRevId() {
        return revId;
    }

    @JsonProperty
    public ScopedAssetId getParentId() {
        return parentId;
    }

    @JsonProperty
    public ScopedAssetId getOriginalAssetId() {
        return originalAssetId;
    }

    @JsonProperty
    public RevId getOriginalRevId() {
        return originalRevId;
    }

    @JsonProperty
    public String getOriginalFileName() {
        return originalFileName;
    }

    @JsonProperty
    public String getOriginalFilePath() {
        return originalFilePath;
    }

    @JsonProperty
    public Long getOriginalFileSize() {
        return originalFileSize;
    }

    @JsonProperty
    @JsonInclude(Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getOriginalCreatedWhen() {
        // Returns a fresh Date, so a caller that changes it cannot change this instance; null
        // stays null and is dropped from JSON.
        if (originalCreatedWhen == null) { return null; }
        return new Date(originalCreatedWhen.getTime());
    }

    @JsonProperty
    @JsonInclude(Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getOriginalModifiedWhen() {
        if (originalModifiedWhen == null) { return null; }
        return new Date(originalModifiedWhen.getTime());
    }

    @JsonProperty
    public ShareFileStatus getStatus() {
        return status;
    }

    @JsonProperty
    public String getDownloadURL() {
        return downloadURL;
    }

    @JsonProperty
    public Boolean getSuppressWarnings() {
        return suppressWarnings;
    }

    @JsonProperty
    public String getAssetType() {
        return assetType;
    }
    
    @JsonProperty
    public Set<WarningFlag> getWarningFlags() {
        // Null passes through unchanged, so JSON omits the property. Otherwise the caller gets a
        // new HashSet, so adding to or removing from it leaves this instance unchanged.
        if (warningFlags == null) { return null; }

        return new HashSet<WarningFlag>(warningFlags);
    }

    @JsonProperty
    public Set<Id> getRecipients() {
        if (recipients == null) { return null; }

        return new HashSet<Id>(recipients);
    }

    @JsonIgnore
    public ShareFile getShareFile() {
    	AssetId sharedFileAssetId = null; 
    	AssetId sharedFileOrigAssetId = null; 
    	AssetId sharedFileParentId = null; 
    	
    	if (assetId != null) {
    		sharedFileAssetId = assetId.getAssetId();
    	}
    	
    	if (parentId != null) {
    		sharedFileParentId = parentId.getAssetId();
    	}
    	
    	if (originalAssetId != null) {
    		sharedFileOrigAssetId = originalAssetId.getAssetId();
    	}
    	
    	// Passes the raw fields rather than the copying getters, so the sets and dates handed to
    	// ShareFile.Builder are this instance's own objects.
    	return new ShareFile.Builder()
	    	.assetId(sharedFileAssetId)
	    	.revId(revId)
	    	.parentId(sharedFileParentId)
	    	.originalAssetId(sharedFileOrigAssetId)
	    	.originalRevId(originalRevId)
	    	.downloadURL(downloadURL)
	    	.originalCreatedWhen(originalCreatedWhen)
	    	.originalFileName(originalFileName)
	    	.originalFilePath(originalFilePath)
	    	.originalFileSize(originalFileSize)
	    	.originalModifiedWhen(originalModifiedWhen)
	    	.recipients(recipients)
	    	.status(status)
	    	.suppressWarnings(suppressWarnings)
	    	.warningFlags(warningFlags)
	    	.assetType(assetType)
	    	.build();
    }

    @Override
    public String toString() {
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
            
            .toString();
    }

    @Override
    public int hashCode() {
        // Hashes a subset of what equals compares (parentId is left out), so any two equal
        // instances still get equal hashes; files that differ only in parentId simply share a
        // hash.
        return Objects.hashCode(assetId, revId, originalAssetId, originalRevId);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) { return false; }

        if (this.getClass() != obj.getClass()) { return false; }

        APIShareFile otherFile = (APIShareFile) obj;

        // Equality covers only the five id fields. Two instances that differ only in status, file
        // name, recipients, dates or any other descriptive field are equal.
        return Objects.equal(this.assetId, otherFile.assetId) &&
            Objects.equal(this.revId, otherFile.revId) &&
            Objects.equal(this.parentId, otherFile.parentId) &&
            Objects.equal(this.originalAssetId, otherFile.originalAssetId) &&
            Objects.equal(this.originalRevId, otherFile.originalRevId);
    }

    @JsonInclude(Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        private ScopedAssetId assetId;
        private RevId revId;
        private ScopedAssetId parentId;

        private ScopedAssetId originalAssetId;
        private RevId originalRevId;
        private String originalFileName;
        private String originalFilePath;
        private Long originalFileSize;
        private Date originalCreatedWhen;
        private Date originalModifiedWhen;
        
        /**
         * Defaults to UNKNOWN, so JSON without a status yields UNKNOWN rather than null; an
         * explicit status(null) still stores null.
         */
        private ShareFileStatus status = ShareFileStatus.UNKNOWN;
        private String downloadURL;
        private Boolean suppressWarnings;

        private Set<WarningFlag> warningFlags;
        private Set<Id> recipients;
        private String assetType;

        public Builder() {
        }

        /**
         * Copy constructor that reads through the getters, so dates and sets arrive as fresh
         * copies. Status is copied too and replaces the UNKNOWN default.
         */
        public Builder(APIShareFile shareFile) {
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
        }

        /**
         * Builds from the domain ShareFile and scopes its plain ids back to localities: the
         * original asset id with origlocalityId, and the asset and parent ids with
         * sharelocalityId. An id stays null when either the id or its locality is null. For
         * example, a null sharelocalityId leaves assetId and parentId null while originalAssetId
         * can still be set.
         */
        public Builder(ShareFile shareFile, LocalityId origlocalityId, LocalityId sharelocalityId) {
        	if (shareFile.getOriginalAssetId() != null && origlocalityId != null) {
        		this.originalAssetId = ScopedAssetId.fromParts(origlocalityId, shareFile.getOriginalAssetId());
        	}
        	
        	if (shareFile.getAssetId() != null && sharelocalityId != null) {
        		this.assetId = ScopedAssetId.fromParts(sharelocalityId, shareFile.getAssetId());
        	}

        	if (shareFile.getParentId() != null && sharelocalityId != null) {
        		this.parentId = ScopedAssetId.fromParts(sharelocalityId, shareFile.getParentId());
        	}
            
        	// Revision ids carry no locality and are taken as-is; from here on, fields are
        	// assigned directly rather than through the copying setters.
        	this.originalRevId = shareFile.getOriginalRevId();
        	this.revId = shareFile.getRevId();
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
            
        }

        @JsonProperty
        public Builder assetId(ScopedAssetId assetId) {
            this.assetId = assetId;
            return this;
        }

        @JsonProperty
        public Builder revId(RevId revId) {
            this.revId = revId;
            return this;
        }

        @JsonProperty
        public Builder parentId(ScopedAssetId parentId) {
            this.parentId = parentId;
            return this;
        }

        @JsonProperty
        public Builder originalAssetId(ScopedAssetId originalAssetId) {
            this.originalAssetId = originalAssetId;
            return this;
        }

        @JsonProperty
        public Builder originalRevId(RevId originalRevId) {
            this.originalRevId = originalRevId;
            return this;
        }

        @JsonProperty
        public Builder originalFileName(String originalFileName) {
            this.originalFileName = originalFileName;
            return this;
        }

        @JsonProperty
        public Builder originalFilePath(String originalFilePath) {
            this.originalFilePath = originalFilePath;
            return this;
        }

        @JsonProperty
        @JsonInclude(Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        public Builder originalCreatedWhen(Date originalCreatedWhen) {
            // A null argument is ignored, not stored, so any earlier value survives and a date
            // cannot be cleared through this setter. A non-null date is copied, so later changes
            // to the caller's Date have no effect.
            if (originalCreatedWhen != null) {
                this.originalCreatedWhen = new Date(originalCreatedWhen.getTime());
            }
            return this;
        }

        @JsonProperty
        @JsonInclude(Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        public Builder originalModifiedWhen(Date originalModifiedWhen) {
            // Same rule as originalCreatedWhen: null keeps the earlier value, and non-null is
            // copied.
            if (originalModifiedWhen != null) {
                this.originalModifiedWhen = new Date(originalModifiedWhen.getTime());
            }
            return this;
        }

        @JsonProperty
        public Builder originalFileSize(Long originalFileSize) {
            this.originalFileSize = originalFileSize;
            return this;
        }

        @JsonProperty
        public Builder status(ShareFileStatus status) {
            this.status = status;
            return this;
        }

        @JsonProperty
        public Builder downloadURL(String downloadURL) {
            this.downloadURL = downloadURL;
            return this;
        }

        @JsonProperty
        public Builder suppressWarnings(Boolean suppressWarnings) {
            this.suppressWarnings = suppressWarnings;
            return this;
        }

        @JsonProperty
        public Builder warningFlags(Collection<WarningFlag> warningFlags) {
            // As with the dates, null leaves any earlier set in place. Otherwise the elements are
            // copied into a new HashSet, which drops duplicates; for example, a list [a, a, b]
            // becomes {a, b}.
            if (warningFlags != null) {
                this.warningFlags = new HashSet<WarningFlag>(warningFlags);
            }
            return this;
        }

        @JsonProperty
        public Builder recipients(Collection<Id> recipients) {
            // Same null-keeps-previous and copy-into-HashSet rule as warningFlags.
            if (recipients != null) {
                this.recipients = new HashSet<Id>(recipients);
            }
            return this;
        }
        
        @JsonProperty
        public Builder assetType(String assetType) {
        	this.assetType = assetType;
        	return this;
        }

        /**
         * Makes no checks. The new instance takes the builder's current references, and later
         * setter calls replace those references rather than changing the objects.
         */
        public APIShareFile build() {
            return new APIShareFile(this);
        }
    }
}
